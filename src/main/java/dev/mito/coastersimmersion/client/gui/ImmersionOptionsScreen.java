/*
 * Presents this mod's client options as a seven-page menu of rows bound to ImmersionClientConfig,
 * with two layouts: a single wide window when no world is loaded, and an in-world sidebar plus a
 * settings card that can slide off screen so the ride stays visible. Each frame, render measures
 * the elapsed time, eases the animation fields (intro, slide, card, accent, pageFade), repositions
 * the buttons and then draws. Input goes through pageAt and rowAt, which report nothing until the
 * opening animation has settled. Closing takes two phases: beginClose starts the exit animation,
 * tick hands control back to the parent once intro reaches 0, and removed stops the preview ride
 * and saves the config.
 */
package dev.mito.coastersimmersion.client.gui;

import dev.mito.coastersimmersion.client.preview.PreviewHud;
import dev.mito.coastersimmersion.client.preview.PreviewRide;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.fml.ModList;

/**
 * Holds the rows of one page at a time. Rows read their values from config when they are built, so
 * any outside change to config only shows after buildRows runs again.
 */
public class ImmersionOptionsScreen extends Screen {
    public static final Component TITLE = Component.translatable("gui.coasters_immersion.options");

    /**
     * ARGB colours. CARD's alpha byte of 0xEE leaves the card body slightly translucent.
     */
    private static final int CARD = 0xEE0F1218;
    private static final int TEXT = 0xFFE9ECF1;
    private static final int DIM = 0xFF8A93A0;
    /** Distances at/above this read as "unlimited" rather than a number of chunks. */
    private static final int UNLIMITED_DISTANCE = 33;

    /**
     * Cached so the enum array is not copied on every call. A nav index from pageAt or the drawing
     * loop maps straight into this array, so the nav order is the declaration order, and
     * MenuDecor.icon receives the same index.
     */
    private static final Page[] PAGES = Page.values();

    /** The options menu pages, each with an accent colour, title and description. */
    private enum Page {
        /**
         * Each colour is opaque ARGB. It fills the selected nav slab, and render eases the shared
         * accent toward it while the page is open.
         */
        CAMERA("camera", 0xFF3FB8C9),
        EFFECTS("effects", 0xFFB794F6),
        PASSENGER("passenger", 0xFFF6AD55),
        AUDIO("audio", 0xFF68D391),
        VEHICLES("vehicles", 0xFF63B3ED),
        PERFORMANCE("performance", 0xFFF687B3),
        ADVANCED("advanced", 0xFFA0AEC0);

        final String key;
        final int color;
        final Component title;
        final Component description;

        /**
         * The key becomes both translation keys, for example "camera" gives
         * gui.coasters_immersion.page.camera and gui.coasters_immersion.page.camera.desc. Both
         * components are built once for each constant.
         */
        Page(String key, int color) {
            this.key = key;
            this.color = color;
            this.title = Component.translatable("gui.coasters_immersion.page." + key);
            this.description = Component.translatable("gui.coasters_immersion.page." + key + ".desc");
        }
    }

    /**
     * The screen that tick restores after the close animation ends.
     */
    private final Screen parent;

    /**
     * List indices match rowTop and rowAt. Header rows take up slots too, but they are not
     * interactive.
     */
    private final List<ImmersionRow> rows = new ArrayList<>();
    /**
     * The page is not reset in init, so a re-init (for example on resize) stays on the current
     * page.
     */
    private Page page = Page.CAMERA;
    /**
     * Scroll offset in pixels, kept within 0..maxScroll(). It must be clamped again whenever the
     * row count or the list height changes.
     */
    private int scroll;
    /**
     * The preset value that the current rows were built against. tick compares it with
     * ImmersionPresets.current() to decide when to rebuild. It is -1 until init records the real
     * value.
     */
    private int shownPreset = -1;
    /**
     * The row that receives mouseDragged moves, from a press on a row until any mouse release.
     * While it is set, tick does not rebuild the rows, so this object stays in the list.
     */
    private ImmersionRow dragged;

    /**
     * Set by the fold button to hide both cards. render forces it back to false whenever live() is
     * false, because the fold button is hidden then.
     */
    private boolean collapsed;
    /**
     * Eased progress 0..1 toward collapsed. away() uses it to push the cards off screen.
     */
    private float slide;
    /** The current accent, eased toward the active page colour so headers/borders melt. */
    private int accent = ImmersionRow.ACCENT;
    /** Entrance/exit progress, 0..1. Drives the layout open/close animation. */
    private float intro;
    /** When true the menu is animating shut and closes itself when {@link #intro} reaches 0. */
    private boolean closing;
    /** True once the background has been drawn this frame, so super.render does not draw it again. */
    private boolean backgroundDrawn;
    /**
     * Seconds accumulated from frame dt. It drives the sparkle and mini-coaster animations.
     */
    private float time;
    /**
     * Eases toward 1 while a preview ride is active and toward 0 otherwise. It is handed to
     * PreviewHud.render.
     */
    private float card;
    /**
     * select resets it to 0. render raises it linearly at 6 per second, so the page-change slide
     * in drawList lasts about a sixth of a second.
     */
    private float pageFade = 1f;
    /**
     * nanoTime of the previous frame. A value of 0 marks the first frame, which gets a dt of 0.
     */
    private long lastFrame;

    /**
     * All three are created in init and positioned on every frame by placeWidgets, because their
     * layout depends on animated values.
     */
    private FlatButton previewButton;
    private FlatButton doneButton;
    private FlatButton foldButton;

    /**
     * Layout sizes in GUI pixels, shared by the hit tests and the drawing code so the two always
     * agree.
     */
    private static final int MARGIN = 8;
    private static final int NAV_W = 132;
    private static final int TITLE_H = 48;
    private static final int HEAD_H = 38;
    private static final int DESC_H = 54;
    private static final int BUTTON_H = 18;
    /** Where the title-mode layout band (sidebar, list, info) begins, below the title block. */
    private static final int T_HEADER = TITLE_H + 4;

    /**
     * intro starts at 0 and closing at false, so the screen always opens by animating in.
     */
    public ImmersionOptionsScreen(Screen parent, Options ignored) {
        super(TITLE);
        this.parent = parent;
    }

    private void add(ImmersionRow row) {
        rows.add(row);
    }

    private void addPair(ImmersionRow first, ImmersionRow second) {
        rows.add(first);
        rows.add(second);
    }

    /**
     * Formats an int through a translation that takes the number as its argument. Most 0..100
     * sliders use it.
     */
    private static Component percent(int value) {
        return Component.translatable("coasters_immersion.value.percent", value);
    }

    /**
     * Replaces every row from the current config values. Callers have to deal with scroll
     * afterwards: init and tick clamp it, and select resets it to 0.
     */
    private void buildRows() {
        rows.clear();
        switch (page) {
            case CAMERA -> addCameraPage();
            case EFFECTS -> addEffectsPage();
            case PASSENGER -> addPassengerPage();
            case AUDIO -> addAudioPage();
            case VEHICLES -> addVehiclesPage();
            case PERFORMANCE -> addPerformancePage();
            case ADVANCED -> addAdvancedPage();
            default -> { }
        }
    }

    // ------------------------------------------------------------------ pages

