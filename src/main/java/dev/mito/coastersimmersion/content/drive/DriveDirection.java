package dev.mito.coastersimmersion.content.drive;

import net.minecraft.util.StringRepresentable;

/**
 * Which way a magnet will push.
 *
 * <p>{@link #FORWARD}/{@link #BACKWARD} are judged relative to the placed
 * block's axis. {@link #BOTH} follows the cart itself — the push goes along
 * the cart's own direction of travel.</p>
 */
public enum DriveDirection implements StringRepresentable {
    BOTH("both"),
    FORWARD("forward"),
    BACKWARD("backward");

    private final String name;

    DriveDirection(String name) {
        this.name = name;
    }

    public DriveDirection next() {
        DriveDirection[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public boolean fixed() {
        return this != BOTH;
    }

    /** Sign along the placed axis: {@code -1} backward, {@code +1} otherwise. */
    public double sign() {
        return this == BACKWARD ? -1 : 1;
    }

    public String translationKey() {
        return "drive.coasters_immersion.direction." + name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public static DriveDirection byName(String name) {
        for (DriveDirection candidate : values()) {
            if (candidate.getSerializedName().equals(name)) return candidate;
        }
        return BOTH;
    }
}
