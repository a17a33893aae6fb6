package dev.mito.coastersimmersion.client.gui;

import dev.mito.coastersimmersion.config.ImmersionClientConfig;

/**
 * One-click "mood" presets for the whole ride-feel stack. Picking one writes a tuned
 * combination of the sliders, so a player lands on a complete setup without having
 * to know what each slider does.
 *
 * <p>A preset is just a handful of {@link ImmersionClientConfig} values written from
 * one button.</p>
 */
public final class ImmersionPresets {

    public static final int RECOMMENDED = 0;
    public static final int SOFT = 1;
    public static final int BALANCED = 2;
    public static final int INTENSE = 3;
    public static final int CUSTOM = 4;

    private ImmersionPresets() {
    }

    public static String nameKey(int preset) {
        return switch (preset) {
            case RECOMMENDED -> "coasters_immersion.preset.recommended";
            case SOFT -> "coasters_immersion.preset.soft";
            case INTENSE -> "coasters_immersion.preset.intense";
            case CUSTOM -> "coasters_immersion.preset.custom";
            // Any id that is not listed, including BALANCED itself, gets the Balanced name.
            default -> "coasters_immersion.preset.balanced";
        };
    }

    /** Which mood the current sliders already match, or {@link #CUSTOM} if none. */
    public static int current() {
        // Presets are tried in id order and the first match wins, so the ids from RECOMMENDED to
        // INTENSE must stay contiguous with CUSTOM after them, or a preset drops out of both this
        // loop and apply().
        for (int p = RECOMMENDED; p <= INTENSE; p++) {
            if (matches(p)) {
                return p;
            }
        }
        return CUSTOM;
    }

    private static boolean matches(int preset) {
        int[] v = values(preset);
        // The indexes here must follow the same order as values(), read() and write(). A swap in
        // any one of them would make a preset never match or would write values into the wrong
        // sliders.
        boolean sameSliders = ImmersionClientConfig.HEAD_INERTIA_MS.getAsInt() == v[0]
                && ImmersionClientConfig.CURVE_SMOOTHING.getAsInt() == v[1]
                && ImmersionClientConfig.TURN_SOFTENING.getAsInt() == v[2]
                && ImmersionClientConfig.ROLL_STABILIZATION.getAsInt() == v[3]
                && ImmersionClientConfig.PITCH_STABILIZATION.getAsInt() == v[4]
                && ImmersionClientConfig.CAMERA_SHAKE.getAsInt() == v[5]
                && ImmersionClientConfig.MOTION_BLUR_STRENGTH.getAsInt() == v[6]
                && ImmersionClientConfig.BODY_TRAVEL.getAsInt() == v[7]
                && ImmersionClientConfig.RIDER_REACTIONS.getAsInt() == v[8]
                && ImmersionClientConfig.HEAD_FOLLOWS_CAMERA.getAsInt() == v[9]
                && ImmersionClientConfig.HANDS_UP_CHANCE.getAsInt() == v[10]
                && ImmersionClientConfig.LAUNCH_PUNCH.getAsInt() == v[11]
                && ImmersionClientConfig.MOTION_BLUR.get() == (v[12] != 0)
                && ImmersionClientConfig.SPEED_STREAKS.getAsBoolean() == (v[13] != 0)
                && ImmersionClientConfig.DYNAMIC_FOV.getAsBoolean() == (v[14] != 0);
        // Recommended also carries a set of non-slider extras; it only counts as
        // matched once those point where the preset wants them too.
        return sameSliders && (preset != RECOMMENDED || matchesRecommendedExtras());
    }

    /** The non-slider settings {@link #RECOMMENDED} fills in on top of its slider
     *  values in {@link #values}. */
    private static boolean matchesRecommendedExtras() {
        return ImmersionClientConfig.CINEMATIC_ENABLED.get()
                && !ImmersionClientConfig.HEAD_BOB.get()
                && ImmersionClientConfig.ANCHOR_HEAD.get()
                && ImmersionClientConfig.NECK_FREEDOM.getAsInt() == 16
                && ImmersionClientConfig.LOCK_BODY_TO_SEAT.get()
                && ImmersionClientConfig.SUBLEVEL_SMOOTHING.getAsInt() == 100
                && ImmersionClientConfig.G_FORCE_INTENSITY.getAsInt() == 95
                && ImmersionClientConfig.INVERTED_HANG.getAsInt() == 95
                && ImmersionClientConfig.BANKING_INTENSITY.getAsInt() == 20
                && ImmersionClientConfig.SPEED_STREAKS_INTENSITY.getAsInt() == 30
                && ImmersionClientConfig.MAX_FOV_INCREASE.getAsInt() == 18
                && ImmersionClientConfig.RIDE_SOUNDS.get()
                && ImmersionClientConfig.WIND_VOLUME.getAsInt() == 90
                && ImmersionClientConfig.RAIL_VOLUME.getAsInt() == 25
                && ImmersionClientConfig.MUSIC_VOLUME.getAsInt() == 50
                && ImmersionClientConfig.EMOTES_ENABLED.get()
                && ImmersionClientConfig.SHOW_OTHER_PASSENGERS.get()
                && ImmersionClientConfig.HANDS_UP.get()
                && ImmersionClientConfig.SUBLEVEL_RENDER_DISTANCE.getAsInt() == 8
                && ImmersionClientConfig.SUBLEVEL_OCCLUSION.get()
                && ImmersionClientConfig.SHADER_RELOAD_FIX.get()
                && ImmersionClientConfig.SHOW_ADVANCED.get();
    }

