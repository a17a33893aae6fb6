// Stand-in for FML's ModList: the mods present in this game, built once by the loader.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList(List<ModContainer> containers) {
        for (ModContainer container : containers) {
            if (mods.putIfAbsent(container.getModId(), container) != null) {
                throw new IllegalStateException("Duplicate mod id: " + container.getModId());
            }
        }
    }

    /** Builds the list and makes it the one that get() returns. */
    public static ModList of(List<ModContainer> containers) {
        instance = new ModList(containers);
        return instance;
    }

    /** The mod list, or null before the loader built it. */
    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
