// Stand-in for Minecraft's RenderSystem: the render-state calls the mod makes, passed on to the
// stand-in GlStateManager (which records them); there is no GPU.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Matrix4f textureMatrix = new Matrix4f();

    private RenderSystem() {
    }

    public static void enableBlend() {
        GlStateManager._enableBlend();
    }

    public static void disableBlend() {
        GlStateManager._disableBlend();
    }

    /** Ordinary alpha blending. */
    public static void defaultBlendFunc() {
        GlStateManager._blendFuncSeparate(GlConst.GL_SRC_ALPHA, GlConst.GL_ONE_MINUS_SRC_ALPHA,
                GlConst.GL_ONE, GlConst.GL_ZERO);
    }

    public static void enableDepthTest() {
        GlStateManager._enableDepthTest();
    }

    public static void disableDepthTest() {
        GlStateManager._disableDepthTest();
    }

    public static void resetTextureMatrix() {
        textureMatrix.identity();
    }
}
