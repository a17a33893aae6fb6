// Stand-in for Minecraft's GlConst: the OpenGL constants the mod and the stand-in renderer use,
// with their OpenGL values.
package com.mojang.blaze3d.platform;

public final class GlConst {
    public static final int GL_ZERO = 0;
    public static final int GL_ONE = 1;
    public static final int GL_SRC_ALPHA = 770;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 771;
    public static final int GL_FRAMEBUFFER = 36160;

    private GlConst() {
    }
}
