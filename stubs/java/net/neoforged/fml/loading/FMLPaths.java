// Stand-in for FML's FMLPaths: the game directory and the folders derived from it.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Called by the loader once, before any mod code runs. */
    public static void loadAbsolutePaths(Path gameDir) {
        Path root = gameDir.toAbsolutePath().normalize();
        for (FMLPaths path : values()) {
            path.absolute = path.relative.isEmpty() ? root : root.resolve(path.relative);
        }
    }

    public Path get() {
        // FML's get() returns null before the paths are loaded; this stub throws instead.
        if (absolute == null) {
            throw new IllegalStateException("FMLPaths used before the game directory was set");
        }
        return absolute;
    }
}
