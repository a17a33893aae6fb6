// Part of the Simulated Coasters stand-in: the coaster carts of each server level. A cart is a sub-level
// whose plot holds a seat block; it is placed on the nearest track and kept there by CoasterTrackFollower.
// The carts are saved with the world (saved data "simulatedcoasters_carts"), their sub-levels by Sable.
package dev.silvergold.simulatedcoasters.track.cart;

import com.simibubi.create.content.trains.track.BezierConnection;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.CoasterBezierBoundsCache;
import dev.silvergold.simulatedcoasters.track.CoasterBezierParallelFrame;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public final class CoasterCarts {
    private static final Map<ServerLevel, Map<UUID, Cart>> CARTS = new WeakHashMap<>();

    private CoasterCarts() {
    }

    /** One cart: its sub-level, the seat block in its plot and the way its front faces. */
    public static final class Cart {
        private final ServerSubLevel subLevel;
        private final BlockPos seat;
        final Vector3d forward = new Vector3d();

        private Cart(ServerSubLevel subLevel, BlockPos seat) {
            this.subLevel = subLevel;
            this.seat = seat;
        }

        public ServerSubLevel subLevel() {
            return subLevel;
        }

        /** The seat block, in plot space. */
        public BlockPos seat() {
            return seat;
        }
    }

    /** The level's carts (read from the saved world the first time), without those whose sub-level went. */
    private static Map<UUID, Cart> carts(ServerLevel level) {
        Map<UUID, Cart> carts = CARTS.computeIfAbsent(level, CoasterCarts::load);
        carts.values().removeIf(cart -> cart.subLevel.isRemoved());
        return carts;
    }

    public static List<Cart> all(ServerLevel level) {
        return new ArrayList<>(carts(level).values());
    }

    public static Set<UUID> ids(ServerLevel level) {
        return Set.copyOf(carts(level).keySet());
    }

    public static boolean isCart(SubLevel subLevel) {
        return subLevel.getLevel() instanceof ServerLevel level && !subLevel.isRemoved()
                && carts(level).containsKey(subLevel.getUniqueId());
    }

    /**
     * Puts a new cart, at rest, on the track point nearest to {@code near}: a sub-level holding one seat
     * block, riding {@link CoasterBezierBoundsCache#RIDE_HEIGHT} above the rail and facing along it.
     */
    public static Cart place(ServerLevel level, Vec3 near, BlockState seatState) {
        CoasterTrackFollower.TrackPoint rail = null;
        for (BezierConnection curve : CoasterTrackFollower.curves(level)) {
            CoasterTrackFollower.TrackPoint point = CoasterTrackFollower.nearest(curve,
                    CoasterBezierParallelFrame.frameFor(curve), near, 0.0);
            if (rail == null || point.distanceSqr() < rail.distanceSqr()) rail = point;
        }
        if (rail == null) throw new IllegalStateException("there is no track to put a cart on");

        Vec3 centre = rail.point().add(rail.normal().scale(CoasterBezierBoundsCache.RIDE_HEIGHT));
        ServerSubLevel subLevel = SubLevelContainer.getContainer(level).createSubLevel();
        BlockPos seat = subLevel.getPlot().center(BlockPos.containing(centre).getY());
        level.setBlock(seat, seatState, Block.UPDATE_ALL);
        subLevel.getPlot().setBounds(new BoundingBox3i(seat.getX(), seat.getY(), seat.getZ(),
                seat.getX() + 1, seat.getY() + 1, seat.getZ() + 1));

        Cart cart = new Cart(subLevel, seat);
        cart.forward.set(rail.tangent().x, rail.tangent().y, rail.tangent().z);
        Pose3d pose = subLevel.logicalPose();
        pose.rotationPoint().set(seat.getX() + 0.5, seat.getY() + 0.5, seat.getZ() + 0.5);
        pose.position().set(centre.x, centre.y, centre.z);
        pose.orientation().set(CoasterTrackFollower.orientation(cart.forward, rail.normal()));
        carts(level).put(subLevel.getUniqueId(), cart);
        return cart;
    }

    // --- saving -------------------------------------------------------------------------------------

    private static final class Storage extends SavedData {
        Map<UUID, Cart> carts;
        CompoundTag saved;

        Storage(CompoundTag saved) {
            this.saved = saved;
        }

        /** Carts turn as they ride: always written. */
        @Override
        public boolean isDirty() {
            return true;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Cart cart : carts.values()) {
                if (cart.subLevel.isRemoved()) continue;
                CompoundTag entry = new CompoundTag();
                entry.putUUID("SubLevel", cart.subLevel.getUniqueId());
                entry.putLong("Seat", cart.seat.asLong());
                entry.putDouble("ForwardX", cart.forward.x);
                entry.putDouble("ForwardY", cart.forward.y);
                entry.putDouble("ForwardZ", cart.forward.z);
                list.add(entry);
            }
            tag.put("Carts", list);
            return tag;
        }
    }

    private static Map<UUID, Cart> load(ServerLevel level) {
        Map<UUID, Cart> carts = new LinkedHashMap<>();
        Storage storage = level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                () -> new Storage(null), (tag, registries) -> new Storage(tag), null), "simulatedcoasters_carts");
        storage.carts = carts;
        if (storage.saved == null) return carts;
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        ListTag list = storage.saved.getList("Carts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            UUID id = entry.getUUID("SubLevel");
            for (ServerSubLevel subLevel : container.getAllSubLevels()) {
                if (!subLevel.getUniqueId().equals(id)) continue;
                Cart cart = new Cart(subLevel, BlockPos.of(entry.getLong("Seat")));
                cart.forward.set(entry.getDouble("ForwardX"), entry.getDouble("ForwardY"), entry.getDouble("ForwardZ"));
                carts.put(id, cart);
            }
        }
        storage.saved = null;
        return carts;
    }
}
