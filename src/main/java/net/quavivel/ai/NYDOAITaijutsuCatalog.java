/*
 * Builds, once when the class loads, an AI action adapter for every registered combat attack whose
 * id starts with a known style id plus an underscore. Each adapter copies the attack's timing,
 * range and targeting into an action definition and a hit profile. The static block fills mutable
 * per-style buckets and two lookup maps, then freezes them into immutable maps that every later
 * call only reads. Attacks that match no style are skipped, and styles that end up with no attack
 * are dropped, so supportsStyle and style report them as absent.
 */
package net.quavivel.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleRegistry;
import net.quavivel.combat.style.WeaponStyle;

/**
 * Native NYDOAI adapters over the Taijutsu attacks in CombatAttackRegistry, grouped by combat style.
 */
public final class NYDOAITaijutsuCatalog {
    /**
     * Frozen view of one style: every action sits in all, in attack-registry iteration order, and
     * also in exactly one of the three kind lists.
     */
    record StyleCatalog(
            List<NYDOAITaijutsuAction> all,
            List<NYDOAITaijutsuAction> lights,
            List<NYDOAITaijutsuAction> heavies,
            List<NYDOAITaijutsuAction> dashes
    ) {
    }

    /**
     * Holds only styles that received at least one action.
     */
    private static final Map<String, StyleCatalog> STYLES;
    /**
     * Keyed by the namespaced id "taijutsu/" plus the attack id, which is also the adapter's
     * source id.
     */
    private static final Map<ResourceLocation, NYDOAITaijutsuAction> BY_SOURCE_ID;
    /**
     * Keyed by the definition id "taijutsu_action/" plus the attack id.
     */
    private static final Map<ResourceLocation, NYDOAITaijutsuAction> BY_ACTION_ID;

    static {
        Map<String, MutableStyleCatalog> mutable = new LinkedHashMap<>();
        for (CombatStyle style : CombatStyleRegistry.all()) {
            mutable.put(style.id(), new MutableStyleCatalog(style.id()));
        }
        // The greatsword style gets a bucket even if CombatStyleRegistry does not list it; if the
        // registry did list it, this replaces that bucket while it is still empty.
        mutable.put(WeaponStyle.GREATSWORD_STYLE_ID, new MutableStyleCatalog(WeaponStyle.GREATSWORD_STYLE_ID));

        Map<ResourceLocation, NYDOAITaijutsuAction> bySource = new HashMap<>();
        Map<ResourceLocation, NYDOAITaijutsuAction> byAction = new HashMap<>();
        for (CombatAttack attack : CombatAttackRegistry.all().values()) {
            // Attacks with no matching style prefix get no adapter and cannot be resolved by
            // either id.
            MutableStyleCatalog owner = ownerOf(mutable, attack.id());
            if (owner == null) {
                continue;
            }
            NYDOAITaijutsuAction.Kind kind = kindOf(attack);
            // A light's index is its position in the style's light list before it is added, so a
            // style's lights are numbered 0, 1, 2 in registry order; heavies and dashes always get
            // 0.
            int sequenceIndex = kind == NYDOAITaijutsuAction.Kind.LIGHT ? owner.lights.size() : 0;
            ResourceLocation sourceId = id("taijutsu/" + attack.id());
            NYDOAIActionDefinition definition = NYDOAIActionDefinition.builder(id("taijutsu_action/" + attack.id()))
                    .windupTicks(attack.startupTicks())
                    .activeTicks(Math.max(1, attack.activeTicks()))
                    .recoveryTicks(attack.recoveryTicks())
                    .cooldownTicks(attack.cooldownTicks())
                    .cancelCooldownTicks(Math.max(2, Math.min(attack.cooldownTicks(), attack.recoveryTicks())))
                    .priority(kind == NYDOAITaijutsuAction.Kind.HEAVY ? 130 : 110)
                    .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
                    .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
                    .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
                    .movement(attack.dashImpulse() > 0.0
                                    ? NYDOAIActionDefinition.MovementPolicy.ROOT_MOTION
                                    : NYDOAIActionDefinition.MovementPolicy.LOCKED,
                            attack.dashImpulse() > 0.0 ? 1.0F : 0.0F)
                    .maxTurnDegreesPerTick(attack.heavy() ? 14.0F : 22.0F)
                    .marker(NYDOAIActionMarkers.IMPACT, attack.startupTicks())
                    .build();
            // More than one target means an arc; maxTargets is then clamped to at least 1, so an
            // attack with 0 or fewer targets becomes a single direct hit.
            NYDOAIHitProfile hitProfile = NYDOAIHitProfile.builder(attack.maxTargets() > 1
                            ? NYDOAIHitProfile.Shape.ARC
                            : NYDOAIHitProfile.Shape.DIRECT)
                    .range(attack.range())
                    .arcDegrees(attack.widthDegrees())
                    .verticalTolerance(attack.verticalRange())
                    .requiresLineOfSight(true)
                    .maxTargets(Math.max(1, attack.maxTargets()))
                    .build();
            NYDOAITaijutsuAction adapted = new NYDOAITaijutsuAction(
                    sourceId, owner.styleId, attack, definition, hitProfile, kind, sequenceIndex);
            owner.add(adapted);
            bySource.put(sourceId, adapted);
            byAction.put(definition.id(), adapted);
        }

        Map<String, StyleCatalog> styles = new LinkedHashMap<>();
        for (MutableStyleCatalog value : mutable.values()) {
            // Styles with no actions are left out of STYLES.
            if (!value.all.isEmpty()) {
                styles.put(value.styleId, value.freeze());
            }
        }
        STYLES = Map.copyOf(styles);
        BY_SOURCE_ID = Map.copyOf(bySource);
        BY_ACTION_ID = Map.copyOf(byAction);
    }

