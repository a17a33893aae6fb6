// Part of the Sable stand-in's physics: the motion state of one sub-level (velocities in world space).
package dev.ryanhcode.sable.sublevel.system;

import org.joml.Vector3d;

public final class RigidBody {
    /** Ticks at rest after which a body sleeps (is no longer moved until woken). */
    static final int SLEEP_TICKS = 20;

    /** Blocks per second. */
    public final Vector3d linearVelocity = new Vector3d();
    /** Radians per second about a world axis. */
    public final Vector3d angularVelocity = new Vector3d();
    private int restTicks;
    private boolean asleep;

    public boolean isAsleep() {
        return asleep;
    }

    public void wakeUp() {
        asleep = false;
        restTicks = 0;
    }

    /** After a step: a body that stayed still for {@link #SLEEP_TICKS} ticks falls asleep. */
    public void updateSleep() {
        if (linearVelocity.lengthSquared() < 1.0e-12 && angularVelocity.lengthSquared() < 1.0e-12) {
            if (++restTicks >= SLEEP_TICKS) asleep = true;
        } else {
            wakeUp();
        }
    }
}
