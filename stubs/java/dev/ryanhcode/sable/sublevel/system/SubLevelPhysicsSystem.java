// Stand-in for Sable's SubLevelPhysicsSystem: runs one level's physics once per server tick.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

public final class SubLevelPhysicsSystem {
    /** Seconds per server tick. */
    public static final double TIME_STEP = 0.05;

    private static final Map<ServerLevel, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();

    private final ServerLevel level;
    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    private SubLevelPhysicsSystem(ServerLevel level) {
        this.level = level;
    }

    public static SubLevelPhysicsSystem get(ServerLevel level) {
        return SYSTEMS.computeIfAbsent(level, SubLevelPhysicsSystem::new);
    }

    public PhysicsPipeline getPipeline() {
        return pipeline;
    }

    /** One tick: finishes pending removals, then moves every sub-level by its velocities. */
    public void tick() {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        container.processSubLevelRemovals();
        pipeline.step(container.getAllSubLevels(), TIME_STEP);
    }
}
