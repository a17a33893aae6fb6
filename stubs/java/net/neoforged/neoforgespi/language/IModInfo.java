// Stand-in for NeoForge SPI's IModInfo: what neoforge.mods.toml (or the host) says about one mod.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The version string (NeoForge returns an ArtifactVersion; callers here only print it). */
    String getVersion();
}
