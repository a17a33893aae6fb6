/*
 * Declares the client options for ride immersion as a NeoForge config spec and exposes them
 * through static getters. Each option field is registered on one shared builder in textual order,
 * and SPEC is built from it only after every define has run. The getters first check whether the
 * spec is loaded and return a fixed fallback until it is. Most percentage options are turned into
 * 0–1 fractions. Several camera getters also depend on the master cinematic switch, and the
 * smoothing getters depend on an in-memory toggle that is never written to the file.
 */
package dev.mito.coastersimmersion.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuracion de cliente de la inmersion en atracciones.
 */
public final class ImmersionClientConfig {

    /**
     * Static initializers run top to bottom, so each define below adds its option to this builder
     * before SPEC is built near the end. A define placed after the build call would not be part of
     * the spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // --- Emotes
    public static final ModConfigSpec.BooleanValue EMOTES_ENABLED =
            BUILDER.comment("Permite abrir el menu radial de emotes yendo montado.")
                    .define("emotes.enabled", true);
    public static final ModConfigSpec.BooleanValue SHOW_OTHER_PASSENGERS =
            BUILDER.comment("Mostrar los emotes de los demas pasajeros.")
                    .define("emotes.show_others", true);

    // --- Cinematica
    public static final ModConfigSpec.BooleanValue CINEMATIC_ENABLED =
            BUILDER.comment("Interruptor maestro de TODOS los efectos de camara.",
                            "Con esto en false, Immersion no toca la camara en absoluto.")
                    .define("camera.enabled", true);
    /**
     * Read only through dynamicFov(), which also requires the master cinematic switch, so turning
     * off camera.enabled turns this off as well.
     */
    public static final ModConfigSpec.BooleanValue DYNAMIC_FOV =
            BUILDER.comment("Abrir el campo de vision con la velocidad.")
                    .define("camera.dynamic_fov", true);
    /**
     * Stored in degrees. maxFovIncrease() returns it unscaled (15 stays 15.0) and checks only
     * whether the spec is loaded, not the cinematic switch.
     */
    public static final ModConfigSpec.IntValue MAX_FOV_INCREASE =
            BUILDER.comment("Grados maximos que se abre el campo de vision a velocidad punta.")
                    .defineInRange("camera.max_fov_increase", 15, 0, 40);
    /**
     * bankingIntensity() turns the percentage into a fraction, so the default 10 gives 0.10. It
     * returns 0.0 when camera effects are off.
     */
    public static final ModConfigSpec.IntValue BANKING_INTENSITY =
            BUILDER.comment("Porcentaje de inclinacion lateral que la camara acompana en las curvas.",
                            "10 es poco sobre el papel y es justo lo que se ve bien: la formula del peralte",
                            "real ya da angulos generosos, asi que una fraccion pequena basta para que se",
                            "note sin marear.")
                    .defineInRange("camera.banking_intensity", 10, 0, 100);
    /**
     * cameraShake() scales this the same way, so the default 20 gives 0.2. It returns 0.0 when the
     * cinematic switch is off.
     */
    public static final ModConfigSpec.IntValue CAMERA_SHAKE =
            BUILDER.comment("Intensidad del temblor de camara, en porcentaje.",
                            "Es vibracion de vias, no un tiron: escala con la velocidad.")
                    .defineInRange("camera.shake", 20, 0, 100);
    public static final ModConfigSpec.BooleanValue HEAD_BOB =
            BUILDER.comment("Balanceo vertical de la cabeza. Desactivado por defecto: marea a mucha gente.")
                    .define("camera.head_bob", false);

    // --- Telemetria
    public static final ModConfigSpec.BooleanValue TELEMETRY_ENABLED =
            BUILDER.comment("Panel con velocidad, fuerza G, airtime y maximos del recorrido.",
                            "Solo aparece yendo montado.")
                    .define("telemetry.enabled", false);

