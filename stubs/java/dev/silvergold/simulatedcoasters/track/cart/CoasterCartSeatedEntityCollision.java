// Stand-in for Simulated Coasters' CoasterCartSeatedEntityCollision: finds the cart an entity is seated in.
package dev.silvergold.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientMembership;
import net.minecraft.world.entity.Entity;

public final class CoasterCartSeatedEntityCollision {
    private CoasterCartSeatedEntityCollision() {
    }

    /**
     * Walks up the entity's vehicles and returns the cart (server or client sub-level, by the entity's
     * side) whose plot holds one of them, or null when the entity does not ride a cart.
     */
    public static SubLevel hostCartFromVehicleChain(Entity entity) {
        for (Entity vehicle = entity.getVehicle(); vehicle != null; vehicle = vehicle.getVehicle()) {
            SubLevelContainer container = SubLevelContainer.getContainer(vehicle.level());
            SubLevel subLevel = container == null ? null : container.getSubLevelAt(vehicle.blockPosition());
            if (subLevel == null || subLevel.isRemoved()) continue;
            boolean cart = subLevel instanceof ClientSubLevel
                    ? CoasterCartClientMembership.isCart(subLevel)
                    : CoasterCarts.isCart(subLevel);
            if (cart) return subLevel;
        }
        return null;
    }
}
