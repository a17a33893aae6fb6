package dev.mito.coastersimmersion.content.drive;

import net.minecraft.util.StringRepresentable;

/**
 * How a magnet changes along-track speed (see {@link CartDriver}).
 */
public enum DriveMode implements StringRepresentable {
    /** Pushes up to the target speed and leaves carts already faster alone. */
    LAUNCH("launch"),
    /** Only ever removes speed, until the target is met. */
    TRIM("trim"),
    /** Drives every cart to the target speed, up or down, and keeps it there. */
    HOLD("hold"),
    /** Brakes arriving carts to a stop, holds them, then releases them forward. */
    STOP("stop"),

    /** Like {@link #STOP}, but releases along the opposite signed placed axis. */
    REVERSE("reverse");

    private final String name;

    DriveMode(String name) {
        this.name = name;
    }

    public DriveMode next() {
        DriveMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public boolean pushes() {
        return switch (this) {
            case LAUNCH, HOLD, REVERSE -> true;
            case TRIM, STOP -> false;
        };
    }

    public String translationKey() {
        return "drive.coasters_immersion.mode." + name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
