/*
 * Contract for a combat style: a registry id, the attack chosen for each input, and a usability
 * check that lets any player in unless a style overrides it.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.weapon.WeaponProfile;

public interface CombatStyle {
    String id();

    CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile);

    /**
     * CombatStyleRegistry.resolve only honours a selected style while this returns true.
     */
    default boolean canUse(ServerPlayer player) {
        return true;
    }
}
