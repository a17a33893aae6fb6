// Stand-in for Minecraft's Direction: the six axis directions.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(String name, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public static Direction byName(String name) {
        for (Direction direction : values()) {
            if (direction.name.equals(name)) return direction;
        }
        return null;
    }

    /** The direction nearest to the given vector. */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below every dot product makes a zero vector give DOWN here. Minecraft starts at
        // Float.MIN_VALUE, so there a zero vector gives NORTH.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