    // --- Sonido ambiente
    public static final ModConfigSpec.BooleanValue RIDE_SOUNDS =
            BUILDER.comment("Viento y traqueteo de rail ligados a la velocidad.",
                            "Usa sonidos que ya trae el juego: no anade ningun archivo de audio y se pueden",
                            "sustituir con un paquete de recursos.")
                    .define("sound.enabled", true);
    /**
     * windVolume() returns 0.7 for the default 70, but returns 0.0 before the spec loads, so wind
     * is silent until then.
     */
    public static final ModConfigSpec.IntValue WIND_VOLUME =
            BUILDER.comment("Volumen del viento, en porcentaje.")
                    .defineInRange("sound.wind_volume", 70, 0, 100);
    /**
     * railVolume() scales the same way: the default 55 gives 0.55, and the result is 0.0 before
     * loading.
     */
    public static final ModConfigSpec.IntValue RAIL_VOLUME =
            BUILDER.comment("Volumen del traqueteo de rail, en porcentaje.")
                    .defineInRange("sound.rail_volume", 55, 0, 100);

    // --- Volumen musica
    public static final ModConfigSpec.IntValue MUSIC_VOLUME =
            BUILDER.comment("Volumen de la musica de la atraccion, de 0 a 100.")
                    .defineInRange("sound.music_volume", 80, 0, 100);

    // --- Suavidad de camara
    public static final ModConfigSpec.IntValue HEAD_INERTIA_MS =
            BUILDER.comment("Inercia de la cabeza, en milisegundos.",
                            "Sable suelda la camara al carrito: lo que el vagon hace de golpe, tu vista lo",
                            "hace de golpe. Esto le da al cuello la masa que tendria uno de verdad.",
                            "80-120 es lo natural. Para apagarlo del todo esta su tecla.")
                    .defineInRange("smooth.head_inertia_ms", 40, 0, 150);
    /**
     * turnSoftening() returns 1.0 at the default 100. It returns 0.0 when the runtime smoothing
     * toggle is off or the spec is not loaded.
     */
    public static final ModConfigSpec.IntValue TURN_SOFTENING =
            BUILDER.comment("Cuanto se frena la camara en los giros BRUSCOS, en porcentaje.",
                            "No afecta a las curvas normales: solo entra cuando el carrito da un latigazo.")
                    .defineInRange("smooth.turn_softening", 100, 0, 100);

    // --- Render: ocultacion de sub-levels
    public static final ModConfigSpec.BooleanValue SUBLEVEL_OCCLUSION =
            BUILDER.comment("No dibujar sub-levels tapados por el terreno")
                    .define("render.sublevel_occlusion", false);

    // --- Render: distancia de dibujado de sub-levels (0 = sin limite)
    public static final ModConfigSpec.IntValue SUBLEVEL_RENDER_DISTANCE =
            BUILDER.comment("Distancia de dibujado de los sub-levels en chunks; 0 = sin limite, minimo 2")
                    .defineInRange("render.sublevel_render_distance", 0, 0, 32);

    // --- Suavizado del movimiento de sub-levels
    public static final ModConfigSpec.IntValue SUBLEVEL_SMOOTHING =
            BUILDER.comment("Suavizado del movimiento de los sub-levels, 0-100")
                    .defineInRange("smooth.sublevel_smoothing", 100, 0, 100);

    // --- Compatibilidad de shaders
    public static final ModConfigSpec.BooleanValue SHADER_RELOAD_FIX =
            BUILDER.comment("Recargar los shaders al entrar al mundo para evitar vias translucidas")
                    .define("compat.shader_reload_fix", true);

