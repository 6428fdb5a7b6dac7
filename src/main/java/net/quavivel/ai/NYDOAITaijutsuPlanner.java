/*
 * Chooses the next taijutsu action for a style from the frozen catalog, given the squared distance
 * to the target and an optional filter, and returns null when nothing fits. The combo state is
 * refreshed before it is read, so a changed style or an expired window cannot make a stale heavy
 * ready.
 */
package net.quavivel.ai;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Picks the next taijutsu action for a style: a heavy once three lights are chained, otherwise
 * the next light in the cycle, then a dash, then any heavy in range.
 */
public final class NYDOAITaijutsuPlanner {
    private NYDOAITaijutsuPlanner() {
    }

    @Nullable
    public static NYDOAITaijutsuAction select(String styleId, NYDOAITaijutsuState state,
            double distanceSqr, long now) {
        // Overload that allows every action.
        return select(styleId, state, distanceSqr, now, action -> true);
    }

    @Nullable
    public static NYDOAITaijutsuAction select(String styleId, NYDOAITaijutsuState state,
            double distanceSqr, long now, Predicate<NYDOAITaijutsuAction> allowed) {
        NYDOAITaijutsuCatalog.StyleCatalog catalog = NYDOAITaijutsuCatalog.style(styleId);
        // An unknown style, a null filter, or a NaN, infinite or negative distance returns null
        // before the state is touched.
        if (catalog == null || allowed == null || !Double.isFinite(distanceSqr) || distanceSqr < 0.0) {
            return null;
        }
        state.refresh(styleId, now);

        if (state.heavyReady()) {
            NYDOAITaijutsuAction heavy = firstInRange(catalog.heavies(), distanceSqr, allowed);
            if (heavy != null) {
                return heavy;
            }
        }

        if (!catalog.lights().isEmpty()) {
            // Only the one light at the cycle index is tried. floorMod keeps the index inside the
            // list: index 3 with 2 lights picks index 1.
            NYDOAITaijutsuAction light = catalog.lights().get(
                    Math.floorMod(state.nextLightIndex(), catalog.lights().size()));
            if (light.isInRange(distanceSqr) && allowed.test(light)) {
                return light;
            }
        }

        NYDOAITaijutsuAction dash = firstInRange(catalog.dashes(), distanceSqr, allowed);
        if (dash != null) {
            return dash;
        }

        return firstInRange(catalog.heavies(), distanceSqr, allowed);
    }

    @Nullable
    private static NYDOAITaijutsuAction firstInRange(List<NYDOAITaijutsuAction> values,
            double distanceSqr, Predicate<NYDOAITaijutsuAction> allowed) {
        // Candidates are tried in catalog order, and the first one in range that the filter
        // accepts wins.
        for (NYDOAITaijutsuAction value : values) {
            if (value.isInRange(distanceSqr) && allowed.test(value)) {
                return value;
            }
        }
        return null;
    }
}
