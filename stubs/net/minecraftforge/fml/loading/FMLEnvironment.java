// Stand-in for FML's FMLEnvironment: the physical side, set by ModLoader.load.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** A host that has not run the loader has no client, so it counts as a dedicated server. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