    // --- Menu
    public static final ModConfigSpec.IntValue PRESET =
            BUILDER.comment("Preajuste: 0 suave, 1 equilibrado, 2 intenso")
                    .defineInRange("menu.preset", 0, 0, 4);
    /**
     * No getter in this class wraps this string value or PRESET, so callers use these ConfigValue
     * fields directly.
     */
    public static final ModConfigSpec.ConfigValue<String> CUSTOM_VALUES =
            BUILDER.comment("Valores del preajuste Personalizado. No hace falta editarlo a mano.")
                    .define("menu.custom_values", "");
    public static final ModConfigSpec.BooleanValue SHOW_ADVANCED =
            BUILDER.comment("Mostrar los ajustes avanzados en el menu")
                    .define("menu.show_advanced", false);

    // --- Pasajero
    public static final ModConfigSpec.BooleanValue ANCHOR_HEAD =
            BUILDER.comment("La cabeza del pasajero no gira con el raton")
                    .define("camera.anchor_head", true);
    /**
     * handsUpChance() returns 0.3 both before loading and at the default 30. A loaded value of 100
     * gives 1.0.
     */
    public static final ModConfigSpec.IntValue HANDS_UP_CHANCE =
            BUILDER.comment("Que parte de los pasajeros levanta los brazos, 0-100")
                    .defineInRange("camera.hands_up_chance", 30, 0, 100);

    /**
     * handsUpMode() passes the 0–2 integer through unchanged and returns 0 before the spec loads.
     */
    public static final ModConfigSpec.IntValue HANDS_UP_MODE =
            BUILDER.comment("Modo de brazos arriba: 0 automatico, 1 manual, 2 desactivado")
                    .defineInRange("camera.hands_up_mode", 0, 0, 2);

    /**
     * Read with get() instead of getAsBoolean(). Both return the same boolean, and the getter
     * returns false before loading.
     */
    public static final ModConfigSpec.BooleanValue FIRST_PERSON_ARMS =
            BUILDER.comment("Mostrar los dos brazos del pasajero en primera persona")
                    .define("camera.first_person_arms", true);

    public static final ModConfigSpec.BooleanValue RIDING_HIDE_CROSSHAIR =
            BUILDER.comment("Ocultar la mirilla durante una atraccion")
                    .define("hud.hide_crosshair_while_riding", true);

    /**
     * Degrees, returned unscaled by neckFreedom(). That getter returns 12 before loading, matching
     * the declared default.
     */
    public static final ModConfigSpec.IntValue NECK_FREEDOM =
            BUILDER.comment("Grados que puede girar la cabeza respecto al cuerpo sentado")
                    .defineInRange("camera.neck_freedom", 12, 0, 60);

    /**
     * lockBodyToSeat() inverts the load check, so it reports true before loading, the same as the
     * declared default.
     */
    public static final ModConfigSpec.BooleanValue LOCK_BODY_TO_SEAT =
            BUILDER.comment("El cuerpo del pasajero mira al frente del asiento en vez de a donde miras")
                    .define("camera.lock_body_to_seat", true);

    /**
     * headFollowsCamera() gives 0.85 at the default 85, but gives 0.0 before the spec is loaded.
     */
    public static final ModConfigSpec.IntValue HEAD_FOLLOWS_CAMERA =
            BUILDER.comment("Cuanto acompana la cabeza a la camara, 0-100")
                    .defineInRange("camera.head_follows_camera", 85, 0, 100);
    public static final ModConfigSpec.BooleanValue HANDS_UP =
            BUILDER.comment("Levantar los brazos en las caidas grandes")
                    .define("camera.hands_up", true);

    /**
     * riderReactions() scales 100 to 1.0 and returns 0.0 before loading.
     */
    public static final ModConfigSpec.IntValue RIDER_REACTIONS =
            BUILDER.comment("Reaccion del cuerpo a las fuerzas del recorrido, 0-100")
                    .defineInRange("camera.rider_reactions", 100, 0, 100);

    /**
     * invertedHang() scales the value to 0–1 and returns 0.55 before loading.
     */
    public static final ModConfigSpec.IntValue INVERTED_HANG =
            BUILDER.comment("Cuanto se cuelga del arnes boca abajo, 0-100")
                    .defineInRange("camera.inverted_hang", 100, 0, 100);

