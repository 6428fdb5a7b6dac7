/*
 * Decides on the server how much of a hit a guarding player takes and keeps outcomes per target
 * UUID in two shared maps. markIncomingCombatHit must run before damage so handleLivingHurt can
 * use the attack's own guard damage and blockable flag; without a marker it judges the damage
 * source itself. handleLivingHurt tries a parry, then a perfect guard, then meter damage ending in
 * reduced damage or a guard break. handleLivingKnockBack scales knockback by the stored result,
 * consumeRecentResult hands it back once, and tickCleanup drops entries past their two-tick
 * window.
 */
package net.quavivel.combat.guard;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.stylefight.effects.MatatabiStyleEffects;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.init.ModParticleTypes;

/**
 * Server-side guard resolution. Combat attacks record a short-lived marker before damage lands,
 * and the hurt handler records a result, in place of the target's earlier one, that the
 * knockback handler reads and the attack code consumes.
 */
public final class GuardManager {
    /**
     * One pending marker per target; a second mark before the hurt event replaces the first.
     */
    private static final Map<UUID, IncomingHit> INCOMING = new ConcurrentHashMap<>();
    /**
     * One result per entity, cleared at the start of each hurt event and by consumeRecentResult.
     */
    private static final Map<UUID, RecentGuardResult> RECENT_RESULTS = new ConcurrentHashMap<>();

    public static void markIncomingCombatHit(LivingEntity target, CombatAttack attack) {
        markIncomingCombatHit(target, null, attack);
    }

    /**
     * A marker made at time 100 stays usable while now is 102 or less; the two-argument overload
     * stores no attacker, which means that hit can never be parried.
     */
    public static void markIncomingCombatHit(LivingEntity target, LivingEntity attacker, CombatAttack attack) {
        INCOMING.put(target.m_20148_(), new IncomingHit(
                target.m_9236_().m_46467_() + 2L,
                attacker == null ? null : attacker.m_20148_(),
                attack,
                Math.max(1, attack.guardDamage()),
                attack.blockable()
        ));
    }