    private NYDOAITaijutsuCatalog() {
    }

    /**
     * The null check is needed because a map from Map.copyOf throws NullPointerException on a null
     * key lookup.
     */
    public static boolean supportsStyle(String styleId) {
        return styleId != null && STYLES.containsKey(styleId);
    }

    public static List<String> styleIds() {
        return List.copyOf(STYLES.keySet());
    }

    /**
     * sourceId must be non-null for the same reason; an unknown id returns null.
     */
    @Nullable
    public static NYDOAITaijutsuAction resolve(ResourceLocation sourceId) {
        return BY_SOURCE_ID.get(sourceId);
    }

    @Nullable
    public static NYDOAITaijutsuAction resolveAction(ResourceLocation actionId) {
        return BY_ACTION_ID.get(actionId);
    }

    public static int lightCount(String styleId) {
        StyleCatalog catalog = STYLES.get(styleId);
        return catalog == null ? 0 : catalog.lights().size();
    }

    /**
     * Any id starting with "weapon_" maps to the shared "weapon" tuning entry; other ids, and
     * null, pass through unchanged.
     */
    static String tuningStyleId(String styleId) {
        return styleId != null && styleId.startsWith("weapon_") ? "weapon" : styleId;
    }

    @Nullable
    static StyleCatalog style(String styleId) {
        return STYLES.get(styleId);
    }

    /**
     * The longest matching style id wins: with styles "fist" and "fist_iron", the attack
     * "fist_iron_jab" belongs to "fist_iron". The trailing underscore stops "fistx_jab" from
     * matching "fist".
     */
    @Nullable
    private static MutableStyleCatalog ownerOf(Map<String, MutableStyleCatalog> catalogs, String attackId) {
        MutableStyleCatalog best = null;
        for (MutableStyleCatalog candidate : catalogs.values()) {
            if (attackId.startsWith(candidate.styleId + "_")
                    && (best == null || candidate.styleId.length() > best.styleId.length())) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Dash is tested before heavy, so an id containing "_dash_" is a DASH even when the attack has
     * its heavy flag set; LIGHT is the fallback.
     */
    private static NYDOAITaijutsuAction.Kind kindOf(CombatAttack attack) {
        if (attack.id().contains("_dash_") || attack.id().endsWith("_dash")) {
            return NYDOAITaijutsuAction.Kind.DASH;
        }
        if (attack.heavy() || attack.id().contains("_heavy_")) {
            return NYDOAITaijutsuAction.Kind.HEAVY;
        }
        return NYDOAITaijutsuAction.Kind.LIGHT;
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("quavivel", path);
    }

    private static final class MutableStyleCatalog {
        private final String styleId;
        private final List<NYDOAITaijutsuAction> all = new ArrayList<>();
        private final List<NYDOAITaijutsuAction> lights = new ArrayList<>();
        private final List<NYDOAITaijutsuAction> heavies = new ArrayList<>();
        private final List<NYDOAITaijutsuAction> dashes = new ArrayList<>();

        private MutableStyleCatalog(String styleId) {
            this.styleId = styleId;
        }

        /**
         * The switch covers all three kinds, so every action lands in exactly one kind list as
         * well as in all.
         */
        private void add(NYDOAITaijutsuAction value) {
            all.add(value);
            switch (value.kind()) {
                case LIGHT -> lights.add(value);
                case HEAVY -> heavies.add(value);
                case DASH -> dashes.add(value);
            }
        }

        private StyleCatalog freeze() {
            return new StyleCatalog(List.copyOf(all), List.copyOf(lights), List.copyOf(heavies),
                    List.copyOf(dashes));
        }
    }
}