    /** Comfort preset, camera, neck and ride-force options. */
    private void addCameraPage() {
        // The preset slider runs from RECOMMENDED to CUSTOM in steps of 1, and
        // ImmersionPresets.apply receives each value. When ImmersionPresets.current() later
        // differs from shownPreset, tick rebuilds the page so every row rereads config.
        add(ImmersionRow.slider(
                "coasters_immersion.option.preset", "coasters_immersion.option.preset.tooltip",
                ImmersionPresets.RECOMMENDED, ImmersionPresets.CUSTOM, 1, ImmersionPresets.current(), ImmersionPresets::apply,
                v -> Component.translatable(ImmersionPresets.nameKey(v))));

        add(ImmersionRow.header("gui.coasters_immersion.group.camera"));
        // A bool row takes the config value at build time and a setter that writes through on
        // change. Rows never poll config afterwards.
        add(ImmersionRow.bool(
                "coasters_immersion.option.camera", "coasters_immersion.option.camera.tooltip",
                ImmersionClientConfig.CINEMATIC_ENABLED.getAsBoolean(),
                b -> ImmersionClientConfig.CINEMATIC_ENABLED.set(b)));
        // 0..150 ms in steps of 5. A value of 0 shows the vanilla Off label instead of "0 ms".
        add(ImmersionRow.slider(
                "coasters_immersion.option.head_inertia", "coasters_immersion.option.head_inertia.tooltip",
                0, 150, 5, ImmersionClientConfig.HEAD_INERTIA_MS.getAsInt(),
                v -> ImmersionClientConfig.HEAD_INERTIA_MS.set(v),
                v -> v == 0 ? CommonComponents.OPTION_OFF : Component.translatable("coasters_immersion.value.ms", v)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.hide_crosshair", "coasters_immersion.option.hide_crosshair.tooltip",
                ImmersionClientConfig.RIDING_HIDE_CROSSHAIR.get(),
                b -> ImmersionClientConfig.RIDING_HIDE_CROSSHAIR.set(b)));

        add(ImmersionRow.header("gui.coasters_immersion.group.neck"));
        // The neck sliders share the 0..100 range, the step of 5 and the percent label used by
        // most sliders on these pages.
        add(ImmersionRow.slider(
                "coasters_immersion.option.neck_inertia", "coasters_immersion.option.neck_inertia.tooltip",
                0, 100, 5, ImmersionClientConfig.NECK_INERTIA.getAsInt(),
                v -> ImmersionClientConfig.NECK_INERTIA.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.slider(
                "coasters_immersion.option.neck_weight", "coasters_immersion.option.neck_weight.tooltip",
                0, 100, 5, ImmersionClientConfig.NECK_WEIGHT.getAsInt(),
                v -> ImmersionClientConfig.NECK_WEIGHT.set(v), ImmersionOptionsScreen::percent));

        add(ImmersionRow.header("gui.coasters_immersion.group.forces"));
        // The force sliders are independent of each other. Each writes only its own config value.
        add(ImmersionRow.slider(
                "coasters_immersion.option.g_force", "coasters_immersion.option.g_force.tooltip",
                0, 100, 5, ImmersionClientConfig.G_FORCE_INTENSITY.getAsInt(),
                v -> ImmersionClientConfig.G_FORCE_INTENSITY.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.slider(
                "coasters_immersion.option.banking", "coasters_immersion.option.banking.tooltip",
                0, 100, 5, ImmersionClientConfig.BANKING_INTENSITY.getAsInt(),
                v -> ImmersionClientConfig.BANKING_INTENSITY.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.slider(
                "coasters_immersion.option.shake", "coasters_immersion.option.shake.tooltip",
                0, 100, 5, ImmersionClientConfig.CAMERA_SHAKE.getAsInt(),
                v -> ImmersionClientConfig.CAMERA_SHAKE.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.bool(
                "coasters_immersion.option.head_bob", "coasters_immersion.option.head_bob.tooltip",
                ImmersionClientConfig.HEAD_BOB.getAsBoolean(),
                b -> ImmersionClientConfig.HEAD_BOB.set(b)));
    }

    /** Dynamic FOV and the speed-blur / streak effects. */
    private void addEffectsPage() {
        add(ImmersionRow.header("gui.coasters_immersion.group.fov"));
        add(ImmersionRow.bool(
                "coasters_immersion.option.dynamic_fov", "coasters_immersion.option.dynamic_fov.tooltip",
                ImmersionClientConfig.DYNAMIC_FOV.getAsBoolean(),
                b -> ImmersionClientConfig.DYNAMIC_FOV.set(b)));
        // 0..40 in steps of 1, shown in degrees. A value of 0 shows Off instead of "0 degrees".
        add(ImmersionRow.slider(
                "coasters_immersion.option.max_fov", "coasters_immersion.option.max_fov.tooltip",
                0, 40, 1, ImmersionClientConfig.MAX_FOV_INCREASE.getAsInt(),
                v -> ImmersionClientConfig.MAX_FOV_INCREASE.set(v),
                v -> v == 0 ? CommonComponents.OPTION_OFF : Component.translatable("coasters_immersion.value.degrees", v)));

        add(ImmersionRow.header("gui.coasters_immersion.group.blur"));
        add(ImmersionRow.bool(
                "coasters_immersion.option.motion_blur", "coasters_immersion.option.motion_blur.tooltip",
                ImmersionClientConfig.MOTION_BLUR.getAsBoolean(),
                b -> ImmersionClientConfig.MOTION_BLUR.set(b)));
        // The strength slider is built whether or not MOTION_BLUR is on. The bool row above does
        // not gate it here.
        add(ImmersionRow.slider(
                "coasters_immersion.option.motion_blur_strength", "coasters_immersion.option.motion_blur_strength.tooltip",
                0, 100, 5, ImmersionClientConfig.MOTION_BLUR_STRENGTH.getAsInt(),
                v -> ImmersionClientConfig.MOTION_BLUR_STRENGTH.set(v), ImmersionOptionsScreen::percent));

        add(ImmersionRow.header("gui.coasters_immersion.group.lines"));
        add(ImmersionRow.bool(
                "coasters_immersion.option.streaks", "coasters_immersion.option.streaks.tooltip",
                ImmersionClientConfig.SPEED_STREAKS.getAsBoolean(),
                b -> ImmersionClientConfig.SPEED_STREAKS.set(b)));
        add(ImmersionRow.slider(
                "coasters_immersion.option.streaks_intensity", "coasters_immersion.option.streaks_intensity.tooltip",
                0, 100, 5, ImmersionClientConfig.SPEED_STREAKS_INTENSITY.getAsInt(),
                v -> ImmersionClientConfig.SPEED_STREAKS_INTENSITY.set(v), ImmersionOptionsScreen::percent));
    }

    /** What the player does on the ride: body reactions and emotes, both their own and others'. */
    private void addPassengerPage() {
        add(ImmersionRow.header("gui.coasters_immersion.group.reactions"));
        // Reaction strength is a percentage. The hands-up chance slider further down is a separate
        // percent value from the HANDS_UP toggle.
        add(ImmersionRow.slider(
                "coasters_immersion.option.rider_reactions", "coasters_immersion.option.rider_reactions.tooltip",
                0, 100, 5, ImmersionClientConfig.RIDER_REACTIONS.getAsInt(),
                v -> ImmersionClientConfig.RIDER_REACTIONS.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.bool(
                "coasters_immersion.option.hands_up", "coasters_immersion.option.hands_up.tooltip",
                ImmersionClientConfig.HANDS_UP.get(),
                b -> ImmersionClientConfig.HANDS_UP.set(b)));
        add(ImmersionRow.slider(
                "coasters_immersion.option.hands_up_chance", "coasters_immersion.option.hands_up_chance.tooltip",
                0, 100, 5, ImmersionClientConfig.HANDS_UP_CHANCE.getAsInt(),
                v -> ImmersionClientConfig.HANDS_UP_CHANCE.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.bool(
                "coasters_immersion.option.first_person_arms", "coasters_immersion.option.first_person_arms.tooltip",
                ImmersionClientConfig.FIRST_PERSON_ARMS.get(),
                b -> ImmersionClientConfig.FIRST_PERSON_ARMS.set(b)));

        add(ImmersionRow.header("gui.coasters_immersion.group.others"));
        // Both switches under the "others" group write their own config flags when toggled.
        add(ImmersionRow.bool(
                "coasters_immersion.option.show_others", "coasters_immersion.option.show_others.tooltip",
                ImmersionClientConfig.SHOW_OTHER_PASSENGERS.getAsBoolean(),
                b -> ImmersionClientConfig.SHOW_OTHER_PASSENGERS.set(b)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.emotes", "coasters_immersion.option.emotes.tooltip",
                ImmersionClientConfig.EMOTES_ENABLED.getAsBoolean(),
                b -> ImmersionClientConfig.EMOTES_ENABLED.set(b)));
    }

    /** The procedural ride audio. */
    private void addAudioPage() {
        // The audio page starts straight with its toggle and has no group header. Its three volume
        // sliders each go from 0 to 100 percent.
        add(ImmersionRow.bool(
                "coasters_immersion.option.ride_sounds", "coasters_immersion.option.ride_sounds.tooltip",
                ImmersionClientConfig.RIDE_SOUNDS.getAsBoolean(),
                b -> ImmersionClientConfig.RIDE_SOUNDS.set(b)));
        add(ImmersionRow.slider(
                "coasters_immersion.option.wind_volume", "coasters_immersion.option.wind_volume.tooltip",
                0, 100, 5, ImmersionClientConfig.WIND_VOLUME.getAsInt(),
                v -> ImmersionClientConfig.WIND_VOLUME.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.slider(
                "coasters_immersion.option.rail_volume", "coasters_immersion.option.rail_volume.tooltip",
                0, 100, 5, ImmersionClientConfig.RAIL_VOLUME.getAsInt(),
                v -> ImmersionClientConfig.RAIL_VOLUME.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.slider(
                "coasters_immersion.option.music_volume", "coasters_immersion.option.music_volume.tooltip",
                0, 100, 5, ImmersionClientConfig.MUSIC_VOLUME.getAsInt(),
                v -> ImmersionClientConfig.MUSIC_VOLUME.set(v), ImmersionOptionsScreen::percent));
    }

    /** The generic vehicle options. */
    private void addVehiclesPage() {
        // Each vehicle switch maps one-to-one onto a config flag.
        add(ImmersionRow.header("gui.coasters_immersion.group.vehicles"));
        add(ImmersionRow.bool(
                "coasters_immersion.option.inertia_any_vehicle", "coasters_immersion.option.inertia_any_vehicle.tooltip",
                ImmersionClientConfig.INERTIA_ANY_VEHICLE.get(),
                b -> ImmersionClientConfig.INERTIA_ANY_VEHICLE.set(b)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.vehicle_camera", "coasters_immersion.option.vehicle_camera.tooltip",
                ImmersionClientConfig.VEHICLE_CAMERA.get(),
                b -> ImmersionClientConfig.VEHICLE_CAMERA.set(b)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.vehicle_fov", "coasters_immersion.option.vehicle_fov.tooltip",
                ImmersionClientConfig.VEHICLE_FOV.get(),
                b -> ImmersionClientConfig.VEHICLE_FOV.set(b)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.vehicle_speed_fx", "coasters_immersion.option.vehicle_speed_fx.tooltip",
                ImmersionClientConfig.VEHICLE_SPEED_FX.get(),
                b -> ImmersionClientConfig.VEHICLE_SPEED_FX.set(b)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.vehicle_audio", "coasters_immersion.option.vehicle_audio.tooltip",
                ImmersionClientConfig.VEHICLE_AUDIO.get(),
                b -> ImmersionClientConfig.VEHICLE_AUDIO.set(b)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.vehicle_rider", "coasters_immersion.option.vehicle_rider.tooltip",
                ImmersionClientConfig.VEHICLE_RIDER.get(),
                b -> ImmersionClientConfig.VEHICLE_RIDER.set(b)));
    }

    /** Sub-level rendering options. */
    private void addPerformancePage() {
        add(ImmersionRow.header("gui.coasters_immersion.group.render"));
        // In config, 0 or less means unlimited, while the slider shows that as its top stop of 33.
        // For example, a config value of 0 puts the slider at 33 with the "unlimited" label.
        // Dragging to 12 stores 12, and dragging back to 33 stores 0 again.
        int raw = ImmersionClientConfig.SUBLEVEL_RENDER_DISTANCE.getAsInt();
        add(ImmersionRow.slider(
                "coasters_immersion.option.sublevel_render_distance", "coasters_immersion.option.sublevel_render_distance.tooltip",
                2, UNLIMITED_DISTANCE, 1, raw <= 0 ? UNLIMITED_DISTANCE : raw,
                v -> ImmersionClientConfig.SUBLEVEL_RENDER_DISTANCE.set(v >= UNLIMITED_DISTANCE ? 0 : v),
                v -> v >= UNLIMITED_DISTANCE ? Component.translatable("coasters_immersion.value.unlimited")
                        : Component.translatable("coasters_immersion.value.chunks", v)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.sublevel_occlusion", "coasters_immersion.option.sublevel_occlusion.tooltip",
                ImmersionClientConfig.SUBLEVEL_OCCLUSION.get(),
                b -> ImmersionClientConfig.SUBLEVEL_OCCLUSION.set(b)));
        // Smoothing is a plain percentage, like the other performance sliders.
        add(ImmersionRow.slider(
                "coasters_immersion.option.sublevel_smoothing", "coasters_immersion.option.sublevel_smoothing.tooltip",
                0, 100, 5, ImmersionClientConfig.SUBLEVEL_SMOOTHING.getAsInt(),
                v -> ImmersionClientConfig.SUBLEVEL_SMOOTHING.set(v), ImmersionOptionsScreen::percent));
    }

    /** Head tracking, fine camera, ride-path smoothing, and mod-interaction switches. */
    private void addAdvancedPage() {
        add(ImmersionRow.header("gui.coasters_immersion.group.head"));
        // Percent of camera motion that the head follows.
        add(ImmersionRow.slider(
                "coasters_immersion.option.head_follows_camera", "coasters_immersion.option.head_follows_camera.tooltip",
                0, 100, 5, ImmersionClientConfig.HEAD_FOLLOWS_CAMERA.getAsInt(),
                v -> ImmersionClientConfig.HEAD_FOLLOWS_CAMERA.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.bool(
                "coasters_immersion.option.anchor_head", "coasters_immersion.option.anchor_head.tooltip",
                ImmersionClientConfig.ANCHOR_HEAD.get(),
                b -> ImmersionClientConfig.ANCHOR_HEAD.set(b)));
        // 0..60 in steps of 2, always shown in degrees, with no Off case at 0.
        add(ImmersionRow.slider(
                "coasters_immersion.option.neck_freedom", "coasters_immersion.option.neck_freedom.tooltip",
                0, 60, 2, ImmersionClientConfig.NECK_FREEDOM.getAsInt(),
                v -> ImmersionClientConfig.NECK_FREEDOM.set(v),
                v -> Component.translatable("coasters_immersion.value.degrees", v)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.lock_body_to_seat", "coasters_immersion.option.lock_body_to_seat.tooltip",
                ImmersionClientConfig.LOCK_BODY_TO_SEAT.get(),
                b -> ImmersionClientConfig.LOCK_BODY_TO_SEAT.set(b)));
        add(ImmersionRow.slider(
                "coasters_immersion.option.body_travel", "coasters_immersion.option.body_travel.tooltip",
                0, 100, 5, ImmersionClientConfig.BODY_TRAVEL.getAsInt(),
                v -> ImmersionClientConfig.BODY_TRAVEL.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.slider(
                "coasters_immersion.option.inverted_hang", "coasters_immersion.option.inverted_hang.tooltip",
                0, 100, 5, ImmersionClientConfig.INVERTED_HANG.getAsInt(),
                v -> ImmersionClientConfig.INVERTED_HANG.set(v), ImmersionOptionsScreen::percent));
        // Three-way mode, picked with a slider.
        add(ImmersionRow.slider(
                "coasters_immersion.option.hands_up_mode", "coasters_immersion.option.hands_up_mode.tooltip",
                0, 2, 1, ImmersionClientConfig.HANDS_UP_MODE.getAsInt(),
                v -> ImmersionClientConfig.HANDS_UP_MODE.set(v),
                v -> Component.translatable("coasters_immersion.hands_up_mode." + v)));

        add(ImmersionRow.header("gui.coasters_immersion.group.smoothing"));
        // The four smoothing and stabilisation sliders share the 0..100 range, the step of 5 and
        // the percent label.
        add(ImmersionRow.slider(
                "coasters_immersion.option.curve_smoothing", "coasters_immersion.option.curve_smoothing.tooltip",
                0, 100, 5, ImmersionClientConfig.CURVE_SMOOTHING.getAsInt(),
                v -> ImmersionClientConfig.CURVE_SMOOTHING.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.slider(
                "coasters_immersion.option.turn_softening", "coasters_immersion.option.turn_softening.tooltip",
                0, 100, 5, ImmersionClientConfig.TURN_SOFTENING.getAsInt(),
                v -> ImmersionClientConfig.TURN_SOFTENING.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.slider(
                "coasters_immersion.option.roll_stabilization", "coasters_immersion.option.roll_stabilization.tooltip",
                0, 100, 5, ImmersionClientConfig.ROLL_STABILIZATION.getAsInt(),
                v -> ImmersionClientConfig.ROLL_STABILIZATION.set(v), ImmersionOptionsScreen::percent));
        add(ImmersionRow.slider(
                "coasters_immersion.option.pitch_stabilization", "coasters_immersion.option.pitch_stabilization.tooltip",
                0, 100, 5, ImmersionClientConfig.PITCH_STABILIZATION.getAsInt(),
                v -> ImmersionClientConfig.PITCH_STABILIZATION.set(v), ImmersionOptionsScreen::percent));

        add(ImmersionRow.header("gui.coasters_immersion.group.compat"));
        // Compatibility switches. Like every other row, each writes through to its own config
        // value.
        add(ImmersionRow.bool(
                "coasters_immersion.option.shader_reload_fix", "coasters_immersion.option.shader_reload_fix.tooltip",
                ImmersionClientConfig.SHADER_RELOAD_FIX.get(),
                b -> ImmersionClientConfig.SHADER_RELOAD_FIX.set(b)));
        add(ImmersionRow.bool(
                "coasters_immersion.option.telemetry", "coasters_immersion.option.telemetry.tooltip",
                ImmersionClientConfig.TELEMETRY_ENABLED.getAsBoolean(),
                b -> ImmersionClientConfig.TELEMETRY_ENABLED.set(b)));
    }

    // ------------------------------------------------------------------ layout

    private int cardTop() {
        // The in-world cards sit MARGIN from the top and fill the height down to MARGIN from the
        // bottom.
        return MARGIN;
    }

    private int cardHeight() {
        return this.height - MARGIN * 2;
    }

    private int rightWidth() {
        // Example at width 854: available is max(200, 854-132-24-40) = 658, and 854*0.36 = 307
        // falls inside 260..330, so the result is 307. At width 400, available is 204 and the
        // clamp gives 260, so min() returns 204. That leaves room for the sidebar on narrow
        // screens.
        int available = Math.max(200, this.width - NAV_W - MARGIN * 3 - 40);
        return Math.min(Mth.clamp((int) (this.width * 0.36F), 260, 330), available);
    }

    /** Pixels a card of the given width is pushed offscreen; 0 when docked. */
    private int slidePx(int w) {
        // When away() is 0 the card stays docked. When it is 1 the card moves by its width plus
        // 14, which puts it fully past the screen edge with a few pixels to spare.
        return Math.round(away() * (w + MARGIN + 6));
    }

    /** How far the settings card is offscreen right now, taking manual collapse, the entrance
     *  animation and the close animation all at once. */
    private float away() {
        // Whichever is further off screen wins, so a collapsed card stays hidden during the intro,
        // and an opening card still slides in even when slide is 0. At intro 0 the result is 1.
        return Math.max(this.slide, 1f - easeInOut(this.intro));
    }

    /** True once the open animation has finished and the screen is not closing. */
    private boolean settled() {
        // The 0.97 threshold lets input turn on slightly before the ease finishes. rowAt, pageAt
        // and the button activation all depend on this check.
        return !this.closing && this.intro > 0.97f;
    }

    /**
     * Only sets the flag. render then lowers intro, and tick swaps to the parent once intro
     * reaches 0.
     */
    private void beginClose() {
        this.closing = true;
    }

    /** No world loaded: this opens on the title screen, so use the single wide layout
     *  rather than the sidebar/panel pair sized for gameplay. */
    private boolean titleMode() {
        // Nearly every layout method branches on this, so the layout switches when a world loads
        // or unloads.
        return Minecraft.getInstance().level == null;
    }

    private int tWidth() {
        // Caps the title window at 680 px and always leaves at least 2*MARGIN on each side.
        return Math.min(this.width - MARGIN * 4, 680);
    }

    private int tHeight() {
        return Math.min(this.height - MARGIN * 4, 330);
    }

    private int tLeft() {
        return (this.width - tWidth()) / 2;
    }

    private int tTop() {
        // Rise from below the screen when opening, sink the same way when closing.
        int rest = (this.height - tHeight()) / 2;
        // The offset shrinks from height-rest+12 down to 0 as intro goes to 1. For example, at
        // height 240 tHeight is 208 and rest is 16, so at intro 0 the window top is 252, fully
        // below the screen.
        return rest + Math.round((1f - easeInOut(this.intro)) * (this.height - rest + 12));
    }

    private int infoWidth() {
        // A quarter of the window width, clamped to 110..170. At the full 680 px width it is 170.
        return Mth.clamp((int) (tWidth() * 0.25F), 110, 170);
    }

    private int navLeft() {
        // In-world, the sidebar slides out to the left by NAV_W+14 when away() reaches 1. In title
        // mode it does not slide, because tTop moves the whole window instead.
        return titleMode() ? tLeft() + MARGIN : MARGIN - slidePx(NAV_W);
    }

    private int rightLeft() {
        // Mirror of navLeft: the settings card slides out to the right.
        return this.width - MARGIN - rightWidth() + slidePx(rightWidth());
    }

    private int listLeft() {
        if (titleMode()) {
            // The list starts 10 px to the right of the nav column.
            return navLeft() + NAV_W + 10;
        }
        return rightLeft() + MARGIN;
    }

    private int listWidth() {
        if (titleMode()) {
            // Subtracts the margins, the nav column, the info column, their two 10 px gaps and 6
            // px for the scrollbar. For example, tWidth 680 gives 680-8-132-10-170-10-8-6 = 336.
            return tWidth() - MARGIN - NAV_W - 10 - infoWidth() - 10 - MARGIN - 6;
        }
        // The list starts MARGIN inside the card. The remaining 14 px on the right hold the
        // scrollbar, drawn 5..7 px past the list, plus the margin.
        return rightWidth() - 22;
    }

    private int listTop() {
        // In-world the list begins below the page-title band of height HEAD_H.
        return titleMode() ? tTop() + T_HEADER : cardTop() + HEAD_H;
    }

    private int listBottom() {
        // In-world this reserves DESC_H+14 below the list. drawDescription places its box at
        // listBottom()+6, so the box ends 8 px above the card's bottom edge.
        return titleMode() ? tTop() + tHeight() - 12
                : cardTop() + cardHeight() - DESC_H - 14;
    }

    private int navItem() {
        if (titleMode()) {
            // Splits the height left in the window among the seven pages, clamped to 16..24. For
            // example, tHeight 208 gives (208-52-8-18-14)/7 = 16.
            return Mth.clamp((tHeight() - T_HEADER - MARGIN - BUTTON_H - 14) / PAGES.length, 16, 24);
        }
        // Leaves room for the title block and two stacked buttons. For example, height 240 gives
        // cardHeight 224, then (224-48-8-4-36-8)/7 = 17.
        int avail = cardHeight() - TITLE_H - MARGIN - 4 - BUTTON_H * 2 - 8;
        return Mth.clamp(avail / PAGES.length, 16, 22);
    }

    /** The sidebar's height, derived from its content. */
    private int navHeight() {
        // Sizes the in-world sidebar from its contents rather than from the screen. With navItem
        // 17 this gives 48+119+8+36+4+8 = 223.
        int content = TITLE_H + navItem() * PAGES.length + MARGIN + BUTTON_H * 2 + 4;
        return content + MARGIN;
    }

    /** Where the sidebar's nav list begins, below the title block. */
    private int navListTop() {
        // In-world the nav list begins after the title block. In title mode it lines up with the
        // top of the settings list.
        return titleMode() ? tTop() + T_HEADER : cardTop() + TITLE_H;
    }

    private int maxScroll() {
        // How far the rows overflow the visible band, or 0 when they all fit, which also hides the
        // scrollbar.
        int content = this.rows.size() * ImmersionRow.STRIDE;
        int visible = listBottom() - listTop();
        return Math.max(0, content - visible);
    }

    private int rowTop(int index) {
        // Y position before the page-change slide offset that drawList adds.
        return listTop() + index * ImmersionRow.STRIDE - this.scroll;
    }

    /**
     * Returns -1 while the cards are collapsed or animating, so clicks cannot land on moving rows.
     * The 4 px side slop matches the scissor box in drawList.
     */
    private int rowAt(double mx, double my) {
        if (this.collapsed || !settled()) {
            return -1;
        }
        if (mx < this.listLeft() - 4 || mx > this.listLeft() + this.listWidth() + 4
                || my < this.listTop() || my > this.listBottom()) {
            return -1;
        }
        // my is at least listTop and scroll is never negative, so the truncating cast floors the
        // value. The index check below rejects positions in the empty space after the last row.
        int index = (int) ((my - this.listTop() + this.scroll) / ImmersionRow.STRIDE);
        return index < 0 || index >= this.rows.size() ? -1 : index;
    }

    private int pageAt(double mx, double my) {
        int left = navLeft();
        // The nav rows are inset 6 px from each side of the column. There is no check on the
        // bottom edge here; the index bound below handles it.
        if (this.collapsed || !settled() || mx < left + 6 || mx > left + NAV_W - 6 || my < navListTop()) {
            return -1;
        }
        // For example, with navItem 17, a point 40 px below navListTop gives index 2, which is
        // PASSENGER.
        int index = (int) ((my - navListTop()) / navItem());
        return index < 0 || index >= PAGES.length ? -1 : index;
    }

    private boolean live() {
        // A running preview ride counts as riding. Otherwise the player must currently be a
        // passenger of some vehicle.
        if (PreviewRide.active()) {
            return true;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.isPassenger();
    }

    // ------------------------------------------------------------------ widgets

    @Override
    protected void init() {
        // Records the preset before building the rows, so the next tick does not see a change and
        // rebuild straight away. scroll is clamped because a re-init can change the screen size.
        this.shownPreset = ImmersionPresets.current();
        buildRows();
        this.scroll = Mth.clamp(this.scroll, 0, maxScroll());
        // Size and position are placeholders; placeWidgets sets the real ones every frame. The
        // press handler refreshes its own label at once instead of waiting for the next frame.
        this.previewButton = addRenderableWidget(new FlatButton(0, 0, 10, BUTTON_H,
                previewLabel(), b -> {
            PreviewRide.toggle();
            b.setMessage(previewLabel());
        }, true));
        this.doneButton = addRenderableWidget(new FlatButton(0, 0, 10, BUTTON_H, CommonComponents.GUI_DONE,
                b -> beginClose(), false));
        // Toggles collapse only. render eases slide toward the new state.
        this.foldButton = addRenderableWidget(new FlatButton(0, 0, 10, 16, foldLabel(),
                b -> this.collapsed = !this.collapsed, false));
        placeWidgets();
    }

    private Component previewLabel() {
        return Component.translatable(PreviewRide.active()
                ? "preview.coasters_immersion.stop" : "preview.coasters_immersion.start");
    }

    private Component foldLabel() {
        return Component.translatable(this.collapsed
                ? "gui.coasters_immersion.show" : "gui.coasters_immersion.hide");
    }

    /**
     * Runs every frame because the positions follow the animated navLeft and tTop.
     */
    private void placeWidgets() {
        if (titleMode()) {
            // Title mode hides the preview and fold buttons; Done sits at the bottom of the nav column.
            this.previewButton.visible = false;
            this.previewButton.active = false;
            this.foldButton.visible = false;
            this.foldButton.active = false;
            // Done sits MARGIN above the bottom of the title window.
            this.doneButton.setPosition(navLeft() + 2, tTop() + tHeight() - MARGIN - BUTTON_H);
            this.doneButton.setWidth(NAV_W - 4);
            // Done only accepts presses once the window has settled.
            this.doneButton.active = settled();
            return;
        }
        this.previewButton.visible = true;
        int x = navLeft() + MARGIN;
        int w = NAV_W - MARGIN * 2;
        // Bottom of the sidebar card, inset by the margin.
        int edge = cardTop() + navHeight() - MARGIN;
        // Preview sits above Done with a 4 px gap. Both are inset by MARGIN inside the sidebar.
        this.previewButton.setPosition(x, edge - BUTTON_H * 2 - 4);
        this.previewButton.setWidth(w);
        this.doneButton.setPosition(x, edge - BUTTON_H);
        this.doneButton.setWidth(w);
        // The labels are refreshed on each frame, so the preview label follows
        // PreviewRide.active() even when it changes without a press.
        this.previewButton.setMessage(previewLabel());
        this.previewButton.accent = this.accent;
        this.foldButton.setMessage(foldLabel());
        // The fold button is as wide as its text plus 18 px of padding, centred horizontally 6 px
        // from the top.
        int fw = this.font.width(this.foldButton.getMessage()) + 18;
        this.foldButton.setWidth(fw);
        this.foldButton.setPosition((this.width - fw) / 2, 6);
        // Shown only while live(). Its active state ends up being visible and settled, but not
        // collapsed, so it stays usable to bring the cards back.
        this.foldButton.visible = live();
        this.foldButton.active = this.foldButton.visible;
        // While the cards are hidden, Preview and Done are disabled, so presses cannot reach
        // buttons that are off screen.
        this.previewButton.active = !this.collapsed && settled();
        this.doneButton.active = !this.collapsed && settled();
        this.foldButton.active = this.foldButton.active && settled();
    }

    @Override
    public boolean isPauseScreen() {
        // Pauses only when nothing is being ridden or previewed, so a running ride keeps moving
        // behind the menu.
        return !live();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the title screen gets the vanilla background, and only once per frame; in-world the
        // ride stays visible.
        if (titleMode() && !this.backgroundDrawn) {
            // In-world nothing is drawn here, so the world and ride show behind the translucent
            // cards.
            super.renderBackground(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void tick() {
        // The close handoff is checked before the preset check, so a closing screen never rebuilds
        // its rows.
        super.tick();
        // Setting the parent screen removes this one, which triggers removed().
        if (this.closing && this.intro <= 0f) {
            Minecraft.getInstance().setScreen(this.parent);
            return;
        }
        // Skipped mid-drag, because a rebuild would replace the dragged row object.
        if (this.dragged == null && ImmersionPresets.current() != this.shownPreset) {
            this.shownPreset = ImmersionPresets.current();
            buildRows();
            this.scroll = Mth.clamp(this.scroll, 0, maxScroll());
        }
    }

    @Override
    public void removed() {
        // After stopping the preview and remembering the custom preset, the save runs last.
        super.removed();
        // Leaving the screen always ends the preview ride.
        PreviewRide.stop();
        ImmersionPresets.rememberCustom();
        ImmersionClientConfig.save();
    }

    @Override
    public void onClose() {
        // Turns Escape and other close requests into the exit animation instead of an instant
        // switch.
        beginClose();
    }

    // ------------------------------------------------------------------ render

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // dt is in seconds and capped at 0.1, so a long stall advances the animations by at most a
        // tenth of a second. On the first frame dt is 0.
        long now = System.nanoTime();
        float dt = this.lastFrame == 0 ? 0f : Math.min(0.1f, (now - this.lastFrame) / 1_000_000_000f);
        this.lastFrame = now;

        // The fold button is hidden when not riding, so a stale collapse is cleared here to avoid
        // leaving the cards hidden with no way back.
        if (!live()) {
            this.collapsed = false;
        }
        float wantCard = PreviewRide.active() ? 1f : 0f;
        // Exponential smoothing that does not depend on frame rate. At 60 fps (dt ≈ 0.0167) each
        // frame closes about 14% of the gap to the target.
        this.card += (wantCard - this.card) * (1f - (float) Math.exp(-dt * 9.0));
        // slide uses a faster rate (12) than card (9). Each frame closes about 18% of the gap at
        // 60 fps.
        this.slide += ((this.collapsed ? 1f : 0f) - this.slide) * (1f - (float) Math.exp(-dt * 12.0));
        // The page fade rises linearly rather than exponentially, so it reaches 1 in a fixed time.
        this.pageFade = Math.min(1f, this.pageFade + dt * 6f);
        this.time += dt;
        // Open over 0.55 s; close a little faster, over 0.45 s.
        this.intro = this.closing ? Math.max(0f, this.intro - dt / 0.45f) : Math.min(1f, this.intro + dt / 0.55f);

        // Ease the accent towards the active page colour so category switches melt rather than snap.
        this.accent = ImmersionRow.mix(this.accent, this.page.color, 1f - (float) Math.exp(-dt * 10.0));

        // Runs before drawing so the buttons use the same frame's layout as the cards.
        placeWidgets();

        // backgroundDrawn is true only while super.render runs, so the renderBackground call made
        // inside super.render is skipped, and the flag is false again before returning.
        if (titleMode()) {
            // Title-screen layout: draw the background once here, then keep super.render from
            // drawing it again.
            this.backgroundDrawn = false;
            renderBackground(graphics, mouseX, mouseY, partialTick);
            this.backgroundDrawn = true;
            drawTitleLayout(graphics, mouseX, mouseY);
            super.render(graphics, mouseX, mouseY, partialTick);
            this.backgroundDrawn = false;
            return;
        }

        // Once the cards have fully eased offscreen they are invisible — skip drawing them.
        if (away() < 0.99f) {
            drawNav(graphics, mouseX, mouseY);
            drawSettings(graphics, mouseX, mouseY);
        }
        // Runs after the cards, so the buttons draw on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);
        // 84 px below the sidebar is the space the preview HUD is given. For example, at height
        // 240 with navHeight 223, previewY is 239, so the HUD moves to y 28.
        int previewY = cardTop() + navHeight() + MARGIN;
        int spare = this.height - previewY;
        // Preview HUD below the sidebar when there is room, otherwise centred near the top.
        if (spare >= 84) {
            PreviewHud.render(graphics, this.font, navLeft(), previewY, NAV_W, this.card, dt);
        } else {
            PreviewHud.render(graphics, this.font, (this.width - NAV_W) / 2, 28, NAV_W, this.card, dt);
        }
    }

    /**
     * Card index 1 is the sidebar, 2 the settings card and 3 the title window. drawCard passes it
     * to MenuDecor.sparkles, and drawInfo passes its own 7.
     */
    private void drawCard(GuiGraphics graphics, int x, int y, int w, int h, int index) {
        // Drop shadow, then the card body.
        ImmersionRow.tile(graphics, x - 1, y - 1, w + 2, h + 2, 0x40000000);
        ImmersionRow.tile(graphics, x, y, w, h, CARD);
        // Accent gradient under the header fading out downward, and a solid accent strip on top.
        int rgb = this.accent & 0xFFFFFF;
        graphics.fillGradient(x + 1, y + 2, x + w - 1, y + TITLE_H, 0x34000000 | rgb, rgb);
        // A 2 px accent strip along the top edge, inset 2 px from each side.
        graphics.fill(x + 2, y, x + w - 2, y + 2, this.accent);
        // Sparkles in the card's accent colour.
        MenuDecor.sparkles(graphics, x + 4, y + 4, w - 8, h - 8, w > 200 ? 16 : 10,
                rgb, this.time, index);
        // Corner brackets in the accent colour at alpha 0xB0.
        MenuDecor.brackets(graphics, x, y, w, h, 0xB0000000 | rgb);
    }

    private void drawNav(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = navLeft();
        int y = cardTop();
        drawCard(graphics, x, y, NAV_W, navHeight(), 1);

        // Scales only the two name lines, and pops the pose so the scale does not leak into later
        // drawing.
        graphics.pose().pushPose();
        graphics.pose().translate(x + MARGIN + 4, y + MARGIN + 3, 0);
        graphics.pose().scale(1.1F, 1.1F, 1F);
        // The mod name on two lines, the second in the accent colour.
        graphics.drawString(this.font, "Coasters", 0, 0, TEXT, false);
        graphics.drawString(this.font, "Immersion", 0, 11, this.accent, false);
        graphics.pose().popPose();

        // An empty version means the lookup failed or found nothing, so the line is left out.
        String version = ModVersion.get();
        if (!version.isEmpty()) {
            graphics.drawString(this.font, "v" + version, x + MARGIN + 4, y + MARGIN + 29, DIM, false);
        }

        drawNavItems(graphics, mouseX, mouseY);
    }

    /** The page nav rows, shared by the sidebar and the title-mode layout. */
    private void drawNavItems(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = navLeft();
        // Hover uses the same pageAt geometry as clicks, so highlight and hit area match,
        // including being off while not settled.
        int hover = pageAt(mouseX, mouseY);
        int items = navItem();

        for (int i = 0; i < PAGES.length; i++) {
            Page entry = PAGES[i];
            // Each slot is navItem tall, with a 2 px gap left by ih = items-2.
            int iy = navListTop() + i * items;
            int ih = items - 2;
            boolean selected = entry == this.page;
            int rgb = entry.color & 0xFFFFFF;
            // Selection takes priority over hover, so the open page never shows the hover tint.
            if (selected) {
                // A category-coloured slab with its own edge bar — reads as "this one is open".
                ImmersionRow.tile(graphics, x + 6, iy, NAV_W - 12, ih, 0x34000000 | rgb);
                graphics.fill(x + 6, iy + 1, x + 8, iy + ih - 1, entry.color);
            } else if (i == hover) {
                ImmersionRow.tile(graphics, x + 6, iy, NAV_W - 12, ih, 0x16FFFFFF);
            }
            int cy = iy + ih / 2;
            MenuDecor.icon(graphics, i, x + 12, cy - 3, selected ? entry.color : 0xAA000000 | rgb);
            // 97 px keeps the title inside the slab: it starts 25 px in and ends 10 px before the
            // column edge.
            graphics.drawString(this.font, fit(entry.title, 97), x + 25,
                    iy + (ih - this.font.lineHeight) / 2 + 1,
                    selected ? 0xFFFFFFFF : i == hover ? TEXT : 0xFFB4BCC8, false);
        }
    }

    /** The whole menu as one wide window for the title screen: title across the top, page nav on
     *  the left, the settings list in the middle and the info panel on the right. */
    private void drawTitleLayout(GuiGraphics graphics, int mouseX, int mouseY) {
        // The layout is drawn in order of window card, title block, nav, list and then info. The
        // info panel needs the hover index that drawList returns.
        int x = tLeft();
        int y = tTop();
        int w = tWidth();

        // One card for the whole window.
        drawCard(graphics, x, y, w, tHeight(), 3);

        // Title block: mod name large, version at the right, and a quiet divider under both.
        graphics.pose().pushPose();
        graphics.pose().translate(x + MARGIN * 2, y + MARGIN + 3, 0);
        graphics.pose().scale(1.5F, 1.5F, 1F);
        // Measured at unscaled size and then drawn inside the 1.5x pose, so the gap scales
        // together with the text.
        int nameW = this.font.width("Coasters ");
        graphics.drawString(this.font, "Coasters ", 0, 0, TEXT, false);
        graphics.drawString(this.font, "Immersion", nameW, 0, this.accent, false);
        graphics.pose().popPose();
        String version = ModVersion.get();
        if (!version.isEmpty()) {
            String text = "v" + version;
            // Right-aligned against the window edge, unscaled.
            graphics.drawString(this.font, text, x + w - MARGIN * 2 - this.font.width(text), y + MARGIN + 6, DIM, false);
        }
        // The mini coaster and the 1 px divider both fill the band just above T_HEADER, where the
        // nav and list begin.
        MenuDecor.miniCoaster(graphics, x + MARGIN * 2, y + T_HEADER - 22, w - MARGIN * 4,
                this.accent & 0xFFFFFF, this.time);
        graphics.fill(x + MARGIN + 2, y + T_HEADER - 7, x + w - MARGIN - 2, y + T_HEADER - 6, 0x22FFFFFF);

        drawNavItems(graphics, mouseX, mouseY);
        int hover = drawList(graphics, mouseX, mouseY);
        drawInfo(graphics, hover);
    }

    /** The title-mode info column: the page icon, and the title and description of the page or
     *  of the hovered row. */
    private void drawInfo(GuiGraphics graphics, int hover) {
        // The column spans the list's vertical band against the right margin, so it moves with
        // tTop during the animation.
        int w = infoWidth();
        int x = tLeft() + tWidth() - MARGIN - w;
        int y = listTop();
        int h = listBottom() - listTop();

        // Boxed surface behind the text.
        ImmersionRow.tile(graphics, x, y, w, h, 0x12FFFFFF);
        graphics.fill(x, y + 1, x + 2, y + h - 1, this.accent);
        MenuDecor.sparkles(graphics, x + 4, y + 4, w - 8, 52, 6, this.accent & 0xFFFFFF, this.time, 7);
        MenuDecor.icon(graphics, this.page.ordinal(), x + (w - 28) / 2, y + 10, this.accent, 4);

        Component title = this.page.title;
        Component body = this.page.description;
        // Only interactive rows that have a tooltip take over the panel. Hovering a header or
        // empty space leaves the page text.
        if (hover >= 0 && this.rows.get(hover).interactive() && this.rows.get(hover).tooltip() != null) {
            title = this.rows.get(hover).label();
            body = this.rows.get(hover).tooltip();
        }
        // 10 px padding on each side of the text.
        int textW = w - 10 * 2;
        graphics.drawString(this.font, fit(title, textW), x + 10, y + 46, this.accent, false);

        // Tell the player this panel is live: hovering any row fills it.
        net.minecraft.network.chat.FormattedText hint = Component.translatable("gui.coasters_immersion.title_hint");
        List<FormattedCharSequence> hintLines = this.font.split(hint, textW);
        // The hint is placed first, from the bottom up, at 10 px per line. The body then gets
        // whatever space remains above it.
        int bottom = y + h - 8 - hintLines.size() * 10;
        for (int i = 0; i < hintLines.size(); i++) {
            graphics.drawString(this.font, hintLines.get(i), x + 10, bottom + i * 10, DIM, false);
        }

        List<FormattedCharSequence> lines = this.font.split(body, textW);
        // For example, h 144 with two hint lines gives bottom = y+116, so (116-6-60)/10 = 5 body
        // lines. Extra lines are dropped, and a negative result clamps to 0.
        int capacity = Math.max(0, (bottom - 6 - (y + 60)) / 10);
        for (int i = 0; i < Math.min(capacity, lines.size()); i++) {
            graphics.drawString(this.font, lines.get(i), x + 10, y + 60 + i * 10, 0xFFB4BCC8, false);
        }
    }

    /** Single-line truncation to the given width, ending in an ellipsis when cut. */
    private Component fit(Component text, int maxWidth) {
        // Text that already fits is returned unchanged, with its styling.
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        // Cuts the plain string to the width minus the ellipsis, so a truncated result loses the
        // original styling. A width smaller than the ellipsis clamps to 0 and leaves only the
        // ellipsis.
        return Component.literal(this.font.plainSubstrByWidth(text.getString(),
                Math.max(0, maxWidth - this.font.width("\u2026"))) + "\u2026");
    }

    /** The settings card: page title, decoration, the row list and the description box. */
    private void drawSettings(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title is drawn at 1.2x inside its own pose push, so the scale stays local to it.
        int x = rightLeft();
        int y = cardTop();
        int w = rightWidth();
        drawCard(graphics, x, y, w, cardHeight(), 2);
        graphics.pose().pushPose();
        graphics.pose().translate(x + MARGIN + 4, y + MARGIN + 3, 0);
        graphics.pose().scale(1.2F, 1.2F, 1F);
        graphics.drawString(this.font, this.page.title, 0, 0, this.accent, false);
        graphics.pose().popPose();

        // Fills the band just above listTop, which starts at HEAD_H.
        MenuDecor.miniCoaster(graphics, x + 10, y + HEAD_H - 14, w - 20, this.accent & 0xFFFFFF, this.time);

        int hovered = drawList(graphics, mouseX, mouseY);
        drawDescription(graphics, hovered);
    }

    /** The scrolling row list (with the page-change slide); returns the hovered row. */
    private int drawList(GuiGraphics graphics, int mouseX, int mouseY) {
        // Shared by both layouts. The hover index comes from rowAt and is returned so the info or
        // description panel can follow it.
        int left = listLeft();
        int w = listWidth();
        int top = listTop();
        int bottom = listBottom();
        // Rows start 8 px low after a page switch and rise as pageFade goes to 1. For example,
        // pageFade 0.5 gives ease 0.875, and 0.125*8 rounds to 1 px. Hit testing ignores this
        // offset.
        int pageSlide = Math.round((1f - ease(this.pageFade)) * 8f);
        int hovered = rowAt(mouseX, mouseY);

        // Clips rows to the list box, widened by the same 4 px as the hit test, so rows that are
        // partly scrolled out are cut cleanly.
        graphics.enableScissor(left - 4, top, left + w + 4, bottom);
        for (int i = 0; i < this.rows.size(); i++) {
            int ry = rowTop(i) + pageSlide;
            // Skips rows entirely outside the band; partly visible rows are drawn and clipped.
            if (ry + ImmersionRow.HEIGHT < top || ry > bottom) {
                continue;
            }
            this.rows.get(i).render(graphics, this.font, left, ry, w, i == hovered, this.accent);
        }
        graphics.disableScissor();

        int max = maxScroll();
        if (max > 0) {
            int track = bottom - top;
            // The thumb is proportional to visible/content, with a minimum of 18 px. For example,
            // track 150 and max 100 give 22500/250 = 90 px, and ty moves across the remaining 60
            // px as scroll goes 0..100.
            int thumb = Math.max(18, track * track / (track + max));
            int ty = top + (track - thumb) * this.scroll / max;
            graphics.fill(left + w + 5, top, left + w + 7, bottom, 0x22FFFFFF);
            graphics.fill(left + w + 5, ty, left + w + 7, ty + thumb, this.accent);
        }
        return hovered;
    }

    private void drawDescription(GuiGraphics graphics, int hovered) {
        // The box spans the card width minus the margins and starts 6 px under the list.
        int x = rightLeft() + MARGIN;
        int w = rightWidth() - MARGIN * 2;
        int y = listBottom() + 6;
        // Boxed surface behind the description.
        ImmersionRow.tile(graphics, x, y, w, DESC_H, 0x16FFFFFF);
        graphics.fill(x, y + 1, x + 2, y + DESC_H - 1, this.accent);

        Component title = this.page.title;
        Component body = this.page.description;
        // Same rule as drawInfo: only interactive rows that have a tooltip replace the page title
        // and description.
        if (hovered >= 0 && this.rows.get(hovered).interactive() && this.rows.get(hovered).tooltip() != null) {
            title = this.rows.get(hovered).label();
            body = this.rows.get(hovered).tooltip();
        }
        graphics.drawString(this.font, fit(title, w - 16), x + 8, y + 6, TEXT, false);

        List<FormattedCharSequence> lines = this.font.split(body, w - 16);
        // At most three body lines at 10 px, from y+18 to y+48, which fits inside DESC_H of 54.
        // Longer tooltips are cut off.
        for (int i = 0; i < Math.min(3, lines.size()); i++) {
            graphics.drawString(this.font, lines.get(i), x + 8, y + 18 + i * 10, DIM, false);
        }
    }

    /** Symmetric ease for the open/close easing — the outgoing half mirrors the incoming one. */
    private static float easeInOut(float t) {
        // A cubic ease-in-out. Both halves give 0.5 at t = 0.5, so the curve is continuous. Input
        // is clamped, so overshooting intro values are safe to pass.
        float c = Mth.clamp(t, 0f, 1f);
        return c < 0.5f ? 4f * c * c * c : 1f - (float) Math.pow(-2.0 * c + 2.0, 3) / 2f;
    }

    /** Fast lift then soft settle, so the page content slides up into place. */
    private static float ease(float t) {
        // A cubic ease-out. For example, t 0.5 gives 0.875, so most of the motion happens early.
        float c = Mth.clamp(t, 0f, 1f);
        return 1f - (1f - c) * (1f - c) * (1f - c);
    }

    // ------------------------------------------------------------------ input

    private void click() {
        // Plays the vanilla UI click at pitch 1.
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    /**
     * Picking the page that is already open does nothing and keeps its scroll position. Any other
     * page resets scroll to the top and restarts the slide.
     */
    private void select(Page page) {
        if (page == this.page) {
            return;
        }
        this.page = page;
        this.scroll = 0;
        this.pageFade = 0f;
        buildRows();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. The nav is checked before the rows, and other
        // buttons fall through to the vanilla handling.
        if (button == 0) {
            int pageIndex = pageAt(mouseX, mouseY);
            if (pageIndex >= 0) {
                click();
                select(PAGES[pageIndex]);
                return true;
            }

            int row = rowAt(mouseX, mouseY);
            if (row >= 0) {
                ImmersionRow widget = this.rows.get(row);
                // Clicks on non-interactive rows such as headers are consumed without a sound and
                // do not start a drag.
                if (!widget.interactive()) {
                    return true;
                }
                // The row reports whether the click did something, which decides the sound. The
                // drag starts either way, so a slider can be pressed and then dragged.
                if (widget.click(listLeft(), rowTop(row), listWidth(), mouseX, mouseY)) {
                    click();
                }
                this.dragged = widget;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.dragged != null) {
            // Only the mouse x position is forwarded, along with the list geometry the row needs
            // to turn it into a value.
            this.dragged.drag(listLeft(), listWidth(), mouseX);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release ends the drag and consumes the event, even if it is not the button
        // that started it.
        if (this.dragged != null) {
            this.dragged = null;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves one row stride, and wheel up (positive scrollY) moves toward the
        // top. The event is reported as handled wherever the pointer is.
        this.scroll = Mth.clamp(this.scroll - (int) (scrollY * ImmersionRow.STRIDE), 0, maxScroll());
        return true;
    }

    // ------------------------------------------------------------------ widgets

    /** A flat button with no vanilla texture; the primary one is filled with the accent colour. */
    private static final class FlatButton extends Button {
        /**
         * Primary buttons are filled with the accent colour and use dark text. The others use a
         * faint white fill and light text.
         */
        private final boolean primary;

        /**
         * Starts at the default accent. placeWidgets copies the screen's eased accent onto the
         * preview button every frame.
         */
        private int accent = ImmersionRow.ACCENT;

        private FlatButton(int x, int y, int width, int height, Component message, OnPress action, boolean primary) {
            super(x, y, width, height, message, action, DEFAULT_NARRATION);
            this.primary = primary;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Hover or keyboard focus lightens the fill: primary buttons mix 25% toward white, and
            // others raise their white alpha from 0x26 to 0x44.
            boolean hot = isHoveredOrFocused();
            int fill = this.primary ? (hot ? ImmersionRow.mix(this.accent, 0xFFFFFFFF, 0.25f) : this.accent)
                    : (hot ? 0x44FFFFFF : 0x26FFFFFF);
            ImmersionRow.tile(graphics, getX(), getY(), this.width, this.height, fill);

            Font font = Minecraft.getInstance().font;
            Component message = getMessage();
            int textWidth = font.width(message);
            // Shrinks labels wider than the button minus 8 px. For example, width 116 and text 140
            // give a scale of 108/140 ≈ 0.77. Text never grows above 1.
            float scale = textWidth > this.width - 8 ? (this.width - 8) / (float) textWidth : 1f;
            graphics.pose().pushPose();
            graphics.pose().translate(getX() + this.width / 2f, getY() + (this.height - 9 * scale) / 2f + 1, 0);
            graphics.pose().scale(scale, scale, 1F);
            // Drawn at minus half the width, so the label centres on the translated midpoint after
            // scaling.
            graphics.drawString(font, message, -textWidth / 2, 0,
                    this.primary ? 0xFF06141A : 0xFFE9ECF1, false);
            graphics.pose().popPose();
        }
    }

    /** Current mod version from the mod container, resolved once. */
    private static final class ModVersion {
        /**
         * null until the first call to get. After that it holds the version, or "" when the lookup
         * finds nothing or throws.
         */
        private static String cached;

        static String get() {
            if (cached == null) {
                try {
                    // The mod is looked up by its id. An absent container gives "", and the result
                    // is cached so the lookup runs at most once.
                    cached = ModList.get().getModContainerById("coasters_immersion")
                            .map(mod -> mod.getModInfo().getVersion().toString()).orElse("");
                } catch (Throwable ignored) {
                    // Any failure, including errors, falls back to "". That is cached too, so the
                    // lookup is not retried.
                    cached = "";
                }
            }
            return cached;
        }
    }
}
