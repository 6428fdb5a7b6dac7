/*
 * Server-side combat effects for players whose selected style is "matatabi". applyHit adds
 * particles, stamina, status effects and pushes on clean hits, and each bonus is gated by its own
 * unlocked skill. tickAura and onGuardedHit only emit particles. A blue flame burn is kept as
 * three keys in the target's persistent data and advanced by the LivingTickEvent handler. The
 * attacker's persistent data holds the last ignition time, which enforces a per-player cooldown.
 */
package net.quavivel.combat.stylefight.effects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.init.ModSounds;

/**
 * Registration on the event bus means onLivingTick runs for every living entity, not only burning
 * ones.
 */
@Mod.EventBusSubscriber(modid = "quavivel")
public final class MatatabiStyleEffects {
    /**
     * The three BURN keys live on the burned target, while BLUE_FLAME_LAST lives on the attacking
     * player.
     */
    private static final String BURN_UNTIL = "NYCombatMatatabiBurnUntil";
    private static final String BURN_NEXT = "NYCombatMatatabiBurnNextTick";
    private static final String BURN_OWNER = "NYCombatMatatabiBurnOwner";
    private static final String BLUE_FLAME_LAST = "NYCombatMatatabiBlueFlameLast";

    public static void applyHit(ServerPlayer player, NYCombatState state, CombatAttack attack, LivingEntity target, boolean cleanHit) {
        // Only clean hits by a matatabi-style player proceed, and any null argument ends the call.
        if (player == null || state == null || attack == null || target == null || !cleanHit || !"matatabi".equals(NYCombatProgression.selectedStyle(player))) {
            return;
        }

        // Heavy attacks burst 8 claw particles, others 5.
        spawnClawBurst(player, target, attack.heavy() ? 8 : 5);
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_INSTINCT.id())) {
            state.restoreStamina(1);
        }
        // Matches light hits by the "_light_" substring in the id. The effect lasts 8 ticks at
        // amplifier 0, with a slight 0.05 pull toward the player.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_CLAWS.id()) && attack.id().contains("_light_")) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 0, false, false, true));
            pullSlightly(player, target, 0.05);
            spawnClawBurst(player, target, 3);
        }
        // Pushes the target horizontally away from the player by 0.26 and lifts it by 0.12.
        // f_19864_ is set after changing motion, as pullSlightly also does.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_POUNCE.id()) && attack.id().contains("_dash_")) {
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.26, 0.12, dir.f_82481_ * 0.26);
            target.f_19864_ = true;
            spawnClawBurst(player, target, 12);
            spawnBlueEmbers(player, target, 5);
        }
        // A heavy attack or an id containing "blue_flame" tries to ignite. Owning the skill
        // without such an attack yields only 3 embers.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_BLUE_FLAME.id()) && (attack.heavy() || attack.id().contains("blue_flame"))) {
            tryApplyBlueFlame(player, target);
        } else if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_BLUE_FLAME.id())) {
            spawnBlueEmbers(player, target, 3);
        }
        // Fires when target.m_21223_() is at most 35% of target.m_21233_(). With 20 as the latter,
        // the threshold is 7.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_PREDATOR.id()) && target.m_21223_() <= target.m_21233_() * 0.35F) {
            state.restoreStamina(3);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 16, 0, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 12, 0, false, false, true));
            spawnBlueEmbers(player, target, 6);
        }
    }

    public static void tickAura(ServerPlayer player, NYCombatState state) {
        // Runs on every eighth value of f_19797_, and only while the state is enabled.
        if (player == null || state == null || !state.isEnabled() || player.f_19797_ % 8 != 0 || !"matatabi".equals(NYCombatProgression.selectedStyle(player))) {
            return;
        }
        if (!NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_INSTINCT.id())) {
            return;
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            // Above the 0.006 movement threshold, the aura uses more, wider and faster particles
            // (7 instead of 4).
            boolean moving = player.m_20184_().m_165925_() > 0.006;
            level.m_8767_(
                ModParticleTypes.NYCOMBAT_MATATABI_AURA.get(),
                player.m_20185_(),
                player.m_20227_(0.58),
                player.m_20189_(),
                moving ? 7 : 4,
                moving ? 0.48 : 0.34,
                0.52,
                moving ? 0.48 : 0.34,
                moving ? 0.026 : 0.016
            );
        }
    }

    public static void onGuardedHit(ServerPlayer defender, boolean perfect, boolean timedGuard) {
        if (defender == null || !"matatabi".equals(NYCombatProgression.selectedStyle(defender))) {
            return;
        }
        if (!NYCombatProgression.hasSkill(defender, TaijutsuSkill.MATATABI_INSTINCT.id())) {
            return;
        }
        if (!(defender.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // If the look vector has almost no horizontal part, horizontal returns a zero vector. The
        // burst then falls back to +Z, so it still has a place 0.48 ahead.
        Vec3 front = horizontal(defender.m_20154_());
        if (front.m_82556_() < 0.0001) {
            front = new Vec3(0.0, 0.0, 1.0);
        }
        double x = defender.m_20185_() + front.f_82479_ * 0.48;
        double y = defender.m_20227_(0.60);
        double z = defender.m_20189_() + front.f_82481_ * 0.48;
        // perfect takes precedence over timedGuard. The counts are 9/14 for perfect, 7/10 for
        // timed and 5/7 otherwise.
        int clawCount = perfect ? 9 : (timedGuard ? 7 : 5);
        int flameCount = perfect ? 14 : (timedGuard ? 10 : 7);
        level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(), x, y, z, clawCount, 0.20, 0.22, 0.20, perfect ? 0.045 : 0.032);
        level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(), x, y, z, flameCount, 0.26, 0.30, 0.26, perfect ? 0.042 : 0.030);
        if (NYCombatProgression.hasSkill(defender, TaijutsuSkill.MATATABI_BLUE_FLAME.id())) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_AURA.get(), defender.m_20185_(), defender.m_20227_(0.54), defender.m_20189_(), perfect ? 10 : 6, 0.34, 0.42, 0.34, perfect ? 0.024 : 0.017);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Skips when entity.m_9236_().m_5776_() is true.
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        long now = entity.m_9236_().m_46467_();
        // A missing key reads as 0, so entities that were never burned pass this check and their
        // keys are cleared each tick.
        long until = data.m_128454_(BURN_UNTIL);
        if (until <= now) {
            data.m_128473_(BURN_UNTIL);
            data.m_128473_(BURN_NEXT);
            data.m_128473_(BURN_OWNER);
            return;
        }
        if (data.m_128454_(BURN_NEXT) > now) {
            return;
        }
        // The blue flame burn deals damage every 10 ticks until it expires.
        data.m_128356_(BURN_NEXT, now + 10L);
        // The owner is looked up by UUID in the server's player list. If the owner is offline or
        // there is no server, damage uses the fallback source instead.
        ServerPlayer owner = data.m_128403_(BURN_OWNER) && entity.m_20194_() != null
            ? entity.m_20194_().m_6846_().m_11259_(data.m_128342_(BURN_OWNER))
            : null;
        entity.m_6469_(owner != null ? entity.m_269291_().m_269075_(owner) : entity.m_269291_().m_269425_(), 0.7F);
        if (entity.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(), entity.m_20185_(), entity.m_20227_(0.58), entity.m_20189_(), 10, 0.25, 0.34, 0.25, 0.022);
        }
    }

    /**
     * The cooldown is 44 ticks per player and shared across all targets. A new ignition on a
     * target overwrites its expiry, schedule and owner.
     */
    private static void tryApplyBlueFlame(ServerPlayer player, LivingEntity target) {
        long now = player.m_9236_().m_46467_();
        CompoundTag playerData = player.getPersistentData();
        if (playerData.m_128454_(BLUE_FLAME_LAST) + 44L > now) {
            return;
        }
        playerData.m_128356_(BLUE_FLAME_LAST, now);
        CompoundTag targetData = target.getPersistentData();
        targetData.m_128356_(BURN_UNTIL, now + 52L);
        targetData.m_128356_(BURN_NEXT, now + 7L);
        targetData.m_128362_(BURN_OWNER, player.m_20148_());
        // The effect lasts 18 ticks, alongside the 52-tick burn.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 18, 0, false, false, true));
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(), target.m_20185_(), target.m_20227_(0.62), target.m_20189_(), 24, 0.34, 0.50, 0.34, 0.038);
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(), target.m_20185_(), target.m_20227_(0.58), target.m_20189_(), 10, 0.30, 0.24, 0.30, 0.034);
        }
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.FLAMETHROW.get(), SoundSource.PLAYERS, 0.58F, 1.48F);
    }

    private static void spawnClawBurst(ServerPlayer player, LivingEntity target, int count) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(), target.m_20185_(), target.m_20227_(0.62), target.m_20189_(), count, 0.34, 0.28, 0.34, 0.038);
        }
    }

    private static void spawnBlueEmbers(ServerPlayer player, LivingEntity target, int count) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(), target.m_20185_(), target.m_20227_(0.64), target.m_20189_(), count, 0.24, 0.28, 0.24, 0.026);
        }
    }

    /**
     * The pull is skipped when the two entities are horizontally coincident, because the direction
     * is then zero. The small 0.02 lift goes with it.
     */
    private static void pullSlightly(ServerPlayer player, LivingEntity target, double strength) {
        Vec3 toPlayer = horizontal(player.m_20182_().m_82546_(target.m_20182_()));
        if (toPlayer.m_82556_() > 0.0001) {
            target.m_5997_(toPlayer.f_82479_ * strength, 0.02, toPlayer.f_82481_ * strength);
            target.f_19864_ = true;
        }
    }

    /**
     * Drops Y and normalises. For example, (3, 5, 4) becomes (0.6, 0, 0.8). A squared length under
     * 0.0001 returns the zero vector instead of normalising.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    /**
     * All members are static, so no instance is created.
     */
    private MatatabiStyleEffects() {
    }
}
