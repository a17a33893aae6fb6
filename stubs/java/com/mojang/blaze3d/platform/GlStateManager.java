// Stand-in for Minecraft's GlStateManager: the cached OpenGL state. There is no GPU; like Minecraft's
// cache it skips calls that change nothing, and each real change is written to the frame record.
package com.mojang.blaze3d.platform;

import standin.host.FrameLog;

public final class GlStateManager {
    private static boolean blend;
    private static boolean depthTest;
    private static int blendSrcRgb = GlConst.GL_ONE;
    private static int blendDstRgb = GlConst.GL_ZERO;
    private static int blendSrcAlpha = GlConst.GL_ONE;
    private static int blendDstAlpha = GlConst.GL_ZERO;
    private static int boundFramebuffer;
    private static int nextFramebuffer = 1;

    private GlStateManager() {
    }

    public static void _enableBlend() {
        if (!blend) {
            blend = true;
            FrameLog.gl("blend on");
        }
    }

    public static void _disableBlend() {
        if (blend) {
            blend = false;
            FrameLog.gl("blend off");
        }
    }

    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (srcRgb != blendSrcRgb || dstRgb != blendDstRgb || srcAlpha != blendSrcAlpha || dstAlpha != blendDstAlpha) {
            blendSrcRgb = srcRgb;
            blendDstRgb = dstRgb;
            blendSrcAlpha = srcAlpha;
            blendDstAlpha = dstAlpha;
            FrameLog.gl("blend func " + srcRgb + "," + dstRgb + "," + srcAlpha + "," + dstAlpha);
        }
    }

    public static void _enableDepthTest() {
        if (!depthTest) {
            depthTest = true;
            FrameLog.gl("depth test on");
        }
    }

    public static void _disableDepthTest() {
        if (depthTest) {
            depthTest = false;
            FrameLog.gl("depth test off");
        }
    }

    /** A new framebuffer name, as glGenFramebuffers hands out. */
    public static int glGenFramebuffers() {
        return nextFramebuffer++;
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        // Minecraft's GlStateManager passes any target through to OpenGL, such as
        // GL_READ_FRAMEBUFFER. This stub throws for every target except GL_FRAMEBUFFER.
        if (target != GlConst.GL_FRAMEBUFFER) throw new IllegalArgumentException("Unsupported framebuffer target " + target);
        if (framebuffer != boundFramebuffer) {
            boundFramebuffer = framebuffer;
            FrameLog.gl("bind framebuffer " + framebuffer);
        }
    }

    public static int getBoundFramebuffer() {
        return boundFramebuffer;
    }
}