    // --- Otros vehiculos
    //
    // Por defecto los demas vehiculos quedan intactos y esto activa cada efecto
    // por separado.
    public static final ModConfigSpec.BooleanValue VEHICLE_CAMERA =
            BUILDER.comment("Movimiento de camara (fuerzas G, inclinacion, temblor, cuello) tambien en otros vehiculos")
                    .define("vehicles.camera", false);
    /**
     * This flag and the other vehicle flags below are each read by their own getter. Each getter
     * reports false until the spec loads, so other vehicles stay unaffected before then.
     */
    public static final ModConfigSpec.BooleanValue VEHICLE_FOV =
            BUILDER.comment("Campo de vision dinamico tambien en otros vehiculos")
                    .define("vehicles.fov", false);
    public static final ModConfigSpec.BooleanValue VEHICLE_SPEED_FX =
            BUILDER.comment("Lineas de velocidad y desenfoque tambien en otros vehiculos")
                    .define("vehicles.speed_fx", false);
    public static final ModConfigSpec.BooleanValue VEHICLE_AUDIO =
            BUILDER.comment("Sonido de viento tambien en otros vehiculos")
                    .define("vehicles.audio", false);
    public static final ModConfigSpec.BooleanValue VEHICLE_RIDER =
            BUILDER.comment("Animacion del pasajero (brazos y cuerpo) tambien en otros vehiculos")
                    .define("vehicles.rider", false);

    /**
     * inertiaInAnyVehicle() returns false before loading. This flag is separate from
     * headInertiaSeconds(), which does not read it.
     */
    public static final ModConfigSpec.BooleanValue INERTIA_ANY_VEHICLE =
            BUILDER.comment("Aplicar la inercia de cabeza en cualquier vehiculo, no solo en montañas rusas")
                    .define("camera.inertia_any_vehicle", false);

    // --- Cuello y cuerpo
    public static final ModConfigSpec.IntValue NECK_INERTIA =
            BUILDER.comment("Cuanto cabecea y se adelanta la cabeza al frenar o arrancar, 0-100")
                    .defineInRange("camera.neck_inertia", 70, 0, 100);
    /**
     * neckWeight() scales the value to 0–1 and returns 0.7 before loading, matching the default
     * 70.
     */
    public static final ModConfigSpec.IntValue NECK_WEIGHT =
            BUILDER.comment("Cuanto pesa la cabeza: se hunde con g altas y flota sin peso, 0-100")
                    .defineInRange("camera.neck_weight", 70, 0, 100);
    /**
     * bodyTravel() gives 1.0 at the default 100 and 0.0 before loading.
     */
    public static final ModConfigSpec.IntValue BODY_TRAVEL =
            BUILDER.comment("Cuanto flota y se hunde el cuerpo en el arnes, 0-100")
                    .defineInRange("camera.body_travel", 100, 0, 100);

    /**
     * shaderCutoutFix() inverts the load check, so the fix counts as on before the config has
     * loaded.
     */
    public static final ModConfigSpec.BooleanValue SHADER_CUTOUT_FIX =
            BUILDER.comment("Corrige las vias translucidas con shaders (recorte por alfa de Flywheel)")
                    .define("compat.shader_cutout_fix", true);

