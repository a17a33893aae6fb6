package dev.mito.coastersimmersion.compat;

import java.lang.reflect.Method;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

/**
 * Optional integration with Create Coaster Seats. Its types are looked up by
 * reflection only when the mod is loaded, so no Coaster Seats type is touched
 * at class-load time.
 */
public final class CreateCoasterSeatsCompat {

    private static final String MOD_ID = "createcoasterseats";
    private static final String SEAT_BLOCK =
        "net.villagerzock.createcoasterseats.block.SecurableSeatBlock";
    private static final String SEAT_ENTITY =
        "net.villagerzock.createcoasterseats.block.entity.SecurableSeatBlockEntity";

    private static Class<?> seatBlockClass;
    private static Class<?> seatEntityClass;
    private static Method hangerDown;
    private static boolean resolved;

    private CreateCoasterSeatsCompat() {
    }

    /**
     * True when Coaster Seats is installed and the player is riding one of its
     * seats with the hanger bar closed (the restrained state).
     */
    public static boolean restraintClosed(AbstractClientPlayer player, float partialTick) {
        if (!ModList.get().isLoaded(MOD_ID) || !resolve()) {
            return false;
        }

        Entity vehicle = player.getVehicle();
        if (vehicle == null) {
            return false;
        }

        try {
            // The seat block is looked up at the vehicle's block position.
            Level level = vehicle.level();
            BlockPos pos = vehicle.blockPosition();
            Object block = level.getBlockState(pos).getBlock();
            if (!seatBlockClass.isInstance(block)) {
                return false;
            }

            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!seatEntityClass.isInstance(blockEntity)) {
                return false;
            }

            return (boolean) hangerDown.invoke(blockEntity, partialTick);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Resolves the Coaster Seats seat block, block entity and hanger getter once,
     * caching them. Returns false if any reflective lookup fails, in which case
     * the integration disables itself silently.
     */
    private static boolean resolve() {
        if (resolved) {
            return seatBlockClass != null && seatEntityClass != null && hangerDown != null;
        }
        resolved = true;

        try {
            ClassLoader loader = CreateCoasterSeatsCompat.class.getClassLoader();
            seatBlockClass = Class.forName(SEAT_BLOCK, false, loader);
            seatEntityClass = Class.forName(SEAT_ENTITY, false, loader);
            hangerDown = seatEntityClass.getMethod("isHangerDown", float.class);
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            seatBlockClass = null;
            seatEntityClass = null;
            hangerDown = null;
            return false;
        }
    }
}
