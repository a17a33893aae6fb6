// Stand-in for Minecraft's PreparableReloadListener: something that reads resources when they (re)load.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Reads what it needs from the resources; the stand-in has one thread, so both steps run in a row. */
    void reload(ResourceManager manager, ProfilerFiller profiler);
}
