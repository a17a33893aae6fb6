// Stand-in for Sable's RigidBodyHandle: reads and changes the velocities of a server sub-level's body.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.RigidBody;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class RigidBodyHandle {
    private final ServerSubLevel subLevel;
    private final RigidBody body;

    private RigidBodyHandle(ServerSubLevel subLevel, RigidBody body) {
        this.subLevel = subLevel;
        this.body = body;
    }

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        if (subLevel == null) return null;
        return new RigidBodyHandle(subLevel, SubLevelPhysicsSystem.get(subLevel.getLevel()).getPipeline().body(subLevel));
    }

    public boolean isValid() {
        return !subLevel.isRemoved();
    }

    /** Blocks per second, world space. */
    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(body.linearVelocity);
    }

    /** Radians per second about a world axis. */
    public Vector3d getAngularVelocity(Vector3d dest) {
        return dest.set(body.angularVelocity);
    }

    /** Adds to both velocities and wakes the body. */
    public void addLinearAndAngularVelocity(Vector3dc linear, Vector3dc angular) {
        if (!isValid()) return;
        body.linearVelocity.add(linear);
        body.angularVelocity.add(angular);
        body.wakeUp();
    }
}
