package dev.mito.coastersimmersion.client;

import dev.mito.coastersimmersion.network.BindDrivePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side selection of the position a drive block gets bound to; the choice is sent to the server. */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class DriveBinding {

    /**
     * Drive position awaiting a target. Null means no selection is in progress.
     */
    private static BlockPos pending;

    private DriveBinding() {}

    public static boolean selecting() {
        return pending != null;
    }

    public static void begin(BlockPos drive) {
        // Stored as an immutable copy so that a mutable position passed in cannot shift the
        // pending drive later.
        pending = drive.immutable();
        message("hud.coasters_immersion.drive.select");
    }

    public static void cancel() {
        if (pending != null) {
            pending = null;
            message("hud.coasters_immersion.drive.cancelled");
        }
    }

    /**
     * While selecting, the next block right-clicked is the target, or a right-click while sneaking cancels the
     * selection; either way the click goes no further.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event fires on both sides, but the selection state exists only on the client.
        if (!event.getLevel().isClientSide()) return;
        // The sneak check comes before complete() so that a sneaking click cancels instead of
        // binding.
        if (selecting() && event.getEntity().isShiftKeyDown()) {
            cancel();
            event.setCanceled(true);
        } else if (complete(event.getPos())) {
            event.setCanceled(true);
        }
    }

    /** Returns true if this click was consumed by the selection. */
    public static boolean complete(BlockPos target) {
        if (pending == null) return false;
        // Straight-line distance between the two positions. For example, (0,0,0) to (3,4,0) gives
        // 5.0.
        double distance = Math.sqrt(target.distSqr(pending));
        // A target that is too far keeps the selection open so another block can be picked. The
        // click is still consumed.
        if (distance > BindDrivePayload.MAX_DISTANCE) {
            message("hud.coasters_immersion.drive.too_far");
            return true;
        }
        PacketDistributor.sendToServer(new BindDrivePayload(pending, target));
        // Cleared after sending, so each selection sends exactly one bind request.
        pending = null;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.translatable("hud.coasters_immersion.drive.bound",
                    target.getX(), target.getY(), target.getZ()), true);
        }
        return true;
    }

    private static void message(String key) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.translatable(key), true);
        }
    }
}
