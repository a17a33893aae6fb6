// Stand-in for Minecraft's ClickType: how a container slot was clicked.
package net.minecraft.world.inventory;

public enum ClickType {
    /** A plain click: pick up or put down. */
    PICKUP
}
