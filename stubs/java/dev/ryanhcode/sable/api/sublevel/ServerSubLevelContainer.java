// Stand-in for Sable's ServerSubLevelContainer: creates the server's sub-levels in free plots and removes
// them (with their plot's blocks). The sub-levels (plot, block box, pose, velocities) are saved with the
// world, as saved data "sable_sublevels", and come back when the level is loaded again.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.RigidBody;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final Map<LevelPlot.PlotPos, ServerSubLevel> byPlot = new LinkedHashMap<>();
    private final Set<LevelPlot.PlotPos> pendingRemovals = new LinkedHashSet<>();

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
        Storage storage = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Storage::new, (tag, registries) -> new Storage(tag), null), "sable_sublevels");
        storage.container = this;
        if (storage.saved != null) load(storage.saved);
        storage.saved = null;
    }

    @Override
    public List<ServerSubLevel> getAllSubLevels() {
        return new ArrayList<>(byPlot.values());
    }

    /** A new, empty sub-level in the first free plot, with an identity pose. */
    public ServerSubLevel createSubLevel() {
        int x = 0;
        while (byPlot.containsKey(new LevelPlot.PlotPos(x, 0))) x++;
        LevelPlot plot = new LevelPlot(x, 0);
        ServerSubLevel subLevel = new ServerSubLevel(level, UUID.randomUUID(), plot);
        byPlot.put(plot.plotPos, subLevel);
        return subLevel;
    }

    /** Queues the sub-level of the plot for removal; {@link #processSubLevelRemovals()} carries it out. */
    public void removeSubLevel(int plotX, int plotZ, SubLevelRemovalReason reason) {
        LevelPlot.PlotPos pos = new LevelPlot.PlotPos(plotX, plotZ);
        ServerSubLevel subLevel = byPlot.get(pos);
        if (subLevel == null) return;
        subLevel.markRemoved();
        pendingRemovals.add(pos);
    }

    /** Removes the queued sub-levels, and those marked removed, with every block of their plots. */
    public void processSubLevelRemovals() {
        byPlot.forEach((pos, subLevel) -> {
            if (subLevel.isRemoved()) pendingRemovals.add(pos);
        });
        if (pendingRemovals.isEmpty()) return;
        List<LevelPlot.PlotPos> removals = new ArrayList<>(pendingRemovals);
        pendingRemovals.clear();
        for (LevelPlot.PlotPos pos : removals) {
            ServerSubLevel subLevel = byPlot.remove(pos);
            if (subLevel == null) continue;
            subLevel.markRemoved();
            clearPlot(subLevel.getPlot());
        }
    }

    private void clearPlot(LevelPlot plot) {
        List<BlockPos> blocks = new ArrayList<>();
        for (LevelChunk chunk : new ArrayList<>(level.getChunkSource().loaded())) {
            int blockX = chunk.getPos().x() << 4;
            int blockZ = chunk.getPos().z() << 4;
            if (!plot.contains(new BlockPos(blockX, 0, blockZ))) continue;
            blocks.addAll(chunk.getBlockStates().keySet());
        }
        for (BlockPos pos : blocks) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        plot.setBounds(null);
    }

    // --- saving -------------------------------------------------------------------------------------

    /** The saved data that writes this container's sub-levels when the world is saved. */
    private static final class Storage extends SavedData {
        ServerSubLevelContainer container;
        CompoundTag saved;

        Storage() {
        }

        Storage(CompoundTag saved) {
            this.saved = saved;
        }

        /** Sub-levels move all the time: always written. */
        @Override
        public boolean isDirty() {
            return true;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            if (container != null) {
                for (ServerSubLevel subLevel : container.getAllSubLevels()) {
                    if (!subLevel.isRemoved()) list.add(container.write(subLevel));
                }
            }
            tag.put("SubLevels", list);
            return tag;
        }
    }

    private CompoundTag write(ServerSubLevel subLevel) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", subLevel.getUniqueId());
        tag.putInt("PlotX", subLevel.getPlot().plotPos.x);
        tag.putInt("PlotZ", subLevel.getPlot().plotPos.z);
        BoundingBox3i bounds = subLevel.getPlot().getBounds();
        if (bounds != null) {
            CompoundTag box = new CompoundTag();
            box.putInt("MinX", bounds.minX);
            box.putInt("MinY", bounds.minY);
            box.putInt("MinZ", bounds.minZ);
            box.putInt("MaxX", bounds.maxX);
            box.putInt("MaxY", bounds.maxY);
            box.putInt("MaxZ", bounds.maxZ);
            tag.put("Bounds", box);
        }
        Pose3d pose = subLevel.logicalPose();
        Quaterniond q = pose.orientation();
        tag.put("Position", vector(pose.position()));
        tag.put("Orientation", vector(new Vector3d(q.x, q.y, q.z)));
        tag.putDouble("OrientationW", q.w);
        tag.put("RotationPoint", vector(pose.rotationPoint()));
        tag.put("Scale", vector(pose.scale()));
        RigidBody body = SubLevelPhysicsSystem.get(level).getPipeline().body(subLevel);
        tag.put("LinearVelocity", vector(body.linearVelocity));
        tag.put("AngularVelocity", vector(body.angularVelocity));
        return tag;
    }

    private void load(CompoundTag saved) {
        ListTag list = saved.getList("SubLevels", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            LevelPlot plot = new LevelPlot(tag.getInt("PlotX"), tag.getInt("PlotZ"));
            if (tag.contains("Bounds")) {
                CompoundTag box = tag.getCompound("Bounds");
                plot.setBounds(new BoundingBox3i(box.getInt("MinX"), box.getInt("MinY"), box.getInt("MinZ"),
                        box.getInt("MaxX"), box.getInt("MaxY"), box.getInt("MaxZ")));
            }
            ServerSubLevel subLevel = new ServerSubLevel(level, tag.getUUID("Id"), plot);
            Pose3d pose = subLevel.logicalPose();
            pose.position().set(vector(tag.getCompound("Position")));
            Vector3d q = vector(tag.getCompound("Orientation"));
            pose.orientation().set(q.x, q.y, q.z, tag.getDouble("OrientationW"));
            pose.rotationPoint().set(vector(tag.getCompound("RotationPoint")));
            pose.scale().set(vector(tag.getCompound("Scale")));
            RigidBody body = SubLevelPhysicsSystem.get(level).getPipeline().body(subLevel);
            body.linearVelocity.set(vector(tag.getCompound("LinearVelocity")));
            body.angularVelocity.set(vector(tag.getCompound("AngularVelocity")));
            byPlot.put(plot.plotPos, subLevel);
        }
    }

    private static CompoundTag vector(Vector3d v) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("X", v.x);
        tag.putDouble("Y", v.y);
        tag.putDouble("Z", v.z);
        return tag;
    }

    private static Vector3d vector(CompoundTag tag) {
        return new Vector3d(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
    }
}
