/*
 * Holds one CombatStyleTuning per style id, filled once during class initialization by put, which
 * both stores and returns the tuning. get never returns null.
 */
package net.quavivel.combat.progression;

import java.util.HashMap;
import java.util.Map;

/** Style tuning by style id; unknown or null ids get the basic taijutsu tuning. */
public final class CombatStyleTuningRegistry {
    /**
     * Must stay declared before DEFAULT. Static fields initialize in order and put writes into
     * this map, so declaring it later would leave it null when DEFAULT is built.
     */
    private static final Map<String, CombatStyleTuning> TUNINGS = new HashMap<>();
    /**
     * Built through put, so basic_taijutsu is also a registered key.
     */
    private static final CombatStyleTuning DEFAULT =
            put("basic_taijutsu", 1.00F, 1.00F, 1.00F, 1.00D, 1.00D, 1.00F, 1.00F, 1.00D, 0, 1.00F, 1.00F, 4, 1.00D);

    static {
        // Rock Lee: fast, relentless, many small hits; Hyuga: precise single-target palms.
        put("rock_lee", 0.96F, 0.90F, 1.10F, 1.05D, 1.10D, 0.85F, 1.10F, 1.10D, 15, 0.85F, 0.90F, 2, 1.00D);
        // The columns follow put's parameters: damage, cooldown, speed, precision, tracking,
        // repeat pressure, xp gain, dash speed, stamina bonus, regen delay, regen interval,
        // i-frame ticks and max targets. For example, naruto scales max targets by 1.25 and hyuga
        // by 0.75.
        put("naruto", 1.04F, 1.00F, 1.00F, 0.95D, 1.05D, 0.90F, 1.05F, 1.05D, 10, 0.95F, 1.00F, 3, 1.25D);
        put("hyuga", 0.92F, 0.88F, 1.08F, 1.25D, 0.95D, 1.00F, 1.00F, 0.95D, 0, 1.00F, 1.00F, 2, 0.75D);
        put("matatabi", 1.08F, 1.02F, 0.98F, 0.90D, 1.15D, 1.00F, 1.00F, 1.12D, 5, 1.05F, 1.00F, 3, 1.20D);
        put("uchiha", 1.02F, 0.95F, 1.02F, 1.15D, 1.10D, 1.05F, 0.95F, 1.00D, 0, 1.00F, 1.00F, 3, 1.00D);
        put("weapon", 1.00F, 1.05F, 0.95F, 1.00D, 0.90D, 1.10F, 0.90F, 0.92D, 0, 1.10F, 1.00F, 6, 1.00D);
        put("toad_sage", 1.12F, 1.05F, 0.94F, 1.00D, 1.00D, 1.00F, 1.10F, 0.98D, 20, 0.95F, 1.00F, 5, 1.30D);
        put("eight_gates", 1.10F, 0.85F, 1.12F, 1.05D, 1.15D, 0.80F, 1.20F, 1.15D, 25, 0.80F, 0.85F, 2, 1.00D);
    }

    public static CombatStyleTuning get(String styleId) {
        return styleId == null ? DEFAULT : TUNINGS.getOrDefault(styleId, DEFAULT);
    }

    private static CombatStyleTuning put(String id, float damage, float cooldown, float speed, double precision,
                                         double tracking, float repeatPressure, float xpGain, double dashSpeed,
                                         int staminaBonus, float regenDelay, float regenInterval, int iFrames,
                                         double maxTargets) {
        CombatStyleTuning tuning = new CombatStyleTuning(damage, cooldown, speed, precision, tracking, repeatPressure,
                xpGain, dashSpeed, staminaBonus, regenDelay, regenInterval, iFrames, maxTargets);
        TUNINGS.put(id, tuning);
        return tuning;
    }

    private CombatStyleTuningRegistry() {
    }
}
