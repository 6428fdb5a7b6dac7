package net.quavivel.combat.animation;

import java.util.List;

/** Animation ids of the weapon light combos, in combo order; the list size is the combo length. */
public final class CombatAnimationCatalog {
    /**
     * Two hits, with no finisher entry.
     */
    public static final List<String> GREATSWORD_COMBO = List.of(
            "combat/weapon/greatsword_light_1",
            "combat/weapon/greatsword_light_2");
    /** Index 2 is the finisher. */
    public static final List<String> SWORD_COMBO = List.of(
            "combat/weapon/sword_light_1",
            "combat/weapon/sword_light_2",
            "combat/weapon/sword_finisher");
    /**
     * Three hits; the ids sit under combat/licensed_boundless/ instead of combat/weapon/.
     */
    public static final List<String> KUNAI_COMBO = List.of(
            "combat/licensed_boundless/quick_jab",
            "combat/licensed_boundless/turning_hook",
            "combat/licensed_boundless/rotating_kick");

    private CombatAnimationCatalog() {
    }
}
