// Stand-in for Minecraft's ProfilerFiller: the profiler handed to reload steps; the stand-in profiles nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /** InactiveProfiler.INSTANCE */
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
