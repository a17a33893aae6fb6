// Stand-in for Minecraft's MouseHandler: where the pointer is. The host's mouse commands move it; positions
// are in GUI-scaled pixels (the stand-in host's contract), not window pixels as in the real game.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public MouseHandler() {
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
