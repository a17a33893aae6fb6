// Stand-in for Iris' main class: whether a shader pack is in use (off until the host turns one on) and the
// reload of the shader pipeline, which is counted and reported.
package net.irisshaders.iris;

import standin.host.Console;

public final class Iris {
    private static boolean shaderPackInUse;
    private static int reloads;

    private Iris() {
    }

    /** Rebuilds the shader pipeline. */
    public static void reload() {
        reloads++;
        Console.println("[iris] shader pipeline reloaded (reload #" + reloads + ", shader pack "
                + (shaderPackInUse ? "on" : "off") + ")");
    }

    public static boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public static void setShaderPackInUse(boolean inUse) {
        shaderPackInUse = inUse;
    }
}