    /** Slider values in config order:
     *  {@code [inertiaMs, curveSmoothing, turnSoftening, rollStabilization, pitchStabilization,
     *  cameraShake, motionBlurStrength, bodyTravel, riderReactions, headFollowsCamera,
     *  handsUpChance, launchPunch, motionBlur(0/1), speedStreaks(0/1), dynamicFov(0/1)]}.
     *  Soft: longer inertia, heavy curve smoothing and turn softening, short travel.
     *  Intense: short inertia, low smoothing, long travel. */
    private static int[] values(int preset) {
        return switch (preset) {
            case SOFT -> new int[] {115, 90, 90, 45, 30, 15, 45, 35, 45, 35, 45, 30, 0, 0, 0};
            case INTENSE -> new int[] {60, 40, 25, 0, 0, 85, 75, 90, 100, 85, 85, 100, 1, 1, 1};
            case RECOMMENDED -> new int[] {75, 90, 100, 20, 30, 35, 90, 95, 100, 55, 35, 90, 1, 1, 1};
            // This default also serves BALANCED and any out-of-range id.
            default -> new int[] {90, 70, 55, 10, 10, 45, 45, 60, 70, 60, 60, 70, 1, 1, 1};
        };
    }

    /** Writes a preset's values, or re-applies a saved custom setup (see {@link #rememberCustom}).
     *  Saves once at the end. */
    public static void apply(int preset) {
        int[] v;
        // Custom with no usable stored setup returns early, so nothing is written and nothing is
        // saved.
        if (preset == CUSTOM) {
            v = storedCustom();
            if (v == null) {
                return;
            }
        } else if (preset >= RECOMMENDED && preset <= INTENSE) {
            // The player's own sliders are stored before the preset overwrites them. Otherwise the
            // Custom button would have nothing to bring back.
            rememberCustom();
            v = values(preset);
        } else {
            // Ids outside 0..4 are ignored, with no write and no save.
            return;
        }
        write(v);
        // Extras are written only for Recommended. Applying Soft, Balanced or Intense leaves
        // whatever extras were set before.
        if (preset == RECOMMENDED) {
            applyRecommendedExtras();
        }
        // All the set() calls above happen first, so the config is saved once rather than once per
        // value.
        ImmersionClientConfig.save();
    }

