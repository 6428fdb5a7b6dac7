/*
 * Keeps attacks in a LinkedHashMap keyed by id. Registering an id again replaces the earlier
 * attack but keeps its first position, and all() returns a read-only live view.
 */
package net.quavivel.combat.attack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Every attack the styles define, by id, in registration order. */
public final class CombatAttackRegistry {
    private static final Map<String, CombatAttack> ATTACKS = new LinkedHashMap<>();

    public static CombatAttack register(CombatAttack attack) {
        ATTACKS.put(attack.id(), attack);
        return attack;
    }

    public static Map<String, CombatAttack> all() {
        return Collections.unmodifiableMap(ATTACKS);
    }

    private CombatAttackRegistry() {
    }
}
