// Stand-in for Minecraft's HolderLookup: the registry access handed to NBT code. The project's NBT needs
// nothing from it, so the provider carries no members.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
