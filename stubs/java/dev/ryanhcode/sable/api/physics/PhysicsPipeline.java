// Stand-in for Sable's PhysicsPipeline: the bodies of one level's sub-levels and the constraints between
// them. Each step integrates velocities into poses (no gravity, no collisions); a rotary constraint keeps
// body B's anchor on body A's and lets B turn relative to A only about the hinge axis.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.physics.constraint.RotaryConstraintConfiguration;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.RigidBody;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class PhysicsPipeline {
    private final Map<ServerSubLevel, RigidBody> bodies = new LinkedHashMap<>();
    private final List<Hinge> constraints = new ArrayList<>();

    /** A rotary constraint and B's spin about the hinge relative to A, carried from step to step. */
    private static final class Hinge {
        final PhysicsConstraintHandle handle;
        Vector3d lastAxis;
        double spin;

        Hinge(PhysicsConstraintHandle handle) {
            this.handle = handle;
        }
    }

    public PhysicsConstraintHandle addConstraint(ServerSubLevel a, ServerSubLevel b,
            RotaryConstraintConfiguration configuration) {
        PhysicsConstraintHandle handle = new PhysicsConstraintHandle(a, b, configuration);
        constraints.add(new Hinge(handle));
        return handle;
    }

    public void wakeUp(ServerSubLevel subLevel) {
        body(subLevel).wakeUp();
    }

    /** The motion state of a sub-level (made at rest on first use). */
    public RigidBody body(ServerSubLevel subLevel) {
        return bodies.computeIfAbsent(subLevel, ignored -> new RigidBody());
    }

    /** Advances the given sub-levels by {@code dt} seconds. */
    public void step(List<ServerSubLevel> subLevels, double dt) {
        bodies.keySet().removeIf(SubLevel::isRemoved);
        constraints.removeIf(hinge -> !hinge.handle.isValid());

        for (Hinge hinge : constraints) {
            RigidBody a = body(hinge.handle.bodyA());
            RigidBody b = body(hinge.handle.bodyB());
            if (!a.isAsleep() || !b.isAsleep()) {
                a.wakeUp();
                b.wakeUp();
            }
        }
        for (Hinge hinge : constraints) solveVelocity(hinge);
        for (ServerSubLevel subLevel : subLevels) {
            if (subLevel.isRemoved()) continue;
            RigidBody body = body(subLevel);
            if (!body.isAsleep()) integrate(subLevel.logicalPose(), body, dt);
        }
        for (Hinge hinge : constraints) solvePosition(hinge.handle);
        for (ServerSubLevel subLevel : subLevels) {
            if (!subLevel.isRemoved()) body(subLevel).updateSleep();
        }
    }

    private static void integrate(Pose3d pose, RigidBody body, double dt) {
        pose.position().fma(dt, body.linearVelocity);
        double rate = body.angularVelocity.length();
        if (rate > 1.0e-12) {
            Vector3d axis = new Vector3d(body.angularVelocity).div(rate);
            Quaterniond turn = new Quaterniond().fromAxisAngleRad(axis.x, axis.y, axis.z, rate * dt);
            turn.mul(pose.orientation(), pose.orientation());
            pose.orientation().normalize();
        }
    }

    /**
     * B turns like A plus its own spin about the hinge axis; B's anchor moves with A's anchor. The spin
     * goes on about the hinge as the hinge turns with A; what was added to B's (or A's) angular velocity
     * since the last step changes it by its part along the hinge.
     */
    private void solveVelocity(Hinge hinge) {
        PhysicsConstraintHandle constraint = hinge.handle;
        Pose3d poseA = constraint.bodyA().logicalPose();
        Pose3d poseB = constraint.bodyB().logicalPose();
        RigidBody a = body(constraint.bodyA());
        RigidBody b = body(constraint.bodyB());
        RotaryConstraintConfiguration config = constraint.configuration();

        Vector3d axis = poseA.orientation().transform(new Vector3d(config.axisA())).normalize();
        Vector3d relative = new Vector3d(b.angularVelocity).sub(a.angularVelocity);
        if (hinge.lastAxis != null) relative.fma(-hinge.spin, hinge.lastAxis);
        hinge.spin = (hinge.lastAxis != null ? hinge.spin : 0.0) + relative.dot(axis);
        hinge.lastAxis = axis;
        b.angularVelocity.set(a.angularVelocity).fma(hinge.spin, axis);

        Vector3d anchorA = poseA.transformPosition(config.localA(), new Vector3d());
        Vector3d anchorB = poseB.transformPosition(config.localB(), new Vector3d());
        Vector3d anchorVelocity = new Vector3d(a.angularVelocity).cross(anchorA.sub(poseA.position()))
                .add(a.linearVelocity);
        Vector3d leverB = anchorB.sub(poseB.position());
        b.linearVelocity.set(anchorVelocity).sub(new Vector3d(b.angularVelocity).cross(leverB));
    }

    /** Removes the drift of a step: lines B's axis up with A's, then puts B's anchor back on A's. */
    private static void solvePosition(PhysicsConstraintHandle constraint) {
        Pose3d poseA = constraint.bodyA().logicalPose();
        Pose3d poseB = constraint.bodyB().logicalPose();
        RotaryConstraintConfiguration config = constraint.configuration();

        Vector3d axisA = poseA.orientation().transform(new Vector3d(config.axisA()));
        Vector3d axisB = poseB.orientation().transform(new Vector3d(config.axisB()));
        Quaterniond align = new Quaterniond().rotationTo(axisB, axisA);
        align.mul(poseB.orientation(), poseB.orientation());
        poseB.orientation().normalize();

        Vector3d anchorA = poseA.transformPosition(config.localA(), new Vector3d());
        Vector3d anchorB = poseB.transformPosition(config.localB(), new Vector3d());
        poseB.position().add(anchorA.sub(anchorB));
    }
}