    // --- Suavizado del movimiento
    public static final ModConfigSpec.IntValue CURVE_SMOOTHING =
            BUILDER.comment("Redondeo de las esquinas de la via, 0-100")
                    .defineInRange("smooth.curve_smoothing", 85, 0, 100);
    /**
     * rollStabilization() gives 0.15 at the default 15. It drops to 0.0 when the smoothing toggle
     * is off, which also affects cameraProcessingActive().
     */
    public static final ModConfigSpec.IntValue ROLL_STABILIZATION =
            BUILDER.comment("Porcentaje de alabeo que la camara absorbe.",
                            "0 = giras con el carrito. 100 = el horizonte se mantiene siempre nivelado.")
                    .defineInRange("smooth.roll_stabilization", 15, 0, 100);
    /**
     * pitchStabilization() gives 0.2 at the default 20, with the same toggle and load gating as
     * roll.
     */
    public static final ModConfigSpec.IntValue PITCH_STABILIZATION =
            BUILDER.comment("Porcentaje de cabeceo que la camara absorbe.",
                            "Afecta a subidas y bajadas. Normalmente se deja mas bajo que el alabeo.")
                    .defineInRange("smooth.pitch_stabilization", 20, 0, 100);

    // --- Efectos de velocidad
    public static final ModConfigSpec.BooleanValue MOTION_BLUR =
            BUILDER.comment("Desenfoque radial ligado a la velocidad.",
                            "Deja nitido el centro de la pantalla y estira solo la periferia, que es lo que",
                            "hace una camara montada en una atraccion de verdad.",
                            "Se apaga solo mientras haya un paquete de shaders activo: Iris sustituye el",
                            "post-proceso del juego y el efecto no llegaria a aplicarse bien.")
                    .define("speed_fx.motion_blur", true);
    /**
     * A value of 0 also makes motionBlurEnabled() false, even when MOTION_BLUR is true.
     */
    public static final ModConfigSpec.IntValue MOTION_BLUR_STRENGTH =
            BUILDER.comment("Fuerza del desenfoque, en porcentaje.")
                    .defineInRange("speed_fx.motion_blur_strength", 75, 0, 100);

    public static final ModConfigSpec.BooleanValue SPEED_STREAKS =
            BUILDER.comment("Rayas de aire que pasan junto a la camara a gran velocidad.",
                            "Actuan en el centro del campo de vision, donde el desenfoque radial no toca.")
                    .define("speed_fx.streaks", true);
    /**
     * speedStreaksEnabled() requires this to be above 0, so 0 turns the streaks off regardless of
     * SPEED_STREAKS.
     */
    public static final ModConfigSpec.IntValue SPEED_STREAKS_INTENSITY =
            BUILDER.comment("Cantidad y opacidad de las rayas, en porcentaje.",
                            "Por defecto va bajo a proposito: pasarse convierte el efecto en un filtro de",
                            "comic en vez de en sensacion de velocidad.")
                    .defineInRange("speed_fx.streaks_intensity", 20, 0, 100);

    // --- Cuanto acompana el cuerpo a las g
    public static final ModConfigSpec.IntValue G_FORCE_INTENSITY =
            BUILDER.comment("Cuanto acompana la camara a las fuerzas G, en porcentaje.",
                            "Con G positivas la vista se hunde, en el airtime sube y en las curvas se",
                            "inclina hacia dentro. Es lo que hace el cuerpo, no la camara.",
                            "0 lo apaga.")
                    .defineInRange("camera.g_force_intensity", 60, 0, 100);

    // --- El tiron de arrancar
    public static final ModConfigSpec.IntValue LAUNCH_PUNCH =
            BUILDER.comment("Fuerza del golpe al salir disparado, en porcentaje.",
                            "Lo que se nota de un lanzamiento no es la fuerza, es lo rapido que llega:",
                            "esto detecta ese cambio brusco y le superpone un pico de campo de vision,",
                            "de desenfoque y de rayas de aire durante medio segundo.",
                            "0 lo apaga.")
                    .defineInRange("camera.launch_punch", 75, 0, 100);

    /**
     * Must stay after every define so the built spec contains all the options registered above.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Private constructor: the class only holds static state and is never instantiated.
     */
    private ImmersionClientConfig() {}

