// Stand-in for Minecraft's creative inventory: one creative tab's items in a grid of 9 columns and 5 rows
// that the wheel scrolls by rows. Clicking an item puts a copy of it in the player's hand (in the game it
// goes on the cursor, then into the hotbar, and the server is told; here both sides get it at once).
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import standin.host.Host;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/container/creative_inventory/tab_items.png");

    public CreativeModeInventoryScreen(Player player, CreativeModeTab tab) {
        super(new ItemPickerMenu(tab.getDisplayItems()), player, tab.getDisplayName());
        this.imageWidth = 195;
        this.imageHeight = 136;
    }

    /** Declared here, as in the game, so that mixins can target the creative screen's own render. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(BACKGROUND, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot == null || slot.getItem().isEmpty()) return;
        player.setMainHandItem(slot.getItem().copy());
        if (Host.localServerPlayer() != null) Host.localServerPlayer().setMainHandItem(slot.getItem().copy());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        menu.scrollTo(menu.firstRow - (int) Math.signum(scrollY));
        return true;
    }

    /** The tab's items and the 45 slots showing five rows of them from the scrolled-to row. */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        private static final int COLUMNS = 9;
        private static final int ROWS = 5;

        public final List<ItemStack> items;
        private final List<ItemStack> shown = new ArrayList<>();
        private int firstRow;

        public ItemPickerMenu(List<ItemStack> items) {
            this.items = items;
            for (int row = 0; row < ROWS; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    shown.add(ItemStack.EMPTY);
                    addSlot(new Slot(shown, row * COLUMNS + column, 9 + column * 18, 18 + row * 18));
                }
            }
            scrollTo(0);
        }

        /** Shows the rows from the given one, kept between the first row and the last full screen. */
        public void scrollTo(int row) {
            int rows = (items.size() + COLUMNS - 1) / COLUMNS;
            firstRow = Math.max(0, Math.min(row, rows - ROWS));
            for (int i = 0; i < shown.size(); i++) {
                int index = firstRow * COLUMNS + i;
                shown.set(i, index < items.size() ? items.get(index) : ItemStack.EMPTY);
            }
        }

        public int firstRow() {
            return firstRow;
        }
    }
}
