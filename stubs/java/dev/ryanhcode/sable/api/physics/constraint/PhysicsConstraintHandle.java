// Stand-in for Sable's PhysicsConstraintHandle: a constraint living in the physics pipeline.
package dev.ryanhcode.sable.api.physics.constraint;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public final class PhysicsConstraintHandle {
    private final ServerSubLevel bodyA;
    private final ServerSubLevel bodyB;
    private final RotaryConstraintConfiguration configuration;
    private boolean removed;

    public PhysicsConstraintHandle(ServerSubLevel bodyA, ServerSubLevel bodyB, RotaryConstraintConfiguration configuration) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        this.configuration = configuration;
    }

    /** Whether the constraint still acts: not removed, and both bodies still exist. */
    public boolean isValid() {
        return !removed && !bodyA.isRemoved() && !bodyB.isRemoved();
    }

    public void remove() {
        removed = true;
    }

    public ServerSubLevel bodyA() {
        return bodyA;
    }

    public ServerSubLevel bodyB() {
        return bodyB;
    }

    public RotaryConstraintConfiguration configuration() {
        return configuration;
    }
}
