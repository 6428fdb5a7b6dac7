/*
 * Turns a landed hit from a ServerPlayer into tenketsu sealing on the target. apply asks
 * TenketsuSystem to strike a point from the attacker's aim, drains the target's chakra pathway,
 * deals extra damage that bypasses absorption and adds a short effect. A strike that closes no
 * point still drains a little chakra and deals reduced internal damage. When a strike raises the
 * sealed count, the attacker gets a message and particles appear at the point. Once TenketsuSystem
 * reports the target fully sealed, lockDown paralyzes it and holds every point, gated by a
 * cooldown kept in the target's persistent data.
 */
package net.quavivel.combat.style;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.tenketsu.TenketsuPoint;
import net.quavivel.combat.tenketsu.TenketsuSystem;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.init.ModSounds;

public final class HyugaTenketsuSeal {
    public static final String STACKS_KEY = "NYHyugaTenketsuStacks";
    public static final String SEAL_UNTIL_KEY = "NYHyugaTenketsuSealUntil";

    private static final String LOCK_COOLDOWN_KEY = "NYTenketsuLockCooldown";
    /**
     * Both values are in level-time ticks, and the cooldown is counted from when the lock starts.
     * A lock starting at tick 1000 ends at 1180, and the next one cannot start before 1400.
     */
    private static final int LOCK_TICKS = 180;
    private static final int LOCK_COOLDOWN_TICKS = 400;

    private HyugaTenketsuSeal() {
    }

    public static void apply(ServerPlayer attacker, LivingEntity target, CombatAttack attack, boolean hit) {
        // Only a confirmed hit on a living target on the server goes on, so misses and client-side
        // calls change nothing.
        if (attacker == null || target == null || attack == null || !hit || target.m_9236_().m_5776_() || !target.m_6084_()) {
            return;
        }

        boolean precision = NYCombatProgression.hasSkill(attacker, TaijutsuSkill.HYUGA_TENKETSU_STRIKE.id());
        double reach = precision ? 1.35D : 1.0D;
        // This count is read before the strike so that the feedback below fires only when this hit
        // raised it.
        int previous = TenketsuSystem.sealedCount(target);
        // The precision skill lengthens reach from 1.0 to 1.35, and the chakra-seal skill raises
        // the third argument from 160 to 220.
        TenketsuPoint point = TenketsuSystem.strikeFromAim(attacker, target, 160
                + (NYCombatProgression.hasSkill(attacker, TaijutsuSkill.HYUGA_CHAKRA_SEAL.id()) ? 60 : 0), reach);
        // No point was struck: a heavy attack drains 2.5 chakra and deals 0.60 internal damage,
        // and a light attack drains 1.0 and deals 0.25.
        if (point == null) {
            Chakra.pathway(target).consume(attack.heavy() ? 2.5D : 1.0D);
            hurtInternally(attacker, target, attack.heavy() ? 0.60F : 0.25F);
            return;
        }

        int sealed = TenketsuSystem.sealedCount(target);
        // The drain grows with the seals: a heavy hit with 3 sealed points costs 6.0 + 3 × 1.5 =
        // 10.5 chakra.
        Chakra.pathway(target).consume((attack.heavy() ? 6.0D : 3.0D) + sealed * 1.5D);

        // For that same heavy hit the damage is 1.35 + 3 × 0.10 = 1.65, or 2.10 with the
        // internal-damage skill.
        float internalDamage = (attack.heavy() ? 1.35F : 0.55F)
                + sealed * 0.10F
                + (NYCombatProgression.hasSkill(attacker, TaijutsuSkill.HYUGA_INTERNAL_DAMAGE.id()) ? 0.45F : 0.0F);
        hurtInternally(attacker, target, internalDamage);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, false, true));
        if (sealed > previous) {
            feedback(attacker, target, point, sealed);
        }
        // This check runs on every point strike, so while the target stays sealed lockDown depends
        // on its own cooldown to avoid retriggering.
        if (TenketsuSystem.isFullySealed(target)) {
            lockDown(attacker, target);
        }
    }

    private static void lockDown(ServerPlayer attacker, LivingEntity target) {
        long now = target.m_9236_().m_46467_();
        if (now < target.getPersistentData().m_128454_(LOCK_COOLDOWN_KEY)) {
            return;
        }
        // The stamp is written before any effect, so repeated full-seal hits during a lock return
        // early at the check above.
        target.getPersistentData().m_128356_(LOCK_COOLDOWN_KEY, now + LOCK_COOLDOWN_TICKS);
        target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), LOCK_TICKS, 0, false, false, true));
        TenketsuSystem.holdAll(target, LOCK_TICKS);
        Chakra.pathway(target).consume(20.0D);
        attacker.m_5661_(Component.m_237115_("chattext.quavivel.tenketsu.network_closed"), true);
        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.m_5661_(Component.m_237115_("chattext.quavivel.tenketsu.sealed_self"), true);
        }
        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                ModSounds.SKILL_PURCHASE.get(), SoundSource.PLAYERS, 0.7F, 0.70F);
    }

    /**
     * The message carries the struck point's translated name and the sealed count out of all
     * TenketsuPoint entries. Four impact particles are spawned only when the level is a
     * ServerLevel.
     */
    private static void feedback(ServerPlayer attacker, LivingEntity target, TenketsuPoint point, int sealed) {
        attacker.m_5661_(Component.m_237110_(
                "chattext.quavivel.tenketsu.point_closed",
                Component.m_237115_(point.translationKey()),
                sealed,
                TenketsuPoint.ALL.length
        ), true);
        if (target.m_9236_() instanceof ServerLevel level) {
            Vec3 at = point.worldPosition(target);
            level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.04D, 0.04D, 0.04D, 0.01D);
        }
    }

    public static boolean isSealed(LivingEntity target) {
        return TenketsuSystem.isFullySealed(target);
    }

    private static void hurtInternally(ServerPlayer attacker, LivingEntity target, float amount) {
        if (amount <= 0.0F || target.m_9236_().m_5776_()) {
            return;
        }
        // Absorption is cleared during the hit so the damage goes straight to health.
        float oldAbsorption = target.m_6103_();
        target.m_7911_(0.0F);
        target.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), amount);
        // Absorption is put back only if the target survived, so nothing is restored onto a dead
        // entity.
        if (target.m_6084_()) {
            target.m_7911_(oldAbsorption);
        }
    }
}
