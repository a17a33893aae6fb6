// Stand-in for Minecraft's ProfilerFiller: the profiler handed to reload listeners. Nothing here profiles.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
