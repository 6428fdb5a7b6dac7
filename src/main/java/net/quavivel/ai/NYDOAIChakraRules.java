package net.quavivel.ai;

/** Chakra arithmetic shared by the brain and its hosts. */
public final class NYDOAIChakraRules {
    private NYDOAIChakraRules() {
    }

    /**
     * NaN, infinities and negative amounts all count as zero, so later comparisons never see a
     * non-finite current.
     */
    public static double sanitizeCurrent(double current) {
        return Double.isFinite(current) ? Math.max(0.0D, current) : 0.0D;
    }

    /** Current over maximum in 0..1; 0 when the maximum is not positive. */
    public static float ratio(double current, double maximum) {
        if (!Double.isFinite(maximum) || maximum <= 0.0D) {
            return 0.0F;
        }
        return (float) Math.max(0.0D, Math.min(1.0D, sanitizeCurrent(current) / maximum));
    }

    /**
     * A NaN, infinite, zero or negative cost is free, so canPay accepts it with any current
     * chakra.
     */
    public static boolean requiresPayment(double cost) {
        return Double.isFinite(cost) && cost > 0.0D;
    }

    public static boolean canPay(double current, double cost) {
        return !requiresPayment(cost) || sanitizeCurrent(current) >= cost;
    }

    /** One second of regeneration, never past the maximum. */
    public static double regenerationAmount(double current, double maximum, double perSecond) {
        if (!Double.isFinite(maximum) || !Double.isFinite(perSecond) || perSecond <= 0.0D) {
            return 0.0D;
        }
        // Example: current 95, maximum 100 and 10 per second give 5. A current above the maximum
        // gives 0, not a negative amount.
        return Math.max(0.0D, Math.min(perSecond, maximum - sanitizeCurrent(current)));
    }
}