    /**
     * Only a guarding ServerPlayer facing blockable damage has the amount changed; every other
     * case returns with the amount as it was and no result stored.
     */
    public static void handleLivingHurt(LivingHurtEvent event) {
        // An earlier hit's result never scales this hit's knockback.
        RECENT_RESULTS.remove(event.getEntity().m_20148_());
        if (!(event.getEntity() instanceof ServerPlayer target)) {
            return;
        }
        long now = target.m_9236_().m_46467_();
        // Removing the marker before any check means each marker serves at most one hurt event,
        // even when the player is not guarding.
        IncomingHit marker = INCOMING.remove(target.m_20148_());
        if (marker != null && marker.expiresAt < now) {
            marker = null;
        }

        NYCombatState state = NYCombatManager.getState(target);
        if (!state.isGuarding(now)) {
            return;
        }
        GuardProfile profile = GuardProfileResolver.resolve(target);
        // A marker's blockable flag overrides the damage-source check.
        boolean blockable = marker != null ? marker.blockable : isGuardableDamage(event);
        if (!blockable || !isFront(target, event, profile.frontDot())) {
            return;
        }
        boolean timedGuard = state.isTimedGuard(now);
        LivingEntity attacker = null;
        // The attacker comes only from a marker's stored UUID; a null attacker makes tryParry
        // return false.
        if (marker != null && marker.attackerId != null && target.m_9236_() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_8791_(marker.attackerId);
            if (entity instanceof LivingEntity living) {
                attacker = living;
            }
        }
        // A parry needs a timed guard and a marker; success cancels the whole hit and stores a
        // blocked result with 0 damage and knockback multipliers.
        if (timedGuard && marker != null && CombatParryManager.tryParry(target, attacker, marker.attack, state, now)) {
            event.setCanceled(true);
            RECENT_RESULTS.put(target.m_20148_(), new RecentGuardResult(now + 2L, true, false, 0.0F, 0.0F));
            PlayerAnimationCombatBridge.play(target, guardHitAnimation(target), 7, 1.58F);
            playBlockFeedback(target, true, true);
            NYCombatManager.syncState(target);
            NYCombatManager.syncVisualState(target);
            return;
        }
        // A perfect profile cancels every guarded hit that was not parried, at any timing.
        if (profile.perfect()) {
            event.setCanceled(true);
            RECENT_RESULTS.put(target.m_20148_(), new RecentGuardResult(now + 2L, true, false, 0.0F, 0.0F));
            PlayerAnimationCombatBridge.play(target, guardHitAnimation(target), 8, 1.28F);
            playBlockFeedback(target, true, timedGuard);
            NYCombatManager.syncState(target);
            NYCombatManager.syncVisualState(target);
            return;
        }

        // Without a marker the raw value comes from the hit amount: 3 damage gives 24, while 0.4
        // gives round(3.2) = 3, raised to 4.
        int rawDamage = marker != null ? marker.guardDamage : Math.max(4, Math.round(event.getAmount() * 8.0F));
        float timedFactor = timedGuard ? 0.52F : 1.0F;
        // Timed guards take 52% of the raw value, divided by stability and rounded up, at least 1:
        // raw 24, timed, stability 1.2 gives 24 × 0.52 / 1.2 = 10.4, so 11.
        int guardDamage = Math.max(1, (int) Math.ceil(rawDamage * timedFactor / profile.stability()));
        state.setGuardMeter(state.getGuardMeter() - guardDamage);

        // A meter at or below zero breaks the guard for breakTicks; the hit still deals 90% and
        // the result is marked broken, so knockback is left alone.
        if (state.getGuardMeter() <= 0) {
            state.breakGuard(now, profile.breakTicks());
            event.setAmount(event.getAmount() * 0.9F);
            RECENT_RESULTS.put(target.m_20148_(), new RecentGuardResult(now + 2L, true, true, 0.9F, 1.0F));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, profile.breakTicks(), 2, false, false, true));
            PlayerAnimationCombatBridge.play(target, guardHitAnimation(target), 16, 1.0F);
        } else {
            // Timing scales the profile's damage factor by 0.48 (not below 0.02) and knockback by
            // 0.42: 0.5 and 0.6 become 0.24 and 0.252, so a 10-point hit deals 2.4.
            float damageFactor = Math.max(0.02F, profile.damageMultiplier() * (timedGuard ? 0.48F : 1.0F));
            float knockbackFactor = Math.max(0.0F, profile.knockbackMultiplier() * (timedGuard ? 0.42F : 1.0F));
            event.setAmount(event.getAmount() * damageFactor);
            RECENT_RESULTS.put(target.m_20148_(), new RecentGuardResult(now + 2L, true, false, damageFactor, knockbackFactor));
            PlayerAnimationCombatBridge.play(target, guardHitAnimation(target), timedGuard ? 7 : 10, timedGuard ? 1.45F : 1.20F);
            if (timedGuard) {
                // The refund comes after the deduction, so a timed hit costs 3 meter less than its
                // guardDamage.
                state.setGuardMeter(state.getGuardMeter() + 3);
            }
        }
        playBlockFeedback(target, false, timedGuard);
        NYCombatManager.syncState(target);
        NYCombatManager.syncVisualState(target);
    }

    public static void handleLivingKnockBack(LivingKnockBackEvent event) {
        // Read, not removed: the attack code consumes the result after hurt() returns, which is
        // after this knockback event; expired results are dropped by tickCleanup.
        RecentGuardResult result = RECENT_RESULTS.get(event.getEntity().m_20148_());
        // Only unbroken blocked results scale knockback; parry and perfect results carry 0 and
        // would reduce it to nothing.
        if (result == null || result.expiresAt < event.getEntity().m_9236_().m_46467_() || !result.blocked || result.broken) {
            return;
        }
        event.setStrength(event.getStrength() * result.knockbackMultiplier);
    }

    /**
     * Removal hands each result back once; missing or expired results give GuardResult.NONE, which
     * leaves damage and knockback at full.
     */
    public static GuardResult consumeRecentResult(LivingEntity target) {
        RecentGuardResult result = RECENT_RESULTS.remove(target.m_20148_());
        if (result == null || result.expiresAt < target.m_9236_().m_46467_()) {
            return GuardResult.NONE;
        }
        return new GuardResult(result.blocked, result.broken, result.damageMultiplier, result.knockbackMultiplier);
    }

    /**
     * Entries go only once gameTime is past expiresAt, so one stamped 102 survives the pass at 102
     * and is removed at 103.
     */
    public static void tickCleanup(long gameTime) {
        Iterator<Map.Entry<UUID, IncomingHit>> incoming = INCOMING.entrySet().iterator();
        while (incoming.hasNext()) {
            if (incoming.next().getValue().expiresAt < gameTime) {
                incoming.remove();
            }
        }
        Iterator<Map.Entry<UUID, RecentGuardResult>> results = RECENT_RESULTS.entrySet().iterator();
        while (results.hasNext()) {
            if (results.next().getValue().expiresAt < gameTime) {
                results.remove();
            }
        }
    }

    /**
     * Damage in the f_268738_ tag and self-caused damage are never guardable; otherwise the source
     * needs a direct entity or a living causing entity.
     */
    private static boolean isGuardableDamage(LivingHurtEvent event) {
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        Entity direct = event.getSource().m_7640_();
        Entity attacker = event.getSource().m_7639_();
        if (direct == event.getEntity() || attacker == event.getEntity()) {
            return false;
        }
        return direct != null || (attacker instanceof LivingEntity);
    }

    /**
     * A moving projectile is judged by its reversed motion, that is where the shot came from;
     * other hits use the direct entity's, else the causing entity's, position relative to the
     * player.
     */
    private static boolean isFront(ServerPlayer target, LivingHurtEvent event, double frontDot) {
        Entity direct = event.getSource().m_7640_();
        Entity attacker = event.getSource().m_7639_();
        Vec3 toThreat;
        if (direct instanceof Projectile projectile && projectile.m_20184_().m_165925_() > 0.0001D) {
            toThreat = horizontal(projectile.m_20184_().m_82490_(-1.0D));
        } else {
            Entity source = direct != null ? direct : attacker;
            if (source == null) {
                return false;
            }
            toThreat = horizontal(source.m_20182_().m_82546_(target.m_20182_()));
        }
        Vec3 look = horizontal(target.m_20154_());
        // Either flattened vector being degenerate counts as front; otherwise the m_82526_ value
        // must reach frontDot, e.g. 0.5 from a 120-degree arc.
        return look.m_82556_() < 0.0001D || toThreat.m_82556_() < 0.0001D || look.m_82526_(toThreat) >= frontDot;
    }

    /**
     * Volume, pitch and particle count rise from plain to timed to perfect; parries and perfect
     * profiles pass perfect true, meter hits and breaks pass false.
     */
    private static void playBlockFeedback(ServerPlayer target, boolean perfect, boolean timedGuard) {
        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12346_, SoundSource.PLAYERS, perfect ? 0.9F : timedGuard ? 0.78F : 0.62F, perfect ? 1.3F : timedGuard ? 1.42F : 1.0F);
        if (target.m_9236_() instanceof ServerLevel level) {
            Vec3 look = horizontal(target.m_20154_());
            level.m_8767_(ModParticleTypes.NYCOMBAT_GUARD.get(), target.m_20185_() + look.f_82479_ * 0.55D, target.m_20186_() + target.m_20206_() * 0.62D, target.m_20189_() + look.f_82481_ * 0.55D, perfect ? 4 : timedGuard ? 3 : 2, 0.12D, 0.16D, 0.12D, perfect || timedGuard ? 0.025D : 0.012D);
        }
        MatatabiStyleEffects.onGuardedHit(target, perfect, timedGuard);
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 out = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return out.m_82556_() < 0.0001D ? Vec3.f_82478_ : out.m_82541_();
    }

    /**
     * Only the main-hand profile is checked, by identity against the registry constants; any other
     * profile falls back to the generic guard impact.
     */
    private static String guardHitAnimation(ServerPlayer target) {
        WeaponProfile weapon = WeaponProfileRegistry.profileFor(target.m_21205_());
        if (weapon == WeaponProfileRegistry.GREATSWORD) {
            return "combat/weapon/greatsword_guard_hit";
        }
        if (weapon == WeaponProfileRegistry.SWORD) {
            return "combat/weapon/sword_guard_hit";
        }
        return "combat/nydo/core/guard_impact";
    }

    private GuardManager() {
    }

    /**
     * Built only by markIncomingCombatHit, so guardDamage is at least 1.
     */
    private record IncomingHit(long expiresAt, UUID attackerId, CombatAttack attack, int guardDamage, boolean blockable) {
    }

    /**
     * Every stored result has blocked true; broken ones keep knockbackMultiplier 1 and are skipped
     * by handleLivingKnockBack.
     */
    private record RecentGuardResult(long expiresAt, boolean blocked, boolean broken, float damageMultiplier, float knockbackMultiplier) {
    }
}
