// Part of the stand-in host: what the integrated server tells its clients. After every server tick the
// client's copy of the world takes the server's changed blocks and block entity data, its entities and
// their vehicles, and the game time; messages and sounds go to the player they are meant for.
package standin.host;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Host calls reset and sendWorld on joining, then beforeServerTick and afterServerTick around each
 * server tick. afterServerTick pushes changed blocks and creates copies of new entities by
 * reflection. It then copies each entity's state, discards copies whose entity is gone, and pairs
 * vehicles only once every copy exists.
 */
public final class Sync {
    /** Pairs "viewer sees target" that the server already announced with StartTracking. */
    private static final Set<String> TRACKED = new HashSet<>();

    private Sync() {
    }

    static void reset() {
        TRACKED.clear();
    }

    private static boolean isLocal(ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID());
    }

    public static void message(ServerPlayer player, Component message, boolean actionBar) {
        if (isLocal(player)) {
            Minecraft.getInstance().player.displayClientMessage(message, actionBar);
        } else {
            Console.println("[to " + player.getName().getString() + (actionBar ? ", action bar] " : "] ") + message.getString());
        }
    }

    public static void playSound(ServerPlayer player, Vec3 at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (isLocal(player) && Minecraft.getInstance().level != null) {
            Minecraft.getInstance().level.playLocalSound(at.x, at.y, at.z, sound, source, volume, pitch, false);
        }
    }

    /** Sends every loaded block and block entity of the server's world to the client. */
    static void sendWorld(ServerLevel server, ClientLevel client) {
        for (LevelChunk chunk : server.getChunkSource().loaded()) {
            for (BlockPos pos : List.copyOf(chunk.getBlockStates().keySet())) sendBlock(server, client, pos);
        }
        server.takeChangedBlocks();
    }

    private static void sendBlock(ServerLevel server, ClientLevel client, BlockPos pos) {
        client.setBlock(pos, server.getBlockState(pos), 0);
        BlockEntity blockEntity = server.getBlockEntity(pos);
        Packet<ClientGamePacketListener> packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
        if (packet != null) packet.handle(Minecraft.getInstance().getConnection());
    }

    /** Brings the client's world up to date with the server's after a server tick. */
    static void afterServerTick(ServerLevel server, ClientLevel client) {
        for (BlockPos pos : server.takeChangedBlocks()) sendBlock(server, client, pos);
        client.setGameTime(server.getGameTime());

        Set<UUID> present = new HashSet<>();
        for (Entity entity : server.getAllEntities()) {
            present.add(entity.getUUID());
            Entity copy = client.getEntity(entity.getUUID());
            if (copy == null) copy = addCopy(client, entity);
            if (copy != null) copyState(entity, copy);
            announce(server, entity);
        }
        for (Entity copy : client.getAllEntities()) {
            if (!present.contains(copy.getUUID())) copy.discard();
        }
        for (Entity entity : server.getAllEntities()) {
            Entity copy = client.getEntity(entity.getUUID());
            if (copy == null) continue;
            Entity vehicle = entity.getVehicle() == null ? null : client.getEntity(entity.getVehicle().getUUID());
            if (copy.getVehicle() != vehicle) {
                if (vehicle == null) copy.stopRiding();
                else copy.startRiding(vehicle);
            }
        }
    }

    /** The client-side player's own choices (where it looks, sneaking) go to the server. */
    static void beforeServerTick(ServerPlayer server, Entity client) {
        // Only rotation and sneaking travel from client to server; position never does, so
        // copyState puts the server's position on the local player every tick. In Minecraft the
        // client sends its own movement to the server instead.
        server.setYRot(client.getYRot());
        server.setXRot(client.getXRot());
        server.setShiftKeyDown(client.isShiftKeyDown());
    }

    private static Entity addCopy(ClientLevel client, Entity entity) {
        Entity copy;
        if (entity instanceof ServerPlayer player) {
            copy = new RemotePlayer(client, player.getName().getString(), player.getUUID());
        } else {
            try {
                Constructor<? extends Entity> made = entity.getClass().getConstructor(Level.class);
                copy = made.newInstance(client);
            } catch (ReflectiveOperationException error) {
                return null;
            }
            copy.setUUID(entity.getUUID());
        }
        copy.setPos(entity.position());
        copy.tick();
        client.addFreshEntity(copy);
        return copy;
    }

    private static void copyState(Entity from, Entity to) {
        to.xo = to.getX();
        to.yo = to.getY();
        to.zo = to.getZ();
        to.setPos(from.position());
        to.tickCount = from.tickCount;
        boolean local = to == Minecraft.getInstance().player;
        to.yRotO = to.getYRot();
        to.xRotO = to.getXRot();
        if (!local) {
            to.setYRot(from.getYRot());
            to.setXRot(from.getXRot());
            to.setShiftKeyDown(from.isShiftKeyDown());
        } else if (from instanceof ServerPlayer player) {
            Minecraft.getInstance().player.setMainHandItem(player.getMainHandItem());
        }
        if (from instanceof LivingEntity living && to instanceof LivingEntity copy) {
            copy.yBodyRotO = copy.yBodyRot;
            copy.yHeadRotO = copy.yHeadRot;
            copy.yBodyRot = living.yBodyRot;
            copy.yHeadRot = living.yHeadRot;
        }
    }

    /** Posts StartTracking the first time a player sees an entity. */
    private static void announce(ServerLevel server, Entity target) {
        for (ServerPlayer viewer : Tracking.playersTracking(target)) {
            // A pair is announced only once until the next join resets it, and StopTracking is
            // never posted; NeoForge posts StartTracking again whenever a player starts tracking
            // an entity anew.
            if (TRACKED.add(viewer.getUUID() + ">" + target.getUUID())) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, target));
            }
        }
    }
}
