// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer play payloads are encoded into.
// The mod's codecs use no registry, so it adds nothing to FriendlyByteBuf.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Minecraft's needs a ByteBuf and a RegistryAccess; this one takes nothing.
     */
    public RegistryFriendlyByteBuf() {
    }
}
