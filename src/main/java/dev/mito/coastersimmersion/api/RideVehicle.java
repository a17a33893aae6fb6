/*
 * Answers riding questions two ways: rootVehicleOf and isRiding follow vanilla vehicle chains,
 * while isRidePassenger and isRideEntity defer to CoasterCart's per-tick coaster lookup.
 */
package dev.mito.coastersimmersion.api;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class RideVehicle {

    private RideVehicle() {
    }

    public static Optional<Entity> rootVehicleOf(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        Entity root = entity.getRootVehicle();
        // getRootVehicle returns the entity itself when it rides nothing, which is mapped to
        // empty.
        return root == entity ? Optional.empty() : Optional.of(root);
    }

    public static boolean isRiding(Entity entity) {
        return rootVehicleOf(entity).isPresent();
    }

    public static boolean isRidePassenger(Player player) {
        return CoasterCart.isRiding(player);
    }

    public static boolean isRideEntity(Entity entity) {
        return CoasterCart.isRiding(entity);
    }
}