    // Mientras la spec no este cargada, los getters devuelven un valor por defecto.
    private static boolean loaded() {
        // Every getter goes through this check, so reads before NeoForge loads the spec return
        // each getter's fallback rather than touching an unloaded value.
        return SPEC.isLoaded();
    }

    public static boolean emotesEnabled() {
        return loaded() && EMOTES_ENABLED.getAsBoolean();
    }

    public static boolean showOtherPassengers() {
        return loaded() && SHOW_OTHER_PASSENGERS.getAsBoolean();
    }

    public static boolean cinematicEnabled() {
        return loaded() && CINEMATIC_ENABLED.getAsBoolean();
    }

    public static boolean dynamicFov() {
        // Requires both the master cinematic switch and the per-feature flag. With camera.enabled
        // false, this returns false whatever the dynamic_fov value is.
        return cinematicEnabled() && DYNAMIC_FOV.getAsBoolean();
    }

    public static double maxFovIncrease() {
        return loaded() ? MAX_FOV_INCREASE.getAsInt() : 0;
    }

    public static double bankingIntensity() {
        // Example: 10 / 100.0 gives 0.10. Integer division would truncate to 0, which is why the
        // divisor is 100.0.
        return cinematicEnabled() ? BANKING_INTENSITY.getAsInt() / 100.0 : 0.0;
    }

    public static double cameraShake() {
        return cinematicEnabled() ? CAMERA_SHAKE.getAsInt() / 100.0 : 0.0;
    }

    public static boolean headBob() {
        return cinematicEnabled() && HEAD_BOB.getAsBoolean();
    }

    /** 0-1, 0 = musica apagada. */
    public static double musicVolume() {
        // Returns 0.8 before loading, the same as the declared default 80. A loaded 0 gives 0.0,
        // which means no music.
        return loaded() ? MUSIC_VOLUME.getAsInt() / 100.0 : 0.8;
    }

    public static boolean telemetryEnabled() {
        return loaded() && TELEMETRY_ENABLED.getAsBoolean();
    }

    public static boolean rideSoundsEnabled() {
        return loaded() && RIDE_SOUNDS.getAsBoolean();
    }

    /** 0-1. */
    public static double windVolume() {
        // && binds tighter than ?:, but here the condition is only loaded(). The percentage
        // becomes a fraction, so 70 gives 0.7.
        return loaded() ? WIND_VOLUME.getAsInt() / 100.0 : 0.0;
    }

    public static double railVolume() {
        return loaded() ? RAIL_VOLUME.getAsInt() / 100.0 : 0.0;
    }

    public static int handsUpMode() {
        return loaded() ? HANDS_UP_MODE.getAsInt() : 0;
    }

    public static boolean firstPersonArms() {
        // Returns false until the spec loads.
        return loaded() && FIRST_PERSON_ARMS.get();
    }

    public static boolean hideCrosshairWhileRiding() {
        return loaded() && RIDING_HIDE_CROSSHAIR.get();
    }

    // Interruptor del suavizado conmutable en caliente. false restaura el
    // seguimiento directo (delay 0). Arranca encendido.
    private static boolean smoothOverride = true;

    /**
     * Runtime-only state that starts as true. It is not part of SPEC, so save() never persists it,
     * and it goes back to true when the class is loaded again.
     */
    public static boolean smoothOverride() {
        return smoothOverride;
    }

    /**
     * Flipping this immediately zeroes headInertiaSeconds(), curveSmoothing(), turnSoftening(),
     * rollStabilization() and pitchStabilization(). It also changes rotateOnlyWhileRiding().
     */
    public static void toggleSmoothOverride() {
        smoothOverride = !smoothOverride;
    }

    /** Delay efectivo de la cabeza en segundos; 0 = seguimiento directo. */
    public static double headInertiaSeconds() {
        // The condition groups as (smoothOverride && loaded()). The default 40 ms gives 0.04
        // seconds, and a stored 0 gives 0.0, which means direct follow.
        return smoothOverride && loaded() ? HEAD_INERTIA_MS.getAsInt() / 1000.0 : 0.0;
    }

