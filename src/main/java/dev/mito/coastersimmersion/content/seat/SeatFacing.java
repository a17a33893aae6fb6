package dev.mito.coastersimmersion.content.seat;

import dev.mito.coastersimmersion.network.SeatFacingPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shared store of player-chosen seat orientations.
 *
 * <p>Persisted in the level's saved data and synced to all clients. Blocks are never
 * modified — the facing lives only in our saved data, keyed by seat position.
 */
public final class SeatFacing {

    /** Rotation steps around the full circle (8 = 45° per step). */
    public static final int STEPS = 8;

    /** The sentinel for "no player override" — the seat faces like the train. */
    public static final byte AUTOMATIC = -1;

    private static final String DATA_NAME = "coasters_immersion_seat_facings";

    /** Client-side mirror of the saved overrides, fed by {@link SeatFacingPayload}. */
    private static final Map<BlockPos, Byte> CLIENT = new ConcurrentHashMap<>();

    private SeatFacing() {}

    public static byte client(BlockPos seat) {
        Byte step = CLIENT.get(seat);
        return step == null ? AUTOMATIC : step;
    }

    public static void clientAccept(BlockPos seat, byte step) {
        if (step == AUTOMATIC) {
            CLIENT.remove(seat);
        } else {
            CLIENT.put(seat, step);
        }
    }

    public static void clientClear() {
        CLIENT.clear();
    }

    /** Moves a seat by {@code delta} steps, persists it and syncs it to everyone. */
    public static byte cycle(ServerLevel level, BlockPos seat, int delta) {
        Storage storage = storage(level);
        byte current = storage.facings.getOrDefault(seat, AUTOMATIC);
        int slot = current == AUTOMATIC ? STEPS : current;
        slot = Math.floorMod(slot + delta, STEPS + 1);
        byte next = slot == STEPS ? AUTOMATIC : (byte) slot;

        if (next == AUTOMATIC) {
            storage.facings.remove(seat);
        } else {
            storage.facings.put(seat, next);
        }
        storage.setDirty();
        PacketDistributor.sendToAllPlayers(new SeatFacingPayload(seat, next));
        return next;
    }

    private static Storage storage(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(Storage.FACTORY, DATA_NAME);
    }

    /** Brings a joining player up to date with every override in that dimension. */
    @EventBusSubscriber(modid = "coasters_immersion")
    public static final class Sync {
        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) {
                return;
            }
            Storage storage = storage(player.serverLevel());
            storage.facings.forEach((pos, step) ->
                    PacketDistributor.sendToPlayer(player, new SeatFacingPayload(pos, step)));
        }
    }

    public static final class Storage extends SavedData {

        private static final Factory<Storage> FACTORY =
                new Factory<>(Storage::new, Storage::load, null);

        private final Map<BlockPos, Byte> facings = new HashMap<>();

        private static Storage load(CompoundTag tag, HolderLookup.Provider registries) {
            Storage storage = new Storage();
            ListTag list = tag.getList("Seats", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                storage.facings.put(BlockPos.of(entry.getLong("Pos")), entry.getByte("Step"));
            }
            return storage;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            facings.forEach((pos, step) -> {
                CompoundTag entry = new CompoundTag();
                entry.putLong("Pos", pos.asLong());
                entry.putByte("Step", step);
                list.add(entry);
            });
            tag.put("Seats", list);
            return tag;
        }
    }
}