    /** Stores the current sliders as the custom setup, so the Custom button can bring
     *  them back later. Does nothing while the sliders match one of the presets. */
    public static void rememberCustom() {
        // This skips saving when the sliders equal a preset, so switching from one preset to
        // another keeps the last hand-made setup instead of storing preset values as custom.
        if (current() != CUSTOM) {
            return;
        }
        int[] v = read();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < v.length; i++) {
            if (i > 0) {
                s.append(',');
            }
            // This gives a comma-separated list in values() order, for example
            // "75,90,100,...,1,1,1", with switches as 0/1.
            s.append(v[i]);
        }
        ImmersionClientConfig.CUSTOM_VALUES.set(s.toString());
    }

    private static int[] storedCustom() {
        String raw = ImmersionClientConfig.CUSTOM_VALUES.get();
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String[] parts = raw.split(",");
        // The stored string must have exactly as many fields as a preset array (15). Any other
        // count, a blank value or a non-number field means there is no usable custom setup.
        int[] v = new int[values(RECOMMENDED).length];
        if (parts.length != v.length) {
            return null;
        }
        try {
            for (int i = 0; i < v.length; i++) {
                // Values are used as parsed, with no range check here. trim() lets "75, 90" parse
                // the same as "75,90".
                v[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return v;
    }

    /**
     * Booleans become 1/0 so that write(read()) gives back the same config through write's "!= 0"
     * test.
     */
    private static int[] read() {
        return new int[] {
                ImmersionClientConfig.HEAD_INERTIA_MS.get(),
                ImmersionClientConfig.CURVE_SMOOTHING.get(),
                ImmersionClientConfig.TURN_SOFTENING.get(),
                ImmersionClientConfig.ROLL_STABILIZATION.get(),
                ImmersionClientConfig.PITCH_STABILIZATION.get(),
                ImmersionClientConfig.CAMERA_SHAKE.get(),
                ImmersionClientConfig.MOTION_BLUR_STRENGTH.get(),
                ImmersionClientConfig.BODY_TRAVEL.get(),
                ImmersionClientConfig.RIDER_REACTIONS.get(),
                ImmersionClientConfig.HEAD_FOLLOWS_CAMERA.get(),
                ImmersionClientConfig.HANDS_UP_CHANCE.get(),
                ImmersionClientConfig.LAUNCH_PUNCH.get(),
                ImmersionClientConfig.MOTION_BLUR.get() ? 1 : 0,
                ImmersionClientConfig.SPEED_STREAKS.get() ? 1 : 0,
                ImmersionClientConfig.DYNAMIC_FOV.get() ? 1 : 0
        };
    }

    private static void write(int[] v) {
        ImmersionClientConfig.HEAD_INERTIA_MS.set(v[0]);
        ImmersionClientConfig.CURVE_SMOOTHING.set(v[1]);
        ImmersionClientConfig.TURN_SOFTENING.set(v[2]);
        ImmersionClientConfig.ROLL_STABILIZATION.set(v[3]);
        ImmersionClientConfig.PITCH_STABILIZATION.set(v[4]);
        ImmersionClientConfig.CAMERA_SHAKE.set(v[5]);
        ImmersionClientConfig.MOTION_BLUR_STRENGTH.set(v[6]);
        ImmersionClientConfig.BODY_TRAVEL.set(v[7]);
        ImmersionClientConfig.RIDER_REACTIONS.set(v[8]);
        ImmersionClientConfig.HEAD_FOLLOWS_CAMERA.set(v[9]);
        ImmersionClientConfig.HANDS_UP_CHANCE.set(v[10]);
        ImmersionClientConfig.LAUNCH_PUNCH.set(v[11]);
        ImmersionClientConfig.MOTION_BLUR.set(v[12] != 0);
        ImmersionClientConfig.SPEED_STREAKS.set(v[13] != 0);
        ImmersionClientConfig.DYNAMIC_FOV.set(v[14] != 0);
    }

    /** Everything {@link #RECOMMENDED} sets beyond what {@link #values} covers. This
     *  list must stay the mirror of {@link #matchesRecommendedExtras}, or the preset
     *  would not be recognised after applying it. */
    private static void applyRecommendedExtras() {
        ImmersionClientConfig.CINEMATIC_ENABLED.set(true);
        ImmersionClientConfig.HEAD_BOB.set(false);
        ImmersionClientConfig.ANCHOR_HEAD.set(true);
        ImmersionClientConfig.NECK_FREEDOM.set(16);
        ImmersionClientConfig.LOCK_BODY_TO_SEAT.set(true);
        ImmersionClientConfig.SUBLEVEL_SMOOTHING.set(100);
        ImmersionClientConfig.G_FORCE_INTENSITY.set(95);
        ImmersionClientConfig.INVERTED_HANG.set(95);
        ImmersionClientConfig.BANKING_INTENSITY.set(20);
        ImmersionClientConfig.SPEED_STREAKS_INTENSITY.set(30);
        ImmersionClientConfig.MAX_FOV_INCREASE.set(18);
        ImmersionClientConfig.RIDE_SOUNDS.set(true);
        ImmersionClientConfig.WIND_VOLUME.set(90);
        ImmersionClientConfig.RAIL_VOLUME.set(25);
        ImmersionClientConfig.MUSIC_VOLUME.set(50);
        ImmersionClientConfig.EMOTES_ENABLED.set(true);
        ImmersionClientConfig.SHOW_OTHER_PASSENGERS.set(true);
        ImmersionClientConfig.HANDS_UP.set(true);
        ImmersionClientConfig.SUBLEVEL_RENDER_DISTANCE.set(8);
        ImmersionClientConfig.SUBLEVEL_OCCLUSION.set(true);
        ImmersionClientConfig.SHADER_RELOAD_FIX.set(true);
        ImmersionClientConfig.SHOW_ADVANCED.set(true);
    }
}
