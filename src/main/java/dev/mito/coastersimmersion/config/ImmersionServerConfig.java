/*
 * Defines a NeoForge server config spec with three passenger-emote settings, built once in the
 * static initializer, and exposes accessors that read them. Until the spec is loaded, the
 * accessors return defaults: emotes and selfie permitted, cooldown 5 ticks.
 */
package dev.mito.coastersimmersion.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Ajustes del lado servidor para los emotes de pasajero.
 */
public final class ImmersionServerConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLE_EMOTES;
    public static final ModConfigSpec.BooleanValue ALLOW_SELFIE;
    public static final ModConfigSpec.IntValue EMOTE_COOLDOWN_TICKS;

    public static final ModConfigSpec SPEC;

    static {
        ENABLE_EMOTES = BUILDER
                .comment("Permitir emotes de pasajero en este servidor.")
                .define("enable_emotes", true);

        ALLOW_SELFIE = BUILDER
                .comment("Permitir el emote de selfie por separado, por si se quiere restringir solo ese.")
                .define("allow_selfie", true);

        // The accepted range is 0 to 100 with a default of 5, which matches the hard-coded
        // fallback in emoteCooldownTicks.
        EMOTE_COOLDOWN_TICKS = BUILDER
                .comment("Ticks minimos entre cambios de pose de un mismo jugador.",
                        "Evita que alguien sature la red cambiando de emote sin parar.")
                .defineInRange("emote_cooldown_ticks", 5, 0, 100);

        // Building must follow every define call, because entries added later would not belong to
        // SPEC.
        SPEC = BUILDER.build();
    }

    private ImmersionServerConfig() {
    }

    /** Mientras el spec no este cargado se usa el valor por defecto. */
    private static boolean loaded() {
        return SPEC.isLoaded();
    }

    public static boolean emotesAllowed() {
        // Short-circuits to true when unloaded, so the value is never read before the spec is
        // loaded.
        return !loaded() || ENABLE_EMOTES.getAsBoolean();
    }

    public static boolean selfieAllowed() {
        return !loaded() || ALLOW_SELFIE.getAsBoolean();
    }

    public static int emoteCooldownTicks() {
        return loaded() ? EMOTE_COOLDOWN_TICKS.getAsInt() : 5;
    }
}
