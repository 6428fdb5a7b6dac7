/*
 * Routes combat for sage-mode players. It decides when a toad sage fighting with fists uses the
 * toad sage style, which damage source each hit uses, how far a sharingan dodge chance shrinks
 * against sages, and what push, particles and sound a toad-style hit produces. hurtCombatTarget
 * raises a per-thread flag around its damage call when a toad-style hit uses a non-senjutsu
 * source. shouldSuppressLegacySenjutsuConversion exposes that flag to code running inside that
 * call.
 */
package net.quavivel.system.sage;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.quavivel.SageModeState;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.potion.ChakraEnhancedStrengthEffect;

/** Shared combat-routing rules for sage-mode identities. */
public final class SageModeCombatRules {
    public static final String TOAD_SAGE_STYLE = "toad_sage";
    /**
     * False by default, and true only while hurtCombatTarget's guarded damage call is on this
     * thread's stack.
     */
    private static final ThreadLocal<Boolean> SUPPRESS_LEGACY_SENJUTSU_CONVERSION = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private SageModeCombatRules() {
    }

    public static boolean isActiveSage(Player player) {
        return player != null && ItemSenjutsu.isSageModeActivated(player);
    }

    public static boolean isToadSage(Player player) {
        return isActiveSage(player) && SageModeState.getActiveType(player) == ItemSenjutsu.Type.TOAD;
    }

    public static boolean shouldUseToadSageStyle(ServerPlayer player, WeaponProfile weaponProfile) {
        // Requires the fist weapon profile as well as an active toad sage, so toad sages holding
        // another weapon profile do not get this style.
        return player != null && weaponProfile == WeaponProfileRegistry.FIST && isToadSage(player);
    }

    public static boolean isToadSageStyle(String styleId) {
        return TOAD_SAGE_STYLE.equals(styleId);
    }

    public static boolean isFrogKumite(CombatAttack attack) {
        // Matches any attack id that contains the substring, not only an exact id.
        return attack != null && attack.id() != null && attack.id().contains("frog_kumite");
    }

    public static boolean isDirectFrogStrike(String styleId, CombatAttack attack) {
        return isToadSageStyle(styleId) && attack != null && !isFrogKumite(attack);
    }

    public static DamageSource combatDamageSource(ServerPlayer player, String styleId, CombatAttack attack) {
        // Toad-style strikes other than frog kumite deal senjutsu damage. Every other attack uses
        // the source the player's own damage-source factory builds for it.
        if (player != null && isDirectFrogStrike(styleId, attack)) {
            return ItemJutsu.causeSenjutsuDamage(player, null);
        }
        return player.m_269291_().m_269075_(player);
    }

    public static boolean hurtCombatTarget(ServerPlayer player, LivingEntity target, String styleId,
                                           CombatAttack attack, float amount) {
        DamageSource source = combatDamageSource(player, styleId, attack);
        // Suppression applies when the style is toad sage but the chosen source is not senjutsu,
        // which is the frog kumite case. The finally block resets the flag even if the damage call
        // throws, so later hits on this thread are unaffected.
        boolean suppressLegacy = isToadSageStyle(styleId) && !ItemJutsu.isDamageSourceSenjutsu(source);
        if (!suppressLegacy) {
            return target.m_6469_(source, amount);
        }
        SUPPRESS_LEGACY_SENJUTSU_CONVERSION.set(Boolean.TRUE);
        try {
            return target.m_6469_(source, amount);
        } finally {
            SUPPRESS_LEGACY_SENJUTSU_CONVERSION.set(Boolean.FALSE);
        }
    }

    public static boolean shouldSuppressLegacySenjutsuConversion() {
        return SUPPRESS_LEGACY_SENJUTSU_CONVERSION.get();
    }

    public static float adjustSharinganDodgeChance(LivingEntity defender, LivingEntity attacker, float baseChance) {
        if (attacker instanceof Player player && isActiveSage(player)) {
            // Example with base 0.40: a toad sage against a non-sage gives 0.40 × 0.35 = 0.14, and
            // against an active sage defender the multiplier rises to 0.70, giving 0.28. Results
            // are floored at 0.03.
            float multiplier = isToadSage(player) ? 0.35F : 0.55F;
            if (defender instanceof Player defenderPlayer && isActiveSage(defenderPlayer)) {
                multiplier = Math.max(multiplier, 0.70F);
            }
            return Math.max(0.03F, baseChance * multiplier);
        }
        return baseChance;
    }

    public static void applyToadStyleHit(ServerPlayer player, CombatAttack attack, LivingEntity target, GuardResult guard) {
        if (player == null || attack == null || target == null) {
            return;
        }
        // Clean hits get more upward push and, when heavy, the air punch; blocked and unbroken
        // guards get reduced feedback.
        boolean cleanHit = guard == null || !guard.blocked() || guard.broken();
        // The push direction is the flattened vector from player to target. When the two overlap
        // horizontally it falls back to the flattened vector from m_20154_, which can still be
        // zero.
        Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
        if (dir.m_82556_() < 0.0001) {
            dir = horizontal(player.m_20154_());
        }

        // Kumite pushes lightly and returns early, so a heavy kumite never reaches the heavy
        // branch or its air punch.
        if (isFrogKumite(attack)) {
            target.m_5997_(dir.f_82479_ * 0.16, cleanHit ? 0.08 : 0.03, dir.f_82481_ * 0.16);
            target.f_19864_ = true;
            spawnToadImpact(player, target, 10, 0.42);
            return;
        }

        // Heavy strikes push 0.20 horizontally and 0.11 or 0.04 upward. A light hit that is not
        // clean gets no push, particles or sound.
        if (attack.heavy()) {
            target.m_5997_(dir.f_82479_ * 0.20, cleanHit ? 0.11 : 0.04, dir.f_82481_ * 0.20);
            target.f_19864_ = true;
            spawnToadImpact(player, target, 14, 0.56);
            if (cleanHit && player.m_9236_() instanceof ServerLevel) {
                new ChakraEnhancedStrengthEffect.AirPunch(player.m_9236_()).execute(player, 2.6, 0.16);
            }
        } else if (cleanHit) {
            spawnToadImpact(player, target, 6, 0.28);
        }
    }

    public static boolean isToadSageSenjutsuSource(Entity source) {
        return source instanceof Player player && isToadSage(player);
    }

    private static void spawnToadImpact(ServerPlayer player, LivingEntity target, int count, double spread) {
        if (player.m_9236_() instanceof ServerLevel level) {
            // The second burst uses half the count with a minimum of 2 (a count of 6 gives 3) and
            // 0.45 of the spread. Nothing spawns outside a server level.
            level.m_8767_(ParticleTypes.f_123796_,
                target.m_20185_(), target.m_20227_(0.55), target.m_20189_(),
                count, spread, 0.12, spread, 0.035);
            level.m_8767_(ParticleTypes.f_123797_,
                target.m_20185_(), target.m_20227_(0.65), target.m_20189_(),
                Math.max(2, count / 2), spread * 0.45, 0.10, spread * 0.45, 0.020);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.22F, 1.65F);
        }
    }

    private static Vec3 horizontal(Vec3 vector) {
        // Drops the vertical part, and a near-zero horizontal result becomes the zero vector
        // constant instead of being scaled.
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }
}