    public static boolean shaderReloadFix() {
        // Inverted guard: true before loading, otherwise the stored flag. The shader reload
        // workaround therefore counts as enabled while the spec is not available.
        return !loaded() || SHADER_RELOAD_FIX.get();
    }

    public static boolean shaderCutoutFix() {
        return !loaded() || SHADER_CUTOUT_FIX.get();
    }

    public static boolean subLevelOcclusion() {
        return loaded() && SUBLEVEL_OCCLUSION.get();
    }

    /** En bloques; 0 = sin limite. */
    public static double subLevelRenderDistance() {
        // 0.0 means no limit, both before loading and when the stored value is 0.
        if (!loaded()) return 0.0;
        int chunks = SUBLEVEL_RENDER_DISTANCE.getAsInt();
        // Converts chunks to blocks with a 2-chunk floor. For example, 0 gives 0.0 (no limit), 1
        // is raised to 2 and gives 32.0, 8 gives 128.0, and the maximum 32 gives 512.0.
        return chunks <= 0 ? 0.0 : Math.max(2, chunks) * 16.0;
    }

    /** 0-1, 1 = suavizado completo. */
    public static double subLevelSmoothing() {
        // Before loading, full smoothing (1.0) is assumed instead of none.
        if (!loaded()) return 1.0;
        // For example, 100 gives 1.0 and 50 gives 0.5. This value is not gated by the smoothing
        // toggle.
        return SUBLEVEL_SMOOTHING.getAsInt() / 100.0;
    }

    public static boolean anchorHead() {
        // Reports true before loading, the same as the declared default.
        return !loaded() || ANCHOR_HEAD.get();
    }

    public static double handsUpChance() {
        return loaded() ? HANDS_UP_CHANCE.getAsInt() / 100.0 : 0.3;
    }

    public static boolean vehicleCamera() {
        return loaded() && VEHICLE_CAMERA.getAsBoolean();
    }

    public static boolean vehicleFov() {
        return loaded() && VEHICLE_FOV.getAsBoolean();
    }

    public static boolean vehicleSpeedFx() {
        return loaded() && VEHICLE_SPEED_FX.getAsBoolean();
    }

    public static boolean vehicleAudio() {
        return loaded() && VEHICLE_AUDIO.getAsBoolean();
    }

    public static boolean vehicleRider() {
        return loaded() && VEHICLE_RIDER.getAsBoolean();
    }

    public static boolean inertiaInAnyVehicle() {
        return loaded() && INERTIA_ANY_VEHICLE.getAsBoolean();
    }

    public static double neckInertia() {
        return loaded() ? NECK_INERTIA.getAsInt() / 100.0 : 0.7;
    }

    public static double neckWeight() {
        return loaded() ? NECK_WEIGHT.getAsInt() / 100.0 : 0.7;
    }

    public static double neckFreedom() {
        // Returns degrees, not a fraction. Both the fallback and the default are 12.
        return loaded() ? NECK_FREEDOM.getAsInt() : 12;
    }

    public static boolean lockBodyToSeat() {
        // Inverted guard, so the body counts as locked to the seat before the spec loads.
        return !loaded() || LOCK_BODY_TO_SEAT.get();
    }

    public static double headFollowsCamera() {
        // Example: 85 gives 0.85. Before loading the result is 0.0, so the head does not follow
        // the camera.
        return !loaded() ? 0.0 : HEAD_FOLLOWS_CAMERA.getAsInt() / 100.0;
    }

    public static boolean handsUp() {
        return loaded() && HANDS_UP.get();
    }

    public static double riderReactions() {
        return !loaded() ? 0.0 : RIDER_REACTIONS.getAsInt() / 100.0;
    }

