/*
 * Routes hits and ticks to the style effect class whose id matches "matatabi", "naruto" or
 * "uchiha".
 */
package net.quavivel.combat.stylefight.effects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.progression.NYCombatProgression;

public final class StyleFightEffects {
    /**
     * Returns true whenever styleId names one of the three styles, even if that class then does
     * nothing because the hit was unclean or the player's selected style differs. Any other id,
     * null included, returns false.
     */
    public static boolean applyHit(ServerPlayer player, NYCombatState state, CombatAttack attack, LivingEntity target, GuardResult guard, String styleId, boolean cleanHit) {
        if ("matatabi".equals(styleId)) {
            MatatabiStyleEffects.applyHit(player, state, attack, target, cleanHit);
            return true;
        }
        if ("naruto".equals(styleId)) {
            NarutoStyleEffects.applyHit(player, state, attack, target, cleanHit);
            return true;
        }
        if ("uchiha".equals(styleId)) {
            UchihaStyleEffects.applyHit(player, state, attack, target, cleanHit);
            return true;
        }
        return false;
    }

    public static void tick(ServerPlayer player, NYCombatState state) {
        if (player == null || state == null) return;
        // The ids are distinct, so at most one tickAura runs per call.
        String styleId = NYCombatProgression.selectedStyle(player);
        if ("matatabi".equals(styleId)) MatatabiStyleEffects.tickAura(player, state);
        if ("naruto".equals(styleId)) NarutoStyleEffects.tickAura(player, state);
        if ("uchiha".equals(styleId)) UchihaStyleEffects.tickAura(player, state);
    }

    private StyleFightEffects() {}
}
