// Stand-in for Minecraft's Mth: the math helpers this mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) wrapped -= 360.0;
        if (wrapped < -180.0) wrapped += 360.0;
        return wrapped;
    }

    /** The signed shortest turn from a to b, in degrees. */
    public static float degreesDifference(float a, float b) {
        return wrapDegrees(b - a);
    }

    public static float rotLerp(float t, float from, float to) {
        return from + t * wrapDegrees(to - from);
    }

    public static float sin(float radians) {
        // Exact here; Minecraft's Mth.sin and cos read a 65536-entry lookup table, so its results
        // differ slightly.
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
