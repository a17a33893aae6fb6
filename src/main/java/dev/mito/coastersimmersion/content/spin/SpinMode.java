package dev.mito.coastersimmersion.content.spin;

import net.minecraft.util.StringRepresentable;

/**
 * What the bearing does to the attached platform once assembled.
 *
 * <p>Every engaged mode turns the platform about the bearing's output axis through one path — the
 * platform's angular velocity projected onto its (carrier-aligned) axis, nudged toward the mode's
 * target. {@link #FREE} is the only disengaged value.
 */
public enum SpinMode implements StringRepresentable {
    /** Spins steadily at {@link SpinDriveBlockEntity#rpm()}. */
    SPIN("spin"),
    /** Alternates direction every {@link SpinDriveBlockEntity#swingSeconds()}. */
    SWING("swing"),
    /** Drives the spin to a stop and holds it there. */
    LOCK("lock"),
    /** Nothing drives the platform; it turns freely. */
    FREE("free");

    private final String name;

    SpinMode(String name) {
        this.name = name;
    }

    public SpinMode next() {
        SpinMode[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    public String translationKey() {
        return "spin.coasters_immersion.mode." + name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public static SpinMode byName(String name) {
        for (SpinMode mode : values()) {
            if (mode.getSerializedName().equals(name)) return mode;
        }
        return SPIN;
    }
}
