/*
 * Defines every taijutsu skill as an enum constant carrying one row of the table below: owning
 * style, required combat level, prerequisite id, point cost and seven bonus columns. Ids are the
 * constant names in lower case, and prerequisites refer to those ids, with an empty string marking
 * a root skill. Renaming a constant therefore also changes the id that other rows point to. Lookup
 * by id and the translation key are both derived from that lowercase id.
 */
package net.quavivel.combat.progression;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * The taijutsu skill tree. Each skill belongs to one style (its bonuses only count while that style
 * is used, FOUNDATION and FOOTWORK count for every style), needs a combat level and an optional
 * prerequisite, and costs skill points. Cooldown bonuses are negative because they are added to
 * the cooldown factor.
 */
public enum TaijutsuSkill {
    //                 style             lvl prerequisite           cost dmg    cd      speed  prec   stam dash regen
    FOUNDATION("basic_taijutsu",          2, "",                      1, 0.03F, -0.02F, 0.02F, 0.03D, 10, 0, 1),
    /**
     * Prerequisite strings must match a lowercase id exactly; "foundation" resolves to FOUNDATION
     * through byId.
     */
    FOOTWORK("basic_taijutsu",            4, "foundation",            1, 0.00F, 0.00F, 0.03F, 0.02D, 5, 1, 1),
    COMBO_FLOW("basic_taijutsu",          8, "foundation",            1, 0.02F, -0.04F, 0.04F, 0.00D, 0, 0, 1),
    POWER_STRIKES("basic_taijutsu",      12, "combo_flow",            2, 0.08F, 0.00F, 0.00F, 0.00D, 0, 0, 0),
    PRECISION_STANCE("basic_taijutsu",   12, "combo_flow",            2, 0.00F, 0.00F, 0.00F, 0.12D, 0, 0, 0),
    IRON_BODY("basic_taijutsu",          16, "foundation",            2, 0.00F, 0.00F, 0.00F, 0.00D, 20, 0, 1),
    /**
     * ROCK_LEE_STYLE and NARUTO_STYLE carry zero in every bonus column, so buying them adds
     * nothing through these getters; only their level, prerequisite and cost are set.
     */
    ROCK_LEE_STYLE("basic_taijutsu",     10, "foundation",            2, 0.00F, 0.00F, 0.00F, 0.00D, 0, 0, 0),
    NARUTO_STYLE("basic_taijutsu",       10, "foundation",            2, 0.00F, 0.00F, 0.00F, 0.00D, 0, 0, 0),
    /**
     * A prerequisite may belong to another style: HYUGA_STYLE is a hyuga skill that needs the
     * basic_taijutsu FOUNDATION.
     */
    HYUGA_STYLE("hyuga",                  6, "foundation",            2, 0.00F, 0.00F, 0.00F, 0.05D, 0, 0, 0),
    HYUGA_GENTLE_STEP("hyuga",            8, "hyuga_style",           1, 0.00F, 0.00F, 0.03F, 0.05D, 0, 0, 1),
    HYUGA_TENKETSU_STRIKE("hyuga",       14, "hyuga_gentle_step",     2, 0.00F, 0.00F, 0.00F, 0.10D, 0, 0, 0),
    HYUGA_KAITEN_TIMING("hyuga",         18, "hyuga_gentle_step",     2, 0.00F, -0.04F, 0.02F, 0.00D, 0, 0, 1),
    HYUGA_CHAKRA_SEAL("hyuga",           22, "hyuga_tenketsu_strike", 2, 0.00F, 0.00F, 0.00F, 0.04D, 0, 0, 0),
    HYUGA_INTERNAL_DAMAGE("hyuga",       26, "hyuga_chakra_seal",     2, 0.04F, 0.00F, 0.00F, 0.00D, 0, 0, 0),
    HYUGA_SIXTYFOUR("hyuga",             32, "hyuga_tenketsu_strike", 3, 0.03F, -0.03F, 0.05F, 0.06D, 0, 0, 0),
    /**
     * LEE_FOUNDATION, NARUTO_FOUNDATION, MATATABI_INSTINCT and UCHIHA_INSIGHT have no prerequisite
     * and open their style's chain, each with its own level floor.
     */
    LEE_FOUNDATION("rock_lee",           12, "",                      1, 0.03F, 0.00F, 0.03F, 0.00D, 15, 0, 1),
    LEE_LEAF_HURRICANE("rock_lee",       16, "lee_foundation",        2, 0.05F, 0.00F, 0.00F, 0.00D, 0, 0, 0),
    LEE_DYNAMIC_ENTRY("rock_lee",        20, "lee_foundation",        2, 0.00F, 0.00F, 0.02F, 0.03D, 0, 0, 0),
    LEE_RELENTLESS_COMBO("rock_lee",     26, "lee_leaf_hurricane",    2, 0.00F, -0.05F, 0.05F, 0.00D, 10, 0, 1),
    LEE_THREE_DODGES("rock_lee",         30, "lee_dynamic_entry",     3, 0.00F, 0.00F, 0.00F, 0.00D, 0, 1, 1),
    NARUTO_FOUNDATION("naruto",          12, "",                      1, 0.03F, 0.00F, 0.00F, 0.00D, 15, 0, 1),
    NARUTO_CENTERLINE("naruto",          16, "naruto_foundation",     2, 0.00F, 0.00F, 0.02F, 0.06D, 0, 0, 0),
    NARUTO_BARRAGE("naruto",             22, "naruto_centerline",     2, 0.04F, -0.03F, 0.00F, 0.00D, 0, 0, 0),
    /**
     * Declaration order is not level order: this level 18 row follows a level 22 one, and values()
     * keeps declaration order.
     */
    NARUTO_UNPREDICTABLE_RUSH("naruto",  18, "naruto_foundation",     2, 0.00F, 0.00F, 0.03F, 0.00D, 0, 0, 0),
    NARUTO_OVERWHELM("naruto",           28, "naruto_barrage",        3, 0.05F, 0.00F, 0.00F, 0.00D, 0, 0, 0),
    NARUTO_GUTS("naruto",                20, "naruto_foundation",     2, 0.00F, 0.00F, 0.00F, 0.00D, 25, 0, 1),
    MATATABI_INSTINCT("matatabi",        10, "",                      1, 0.02F, 0.00F, 0.02F, 0.00D, 10, 0, 1),
    MATATABI_CLAWS("matatabi",           14, "matatabi_instinct",     2, 0.03F, -0.02F, 0.00F, 0.00D, 0, 0, 0),
    MATATABI_POUNCE("matatabi",          18, "matatabi_instinct",     2, 0.00F, 0.00F, 0.03F, 0.00D, 0, 0, 0),
    MATATABI_BLUE_FLAME("matatabi",      24, "matatabi_claws",        3, 0.05F, 0.00F, 0.00F, 0.00D, 0, 0, 0),
    MATATABI_PREDATOR("matatabi",        30, "matatabi_pounce",       3, 0.03F, 0.00F, 0.02F, 0.00D, 0, 0, 1),
    UCHIHA_INSIGHT("uchiha",              8, "",                      1, 0.00F, 0.00F, 0.00F, 0.06D, 10, 0, 1),
    UCHIHA_PREDICTION("uchiha",          14, "uchiha_insight",        2, 0.00F, 0.00F, 0.02F, 0.08D, 0, 0, 0),
    UCHIHA_INTERCEPT("uchiha",           18, "uchiha_insight",        2, 0.00F, 0.00F, 0.03F, 0.00D, 0, 0, 0),
    UCHIHA_LION_COMBO("uchiha",          24, "uchiha_prediction",     3, 0.05F, 0.00F, 0.00F, 0.00D, 0, 0, 0),
    UCHIHA_COPY_FLOW("uchiha",           20, "uchiha_prediction",     2, 0.00F, -0.03F, 0.03F, 0.00D, 0, 0, 1),
    UCHIHA_SHARINGAN_PRESSURE("uchiha",  30, "uchiha_lion_combo",     3, 0.03F, 0.00F, 0.00F, 0.05D, 0, 0, 0);

