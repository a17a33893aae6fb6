// Stand-in for Minecraft's RenderTarget: a framebuffer with a size. There is no GPU, so it is a name
// (from the stand-in GlStateManager) and a width and height.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;

public class RenderTarget {
    /** Minecraft's window starts at 854 x 480. */
    public int width = 854;
    public int height = 480;
    private final int frameBufferId = GlStateManager.glGenFramebuffers();

    public RenderTarget() {
    }

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Bad render target size " + width + "x" + height);
        this.width = width;
        this.height = height;
    }

    public void bindWrite() {
        GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, frameBufferId);
    }
}
