package net.quavivel.entity.gravity;

/** The gravity masses a Chibaku Tensei can form: how far they pull, how hard, how long they last and how big they look. */
public final class GravityMassProfiles {
    /**
     * In both profiles the pull reaches twice the visual core radius: 16 for 8, and 48 for 24.
     */
    public static final Profile CHIBAKU_TENSEI = new Profile("chibaku_tensei", 8.0F, 16.0, 0.12, 400);
    public static final Profile PLANETARY_DEVASTATION_LARGE = new Profile("planetary_devastation_large", 24.0F, 48.0, 0.2, 1200);

    private GravityMassProfiles() {
    }

    /** The profile with that id; the plain Chibaku Tensei for an unknown one. */
    public static Profile byId(String id) {
        // A null id and an unknown id both give CHIBAKU_TENSEI.
        return PLANETARY_DEVASTATION_LARGE.id.equals(id) ? PLANETARY_DEVASTATION_LARGE : CHIBAKU_TENSEI;
    }

    public static final class Profile {
        public final String id;
        public final float visualCoreMaxRadius;
        public final double pullRadius;
        public final double pullStrength;
        public final int lifetime;

        /**
         * Package-private, so only this package makes profiles.
         */
        Profile(String id, float visualCoreMaxRadius, double pullRadius, double pullStrength, int lifetime) {
            this.id = id;
            this.visualCoreMaxRadius = visualCoreMaxRadius;
            this.pullRadius = pullRadius;
            this.pullStrength = pullStrength;
            this.lifetime = lifetime;
        }
    }
}