    public static double invertedHang() {
        // Example: the default 100 gives 1.0, while before loading the fixed value 0.55 is
        // returned.
        return loaded() ? INVERTED_HANG.getAsInt() / 100.0 : 0.55;
    }

    /** 0-1. */
    public static double bodyTravel() {
        return !loaded() ? 0.0 : BODY_TRAVEL.getAsInt() / 100.0;
    }

    /** 0-1, respeta el interruptor de suavizado. */
    public static double curveSmoothing() {
        // Gated by the runtime toggle as well as loading. The default 85 gives 0.85, and the
        // toggle off gives 0.0.
        return smoothOverride && loaded() ? CURVE_SMOOTHING.getAsInt() / 100.0 : 0.0;
    }

    public static double turnSoftening() {
        return smoothOverride && loaded() ? TURN_SOFTENING.getAsInt() / 100.0 : 0.0;
    }

    public static double rollStabilization() {
        // Example: 15 gives 0.15. This is one of the three values cameraProcessingActive() checks.
        return smoothOverride && loaded() ? ROLL_STABILIZATION.getAsInt() / 100.0 : 0.0;
    }

    public static double pitchStabilization() {
        return smoothOverride && loaded() ? PITCH_STABILIZATION.getAsInt() / 100.0 : 0.0;
    }

    /** true si hay algo que aplicar a la camara; si no, no la tocamos. */
    public static boolean cameraProcessingActive() {
        // True only when the cinematic switch is on and at least one of inertia, roll or pitch
        // stabilization is positive. With defaults (40 ms, 15, 20) it is true. All three read 0.0
        // when the toggle is off, so the toggle alone makes it false.
        return cinematicEnabled() && (headInertiaSeconds() > 0.0
                || rollStabilization() > 0.0
                || pitchStabilization() > 0.0);
    }

    /** Sigue al interruptor de suavizado. */
    public static boolean rotateOnlyWhileRiding() {
        // Returns the runtime toggle directly, without checking whether the spec has loaded.
        return smoothOverride;
    }

    /** Siempre activo. */
    public static boolean mergeCoasterTabs() {
        // Constant true, not backed by any stored option.
        return true;
    }

    public static boolean motionBlurEnabled() {
        // Needs the flag and a positive strength. For example, flag true with strength 0 gives
        // false.
        return loaded() && MOTION_BLUR.getAsBoolean() && MOTION_BLUR_STRENGTH.getAsInt() > 0;
    }

    public static int motionBlurStrength() {
        // Raw percentage 0–100, not a fraction. It returns 0 before loading.
        return loaded() ? MOTION_BLUR_STRENGTH.getAsInt() : 0;
    }

    public static boolean speedStreaksEnabled() {
        // Same pattern as motionBlurEnabled(): the intensity must be above 0 for streaks to count
        // as enabled.
        return loaded() && SPEED_STREAKS.getAsBoolean() && SPEED_STREAKS_INTENSITY.getAsInt() > 0;
    }

    public static int speedStreaksIntensity() {
        return loaded() ? SPEED_STREAKS_INTENSITY.getAsInt() : 0;
    }

    /** 0 apagado, 100 el maximo. */
    public static int gForceIntensity() {
        // Checks CINEMATIC_ENABLED directly, which gives the same result as cinematicEnabled().
        // Returns the raw 0–100 value, so the default gives 60, and 0 when camera effects are off.
        return loaded() && CINEMATIC_ENABLED.getAsBoolean() ? G_FORCE_INTENSITY.getAsInt() : 0;
    }

    public static int launchPunch() {
        // Same gating as gForceIntensity(). The default returns 75, and 0 means no launch effect.
        return loaded() && CINEMATIC_ENABLED.getAsBoolean() ? LAUNCH_PUNCH.getAsInt() : 0;
    }

    /** Escribe el archivo de configuracion con los valores cargados. */
    public static void save() {
        // Writes only values held by SPEC. The runtime smoothing toggle is not written.
        SPEC.save();
    }
}
