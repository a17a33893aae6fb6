/*
 * Handles right-clicks with the seat-aligner item: a click on a block whose registry path ends in
 * "seat" moves that seat's facing step forward, or back while sneaking, through SeatFacing.cycle
 * on the server. It then shows the new step in the action bar and plays a rotate sound. Non-seat
 * blocks return PASS so other handling can run.
 */
package dev.mito.coastersimmersion.content.seat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The seat-aligner tool: right-click a seat to step its orientation. */
public class SeatAlignerItem extends Item {

    public SeatAlignerItem(Properties properties) {
        // The stack size is forced to one, whatever the supplied properties say.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        if (!isSeat(level.getBlockState(pos))) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            Player player = context.getPlayer();
            // A click with no player attached counts as not sneaking, so it steps forward.
            int delta = player != null && player.isShiftKeyDown() ? -1 : 1;
            byte step = SeatFacing.cycle(server, pos, delta);

            if (player != null) {
                player.displayClientMessage(describe(step), true);
            }
            // Pitch rises 0.05 per step, so step 4 plays at 1.2, while automatic uses a fixed
            // lower 0.8.
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 0.7F,
                    step == SeatFacing.AUTOMATIC ? 0.8F : 1.0F + step * 0.05F);
            return InteractionResult.CONSUME;
        }
        // The client changes nothing and only reports SUCCESS, leaving the state change to the
        // server branch above.
        return InteractionResult.SUCCESS;
    }

    /** Treats every block whose registry path ends in "seat" as a seat. */
    private static boolean isSeat(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id.getPath().endsWith("seat");
    }

    private static Component describe(byte step) {
        if (step == SeatFacing.AUTOMATIC) {
            return Component.translatable("message.coasters_immersion.seat_facing.automatic");
        }
        // Multiplying before dividing keeps integer precision; with 16 steps, step 4 gives
        // 4*360/16 = 90 degrees.
        int degrees = step * 360 / SeatFacing.STEPS;
        if (degrees == 0) {
            return Component.translatable("message.coasters_immersion.seat_facing.forward");
        }
        if (degrees == 180) {
            return Component.translatable("message.coasters_immersion.seat_facing.backward");
        }
        return Component.translatable("message.coasters_immersion.seat_facing.degrees", degrees);
    }
}