    /**
     * Every field is final and set once from the constructor row.
     */
    private final String styleId;
    private final int requiredLevel;
    /**
     * An empty string, never null, when the skill has no prerequisite.
     */
    private final String prerequisite;
    private final int cost;
    private final float damageBonus;
    /**
     * Negative values shorten cooldowns because this value is added to a cooldown factor; -0.05 on
     * LEE_RELENTLESS_COMBO is the largest cut.
     */
    private final float cooldownBonus;
    private final float speedBonus;
    private final double precisionBonus;
    /**
     * Whole stamina points; NARUTO_GUTS has the largest at 25.
     */
    private final int staminaBonus;
    /**
     * Whole counts; only FOOTWORK and LEE_THREE_DODGES set it to 1, and all others are 0.
     */
    private final int dashChargeBonus;
    /**
     * Either 0 or 1 in every row.
     */
    private final int regenBonus;

    TaijutsuSkill(String styleId, int requiredLevel, String prerequisite, int cost, float damageBonus, float cooldownBonus,
                  float speedBonus, double precisionBonus, int staminaBonus, int dashChargeBonus, int regenBonus) {
        this.styleId = styleId;
        this.requiredLevel = requiredLevel;
        this.prerequisite = prerequisite;
        this.cost = cost;
        this.damageBonus = damageBonus;
        this.cooldownBonus = cooldownBonus;
        this.speedBonus = speedBonus;
        this.precisionBonus = precisionBonus;
        this.staminaBonus = staminaBonus;
        this.dashChargeBonus = dashChargeBonus;
        this.regenBonus = regenBonus;
    }

    /**
     * Scans values() on each call and compares against id(), so matching is exact and
     * case-sensitive: "hyuga_style" returns HYUGA_STYLE, while "HYUGA_STYLE", null or an unknown
     * id return null.
     */
    @Nullable
    public static TaijutsuSkill byId(String id) {
        if (id == null) {
            return null;
        }
        for (TaijutsuSkill skill : values()) {
            if (skill.id().equals(id)) {
                return skill;
            }
        }
        return null;
    }

    public String id() {
        // Locale.ROOT keeps the lowercase form independent of the default locale, so
        // LEE_THREE_DODGES always becomes lee_three_dodges.
        return name().toLowerCase(Locale.ROOT);
    }

    public Component title() {
        // For example, FOUNDATION uses the key taijutsu_skill.quavivel.foundation.
        return Component.m_237115_("taijutsu_skill.quavivel." + id());
    }

    public String styleId() {
        return styleId;
    }

    public int requiredLevel() {
        return requiredLevel;
    }

    public String prerequisite() {
        return prerequisite;
    }

    public int cost() {
        return cost;
    }

    public float damageBonus() {
        return damageBonus;
    }

    public float cooldownBonus() {
        return cooldownBonus;
    }

    public float speedBonus() {
        return speedBonus;
    }

    public double precisionBonus() {
        return precisionBonus;
    }

    public int staminaBonus() {
        return staminaBonus;
    }

    public int dashChargeBonus() {
        return dashChargeBonus;
    }

    public int regenBonus() {
        return regenBonus;
    }
}
