package dev.mito.coastersimmersion.mixin;

import dev.mito.coastersimmersion.registry.ImmersionBlocks;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Draws titled section banners over tab spacer slots in the creative inventory.
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeTabSectionsMixin extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {

    @Unique
    private static final int SLOT = 18;

    @Unique
    private static final int BANNER_WIDTH = 9 * SLOT;

    @Unique
    private static final int TITLE_COLOR = 0xFFFFFFFF;

    @Unique
    private static final float SCROLL_SPEED = 22f; // title pixels per second
    @Unique
    private static final float SCROLL_PAUSE = 1.4f; // seconds idle at either end of the travel

    private CreativeTabSectionsMixin() {
        super(null, null, null); // never executed; only there to satisfy the compiler
    }

    // Spacers are decoration, so clicks on them do nothing.
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void immersion$blockSpacerClicks(Slot slot, int slotId, int button, ClickType type, CallbackInfo ci) {
        if (slot != null && slot.getItem().is(ImmersionBlocks.TAB_SPACER.get()))
            ci.cancel();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void immersion$drawSections(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        for (Slot slot : menu.slots) {
            ItemStack stack = slot.getItem();
            if (!stack.is(ImmersionBlocks.TAB_SPACER.get()))
                continue;
            // the title is stored as CUSTOM_NAME; spacers without one draw nothing
            Component title = stack.get(DataComponents.CUSTOM_NAME);
            if (title == null)
                continue;

            int x = this.leftPos + slot.x - 1; // cover the 1px slot border too
            int y = this.topPos + slot.y - 1;

            immersion$drawBanner(graphics, x, y);
            immersion$drawTitle(graphics, title, x + 4, y + 5, BANNER_WIDTH - 8);
        }
    }

    @Unique
    private void immersion$drawBanner(GuiGraphics graphics, int x, int y) {
        int right = x + BANNER_WIDTH;
        int centre = y + SLOT / 2; // centre seam

        graphics.fillGradient(x, y, right, centre, 0xFF26345A, 0xFF4A4E7A);
        graphics.fillGradient(x, centre, right, y + SLOT, 0xFF4A4E7A, 0xFF805C76);

        for (int i = 1; i < BANNER_WIDTH; i += 13) {
            int sx = x + i + (i % 7); // deterministic scatter
            int sy = y + 2 + (i % 5);
            if (sx < right - 1)
                graphics.fill(sx, sy, sx + 1, sy + 1, 0x66FFFFFF);
        }

        graphics.fill(x, y, right, y + 1, 0x40FFFFFF); // top highlight
        graphics.fill(x, y + SLOT - 1, right, y + SLOT, 0x60000000); // bottom shadow
    }

    // Left-aligned; when a banner is too narrow the title scrolls back and forth.
    @Unique
    private void immersion$drawTitle(GuiGraphics graphics, Component title, int x, int y, int width) {
        int textWidth = this.font.width(title);
        if (textWidth <= width) {
            graphics.drawString(this.font, title, x, y, TITLE_COLOR, true);
            return;
        }
        // Ping-pong in real time, so the dwell at each end doesn't shrink on long titles.
        int overflow = textWidth - width;
        float travel = overflow / SCROLL_SPEED;
        float cycle = (travel + SCROLL_PAUSE) * 2f;
        float time = (System.currentTimeMillis() % (long) (cycle * 1000f)) / 1000f;

        float offset;
        if (time < SCROLL_PAUSE)
            offset = 0f;
        else if (time < SCROLL_PAUSE + travel)
            offset = (time - SCROLL_PAUSE) * SCROLL_SPEED;
        else if (time < SCROLL_PAUSE * 2 + travel)
            offset = overflow;
        else
            offset = overflow - (time - SCROLL_PAUSE * 2 - travel) * SCROLL_SPEED;

        graphics.enableScissor(x, y - 2, x + width, y + 10);
        graphics.drawString(this.font, title, x - (int) offset, y, TITLE_COLOR, true);
        graphics.disableScissor();
    }
}
