// Stand-in for Minecraft's TextureManager. There is no GPU and nothing asks it for a texture; the mod
// only hands it to PostChain.
package net.minecraft.client.renderer.texture;

public class TextureManager {
    public TextureManager() {
    }
}
