// Stand-in for Minecraft's Slot: one place of a container shown on a container screen, at (x, y) from the
// screen's top-left corner. The stand-in's container is a plain list of stacks.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final List<ItemStack> container;
    private final int slot;
    public final int x;
    public final int y;
    public int index;

    public Slot(List<ItemStack> container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return slot < container.size() ? container.get(slot) : ItemStack.EMPTY;
    }
}
