/*
 * Reports whether the Create, Coasters Simulated and Sable mods are loaded. Each check asks the
 * mod loader's list on its first call and caches the answer in a static Boolean, and later calls
 * return that cached value.
 */
package dev.mito.coastersimmersion;

import net.neoforged.fml.ModList;

/**
 * Dependencias externas del complemento. Sable es opcional.
 */
public final class HostMods {
    public static final String CREATE = "create";
    public static final String COASTERS_SIMULATED = "simulatedcoasters";
    public static final String SABLE = "sable";

    /**
     * Null means not yet checked; once set, the answer is kept for the rest of the run.
     */
    private static Boolean create;
    private static Boolean coasters;
    private static Boolean sable;

    private HostMods() {
    }

    public static boolean createPresent() {
        if (create == null) create = isLoaded(CREATE);
        return create;
    }

    public static boolean coastersPresent() {
        if (coasters == null) coasters = isLoaded(COASTERS_SIMULATED);
        return coasters;
    }

    public static boolean sablePresent() {
        if (sable == null) sable = isLoaded(SABLE);
        return sable;
    }

    /** El host es Coasters Simulated. */
    public static boolean hostPresent() {
        return coastersPresent();
    }

    private static boolean isLoaded(String modId) {
        try {
            // A missing mod list, or any error thrown while asking, counts as not loaded, and that
            // false is cached like any other answer.
            return ModList.get() != null && ModList.get().isLoaded(modId);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
