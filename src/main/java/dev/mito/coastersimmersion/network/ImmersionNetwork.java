/*
 * Registers this mod's network payloads and carries passenger poses between client and server.
 * Server-side state is two concurrent maps keyed by player UUID: the active pose and the game time
 * of the last accepted change. A request from the client is handled on the main thread, where it
 * passes the config checks, updates both maps, posts a pose-change event and is broadcast. A
 * viewer who starts tracking a posed player is sent the stored pose, and logging out clears both
 * maps and broadcasts an empty pose.
 */
package dev.mito.coastersimmersion.network;

import dev.mito.coastersimmersion.api.event.ImmersionEvents;
import dev.mito.coastersimmersion.client.ClientPoseHandler;
import dev.mito.coastersimmersion.config.ImmersionServerConfig;
import dev.mito.coastersimmersion.content.seat.SeatFacing;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Pose networking. A pose is an optional resource location id; an empty id clears the pose.
 *
 * Client to server, SetPosePayload: a player requests a pose. The server checks its config
 * (emotes allowed, selfie allowed, cooldown) before recording the pose and broadcasting it.
 *
 * Server to client, SyncPosePayload: the active pose of one player, sent to that player and
 * everyone tracking them, and resent to a viewer when it starts tracking a player with a pose.
 * The channel is optional; without it the client applies its own pose locally.
 */
@EventBusSubscriber(modid = "coasters_immersion")
public final class ImmersionNetwork {
    /**
     * Holds only set poses; clearing removes the entry, so a tracking viewer is sent nothing for a
     * player with no pose.
     */
    private static final Map<UUID, ResourceLocation> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Game tick of each player's last accepted change; requests that fail any check before the put
     * leave it untouched, so a rejected request does not restart the cooldown.
     */
    private static final Map<UUID, Long> LAST_CHANGE = new ConcurrentHashMap<>();

    private ImmersionNetwork() {
    }

    @EventBusSubscriber(modid = "coasters_immersion", bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
            // Marking the version "1" registrar optional lets a peer without these channels still
            // connect, which is why sendPose checks hasChannel.
            PayloadRegistrar registrar = event.registrar("1").optional();
            registrar.playToServer(SetPosePayload.TYPE, SetPosePayload.STREAM_CODEC, ImmersionNetwork::handleSetPose);
            registrar.playToClient(SyncPosePayload.TYPE, SyncPosePayload.STREAM_CODEC, ImmersionNetwork::handleSyncPose);
            registrar.playToServer(ConfigureDrivePayload.TYPE, ConfigureDrivePayload.CODEC, ConfigureDrivePayload::handle);
            registrar.playToServer(BindDrivePayload.TYPE, BindDrivePayload.CODEC, BindDrivePayload::handle);
            registrar.playToServer(ConfigureSpinPayload.TYPE, ConfigureSpinPayload.CODEC, ConfigureSpinPayload::handle);
            registrar.playToServer(ToggleSpinPayload.TYPE, ToggleSpinPayload.CODEC, ToggleSpinPayload::handle);
            // Seat facing is applied through enqueueWork so the update runs on the main thread
            // rather than the network thread.
            registrar.playToClient(SeatFacingPayload.TYPE, SeatFacingPayload.CODEC, (payload, context) ->
                    context.enqueueWork(() -> SeatFacing.clientAccept(payload.seat(), payload.step())));
        }
    }

    // Requests a pose from the server; if the server has no channel for it, the pose is applied
    // locally only. Any failure is ignored.
    public static void sendPose(ResourceLocation poseId) {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            ClientPacketListener connection = minecraft.getConnection();
            if (connection == null || minecraft.player == null) {
                return;
            }

            // Without the server channel, the pose is built as a sync for the local player's own
            // UUID and applied directly, so no other client sees it.
            if (connection.hasChannel(SetPosePayload.TYPE)) {
                PacketDistributor.sendToServer(new SetPosePayload(Optional.ofNullable(poseId)));
            } else {
                ClientPoseHandler.apply(new SyncPosePayload(minecraft.player.getUUID(), Optional.ofNullable(poseId)));
            }
        } catch (Throwable ignored) {
        }
    }

    private static void handleSyncPose(SyncPosePayload payload, IPayloadContext context) {
        // ClientPoseHandler is client code, so a dispatch on any other dist stops here before it
        // is touched.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        context.enqueueWork(() -> ClientPoseHandler.apply(payload));
    }

    private static void handleSetPose(SetPosePayload payload, IPayloadContext context) {
        // Running the checks, map updates and broadcast as one enqueued task keeps them on the
        // main thread and in order.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (!ImmersionServerConfig.emotesAllowed()) {
                return;
            }

            ResourceLocation poseId = payload.poseId().orElse(null);
            // Only the path is compared, so a "selfie" id in any namespace is refused; a clearing
            // request (null) always passes this check.
            if (poseId != null && !ImmersionServerConfig.selfieAllowed() && poseId.getPath().equals("selfie")) {
                return;
            }

            long now = player.level().getGameTime();
            Long last = LAST_CHANGE.get(player.getUUID());
            // With a cooldown of 20 ticks and a last change at tick 100, a request at tick 115
            // gives 15 < 20 and is dropped, while one at tick 120 is accepted; clearing counts as
            // a change too.
            if (last != null && now - last < ImmersionServerConfig.emoteCooldownTicks()) {
                return;
            }
            LAST_CHANGE.put(player.getUUID(), now);

            if (poseId == null) {
                ACTIVE.remove(player.getUUID());
            } else {
                ACTIVE.put(player.getUUID(), poseId);
            }

            // The event is posted before the broadcast, and a null id means the pose was cleared.
            NeoForge.EVENT_BUS.post(new ImmersionEvents.PassengerPoseChanged(player, poseId));
            broadcast(player, poseId);
        });
    }

    private static void broadcast(ServerPlayer player, ResourceLocation poseId) {
        // Sending to the player as well means their client shows the pose the server accepted.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SyncPosePayload(player.getUUID(), Optional.ofNullable(poseId)));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer)) {
            return;
        }

        if (!(event.getTarget() instanceof ServerPlayer tracked)) {
            return;
        }

        ResourceLocation poseId = ACTIVE.get(tracked.getUUID());
        if (poseId == null) {
            return;
        }

        // Optional.of is used because a null pose has already returned above.
        PacketDistributor.sendToPlayer(viewer, new SyncPosePayload(tracked.getUUID(), Optional.of(poseId)));
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Removing both entries resets the cooldown on rejoin and stops the maps from keeping
        // departed players.
        ACTIVE.remove(id);
        LAST_CHANGE.remove(id);
        // The empty pose tells clients still tracking this player to drop it.
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SyncPosePayload(id, Optional.empty()));
        }
    }
}
