// Stand-in for Simulated Coasters' CoasterCartClientMembership: which client sub-levels are coaster carts,
// as the server last said.
package dev.silvergold.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class CoasterCartClientMembership {
    private static final Set<UUID> CARTS = new HashSet<>();

    private CoasterCartClientMembership() {
    }

    public static boolean isCart(SubLevel subLevel) {
        return subLevel instanceof ClientSubLevel && !subLevel.isRemoved() && CARTS.contains(subLevel.getUniqueId());
    }

    /** The server's carts, sent after each server tick. */
    public static void update(Set<UUID> carts) {
        CARTS.clear();
        CARTS.addAll(carts);
    }
}
