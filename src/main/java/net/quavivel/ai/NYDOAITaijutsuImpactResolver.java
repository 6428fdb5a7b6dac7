/*
 * Resolves one hit of an AI taijutsu action against one target and reports whether it landed. It
 * checks that the action is still current, lowers the target's invulnerability counter to the
 * style's tuning value, has the host deal the hit, then reads the guard result GuardManager
 * recorded for it. When the hit lands, it applies knockback scaled by a clean block, adds a status
 * effect unless the block was clean, marks the hit in the AI's taijutsu state, sends impact
 * feedback once per action and calls the host's impact hook.
 */
package net.quavivel.ai;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatFeedback;
import net.quavivel.combat.guard.GuardManager;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.progression.CombatStyleTuningRegistry;

/** Applies the hit of an NYDOAI taijutsu action to a target: damage, knockback, stun and feedback. */
public final class NYDOAITaijutsuImpactResolver {
    private NYDOAITaijutsuImpactResolver() {
    }

    public static boolean apply(NYDONinjaAIHost host, NYDOAITaijutsuAction adapted,
            NYDOAIActionInstance action, LivingEntity target) {
        Mob actor = host.nydoAIActor();
        // A parry cancels the action: after it, the hit reaches no further target.
        if (host.nydoAIRuntime().actions().current() != action) {
            return false;
        }
        CombatAttack attack = adapted.attack();
        // Saved so that a missed hit can restore it.
        int previousInvulnerability = target.f_19802_;
        int styleIFrames = CombatStyleTuningRegistry.get(NYDOAITaijutsuCatalog
                .tuningStyleId(adapted.styleId())).targetIFrameTicks();
        // This only shortens the window: a previous 10 with a style value of 4 gives 4, while a
        // previous 0 stays 0.
        target.f_19802_ = Math.min(previousInvulnerability, styleIFrames);
        // Marked before the hit and read right after it, which pairs the guard outcome with this
        // attack.
        GuardManager.markIncomingCombatHit(target, actor, attack);
        boolean hurt = host.nydoAITryTaijutsuHit(attack, target, action.power());
        GuardResult guard = GuardManager.consumeRecentResult(target);
        // A parried hit, which cancels the action, counts as a miss: no knockback, stun or impact.
        if (!hurt || host.nydoAIRuntime().actions().current() != action) {
            // On a miss the counter goes back to at least its earlier value, so only a hit that
            // lands benefits from the shortened window.
            target.f_19802_ = Math.max(target.f_19802_, previousInvulnerability);
            return false;
        }

        // A broken guard counts as unblocked: full knockback, the attack's vertical knockback and
        // the status effect.
        boolean cleanBlock = guard.blocked() && !guard.broken();
        Vec3 direction = horizontal(target.m_20182_().m_82546_(actor.m_20182_()));
        // When actor and target share a horizontal position, the offset flattens to zero, so the
        // actor's own flattened facing is used instead.
        if (direction.m_82556_() < 1.0E-6) {
            direction = horizontal(actor.m_20154_());
        }
        // Example: knockback 0.8 against a clean block with multiplier 0.5 gives horizontal
        // components of 0.4 times the direction, and a fixed vertical 0.02.
        double knockbackScale = cleanBlock ? guard.knockbackMultiplier() : 1.0;
        target.m_5997_(direction.f_82479_ * attack.knockback() * knockbackScale,
                cleanBlock ? 0.02 : attack.verticalKnockback(),
                direction.f_82481_ * attack.knockback() * knockbackScale);
        target.f_19864_ = true;
        if (!cleanBlock && attack.stunTicks() > 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    attack.stunTicks(), attack.heavy() ? 1 : 0, false, false, true));
        }
        NYDOAITaijutsuState taijutsuState = host.nydoAIRuntime().taijutsu();
        // Recording the hit makes finishWasWhiff return false; the feedback claim is true only for
        // the first target hit by this action start.
        taijutsuState.recordHit(action.startedAtGameTime());
        CombatFeedback.impact(actor, target, attack, guard,
                taijutsuState.claimPrimaryImpactFeedback(action.startedAtGameTime()),
                action.aimDirection());
        host.nydoAIOnTaijutsuImpact(attack, target, guard);
        return true;
    }

    /**
     * Drops the vertical part and normalizes; a near-zero input yields the zero vector rather than
     * dividing by its length.
     */
    private static Vec3 horizontal(Vec3 value) {
        Vec3 flat = new Vec3(value.f_82479_, 0.0, value.f_82481_);
        return flat.m_82556_() < 1.0E-8 ? Vec3.f_82478_ : flat.m_82541_();
    }
}
