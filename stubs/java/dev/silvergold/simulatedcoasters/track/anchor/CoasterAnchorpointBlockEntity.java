// Stand-in for Simulated Coasters' CoasterAnchorpointBlockEntity: a track anchor and the curves to its peer
// anchors (both anchors of a piece hold the same curve, running from the anchor that made it). Saved in the
// block entity's NBT and sent to the client.
package dev.silvergold.simulatedcoasters.track.anchor;

import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.foundation.utility.Couple;
import dev.silvergold.simulatedcoasters.track.CoasterPeerCurveHandleLengths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import standin.mods.StandInMods;

public class CoasterAnchorpointBlockEntity extends BlockEntity {
    private final Map<BlockPos, BezierConnection> peers = new LinkedHashMap<>();

    public CoasterAnchorpointBlockEntity(BlockPos pos, BlockState state) {
        super(StandInMods.TRACK_ANCHOR_ENTITY, pos, state);
    }

    /** The curves to the peer anchors, by peer position (read-only). */
    public Map<BlockPos, BezierConnection> getAnchorPeerCurvesView() {
        return Collections.unmodifiableMap(peers);
    }

    /** Where the rail passes through this anchor. */
    public Vec3 railPoint() {
        return Vec3.atCenterOf(getBlockPos());
    }

    /**
     * Joins this anchor to another with a curve. At an anchor that already has track the rail goes on through
     * it in the same direction; at a free one the handle lies along the line between them (two free anchors
     * make a straight piece), level with the world's up where it can be.
     */
    public BezierConnection connectTo(CoasterAnchorpointBlockEntity other) {
        Vec3 from = railPoint();
        Vec3 to = other.railPoint();
        Vec3 axis = to.subtract(from).normalize();
        Vec3 out = throughAxis(other.getBlockPos(), axis);
        Vec3 in = other.throughAxis(getBlockPos(), axis.reverse());
        BezierConnection curve = new BezierConnection(Couple.create(getBlockPos(), other.getBlockPos()),
                Couple.create(from, to), Couple.create(out, in), Couple.create(normal(out), normal(in)));
        put(other.getBlockPos(), curve);
        other.put(getBlockPos(), curve);
        return curve;
    }

    /** The way a new piece to that peer leaves this anchor: on from the track already here, else the given way. */
    private Vec3 throughAxis(BlockPos peer, Vec3 otherwise) {
        for (Map.Entry<BlockPos, BezierConnection> entry : peers.entrySet()) {
            if (entry.getKey().equals(peer)) continue;
            BezierConnection curve = entry.getValue();
            boolean first = curve.bePositions.getFirst().equals(getBlockPos());
            return (first ? curve.axes.getFirst() : curve.axes.getSecond()).reverse();
        }
        return otherwise;
    }

    private static Vec3 normal(Vec3 axis) {
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 normal = up.subtract(axis.scale(up.dot(axis)));
        if (normal.lengthSqr() < 1.0e-9) normal = new Vec3(1, 0, 0).subtract(axis.scale(axis.x));
        return normal.normalize();
    }

    /** Drops every curve of this anchor, here and at the peers. */
    public void disconnectAll() {
        for (BlockPos peer : new ArrayList<>(peers.keySet())) {
            if (level != null && level.getBlockEntity(peer) instanceof CoasterAnchorpointBlockEntity other) {
                other.remove(getBlockPos());
            }
            remove(peer);
        }
    }

    private void put(BlockPos peer, BezierConnection curve) {
        peers.put(peer.immutable(), curve);
        changed();
    }

    private void remove(BlockPos peer) {
        if (peers.remove(peer) != null) changed();
    }

    private void changed() {
        CoasterPeerCurveHandleLengths.bump();
        setChanged();
        if (level != null) level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        peers.forEach((peer, curve) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Peer", peer.asLong());
            entry.put("Curve", curve.write());
            list.add(entry);
        });
        tag.put("Peers", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        peers.clear();
        ListTag list = tag.getList("Peers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            peers.put(BlockPos.of(entry.getLong("Peer")), BezierConnection.read(entry.getCompound("Curve")));
        }
        CoasterPeerCurveHandleLengths.bump();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
