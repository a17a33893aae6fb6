// Stand-in for NeoForge's Dist: the two physical sides a game can run as.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
