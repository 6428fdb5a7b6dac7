/*
 * Intercepts an ocular genjutsu aimed at an active sage player: instead of the genjutsu, the
 * target gets a short blindness and, on the server with a known caster, an appearance particle
 * tied to the caster's id. It returns true only when it intercepted.
 */
package net.quavivel.system.sage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.quavivel.procedure.ProcedureSync;

/** Shared defensive interactions against genjutsu for active sage players. */
public final class SageGenjutsuDefense {
    private static final int BASE_BLINDNESS_TICKS = 80;

    private SageGenjutsuDefense() {
    }

    public static boolean handleOcularGenjutsu(Player caster, LivingEntity target, int requestedDuration) {
        if (!(target instanceof Player sageTarget) || !SageModeCombatRules.isActiveSage(sageTarget)) {
            return false;
        }
        // Half the requested duration, clamped to 40..80 ticks: a request of 200 gives 80, 100
        // gives 50, and 30 gives 40.
        int blindnessTicks = Math.max(40, Math.min(BASE_BLINDNESS_TICKS, requestedDuration / 2));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, blindnessTicks, 0, false, true));
        if (target instanceof ServerPlayer serverTarget && caster != null) {
            ProcedureSync.MobAppearanceParticle.send(serverTarget, caster.m_19879_());
        }
        return true;
    }
}
