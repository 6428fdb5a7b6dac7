/*
 * Contract between the ninja brain and the entity it drives: the entity supplies its Mob, runtime
 * and tuning numbers, holds its chakra pool and jutsu list, performs the final checks and effects
 * of taijutsu hits and jutsu casts, and receives callbacks as combat phases and actions start,
 * change, finish or are cancelled.
 */
package net.quavivel.ai;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.guard.GuardResult;

/** What an entity supplies to be driven by the ninja brain: tuning, chakra, jutsu, and the hit and event hooks. */
public interface NYDONinjaAIHost {
    Mob nydoAIActor();

    NYDOAIRuntime nydoAIRuntime();

    double nydoAITetherRange();

    double nydoAIPursuitSpeed();

    double nydoAIMaxGroundSpeed();

    double nydoAITargetRange();

    double nydoAITargetVerticalRange();

    double nydoAIRetreatHealthRatio();

    double nydoAIMeleeRange();

    double nydoAIMaxUpStep();

    /**
     * Nullable: callers must cope with there being no preferred target.
     */
    @Nullable
    LivingEntity nydoAIPreferredTarget();

    double nydoAIChakra();

    double nydoAIMaxChakra();

    double nydoAIChakraRegenPerSecond();

    boolean nydoAITryConsumeChakra(double amount);

    boolean nydoAITryRestoreChakra(double amount);

    boolean nydoAIIsTaijutsuModeEnabled();

    String nydoAITaijutsuStyleId();

    int nydoAITaijutsuMaxStamina();

    /**
     * A value passed on as hostUtility to NYDOAITacticalScoring.ninjaTaijutsu adds one-for-one
     * onto its base of 1.0, so 0.5 outweighs a heavy's 0.35 chain bonus.
     */
    double nydoAITaijutsuUtility(CombatAttack attack, NYDOAICombatContext<?> context);

    /**
     * May return null, which callers must treat as having no jutsu.
     */
    @Nullable
    Iterable<NYDOAIJutsuDescriptor> nydoAIJutsuCatalog();

    boolean nydoAIIsJutsuBlocked();

    NYDOAIJutsuDescriptor.Loadout nydoAIJutsuLoadout();

    boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target);

    double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<?> context);

    boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target);

    /**
     * Unlike nydoAITryApplyJutsuHit, target here is nullable, so marker handling must work with no
     * target.
     */
    void nydoAIHandleJutsuMarker(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action,
            NYDOAIActionMarker marker, @Nullable LivingEntity target);

    boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action,
            NYDOAIActionMarker marker, LivingEntity target);

    NYDOAINinjaEngagementMode nydoAIEngagementMode();

    boolean nydoAIIsExecutionBlocked();

    List<NYDOAICombatPhaseCoordinator.Phase> nydoAICombatPhases();

    /**
     * previous is nullable, so implementations must accept a change with no earlier phase.
     */
    void nydoAIOnCombatPhaseChanged(@Nullable NYDOAICombatPhaseCoordinator.Phase previous,
            NYDOAICombatPhaseCoordinator.Phase next);

    boolean nydoAICanAttack(LivingEntity target);

    boolean nydoAICanProactivelyTarget(LivingEntity target);

    boolean nydoAITryTaijutsuHit(CombatAttack attack, LivingEntity target, float power);

    void nydoAIPlayTaijutsuAnimation(CombatAttack attack, NYDOAIActionInstance action);

    void nydoAIOnTaijutsuImpact(CombatAttack attack, LivingEntity target, GuardResult guard);

    void nydoAIOnActionStarted(NYDOAIActionInstance action);

    void nydoAIOnActionPhaseChanged(NYDOAIActionInstance action, NYDOAIActionPhase phase);

    void nydoAIOnActionFinished(NYDOAIActionInstance action);

    void nydoAIOnActionCancelled(NYDOAIActionInstance action, NYDOAIActionCancelReason reason);
}
