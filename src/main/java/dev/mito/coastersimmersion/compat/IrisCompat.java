package dev.mito.coastersimmersion.compat;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;

public final class IrisCompat {

    private static final String IRIS = "iris";
    private static final String API_CLASS = "net.irisshaders.iris.api.v0.IrisApi";
    private static Boolean present;
    private static Method isShaderPackInUse;
    private static Object api;

    private IrisCompat() {
    }

    /**
     * True when Iris is installed and its API resolves. False otherwise, so every
     * caller sees shader mode as off.
     */
    public static boolean irisPresent() {
        if (present != null) {
            return present;
        }

        // Without a level, answer false without caching so a later call can
        // resolve for real.
        if (Minecraft.getInstance().level == null) {
            return false;
        }

        present = ModList.get() != null && ModList.get().isLoaded(IRIS) && resolve();
        return present;
    }

    private static boolean resolve() {
        try {
            Class<?> apiClass = Class.forName(API_CLASS);
            api = apiClass.getMethod("getInstance").invoke(null);
            isShaderPackInUse = apiClass.getMethod("isShaderPackInUse");
            return api != null;
        } catch (Throwable ignored) {
            // Compatibility must never become fatal if Iris changes internals.
            return false;
        }
    }

    /**
     * True only while a shader pack is selected and active. Iris can be installed
     * without a shader pack in use.
     */
    public static boolean shaderPackActive() {
        if (!irisPresent() || isShaderPackInUse == null) {
            return false;
        }

        try {
            return (boolean) isShaderPackInUse.invoke(api);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
