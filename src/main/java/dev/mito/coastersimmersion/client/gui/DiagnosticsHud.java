/*
 * Draws a client-side diagnostics panel over the game after the GUI has rendered, but only while
 * the static visible flag is on and the GUI is not hidden. onRenderGui hands the event's graphics
 * to render, which builds the panel top to bottom by passing a y coordinate through the title,
 * row, line and note helpers, each of which returns the next free y. Values come from
 * JitterMonitor, the client config, RiderForces, RiderReaction, JitterLog and HostMods, and each
 * value's colour is picked by fixed thresholds. Until JitterMonitor has data, only the header rows
 * and a prompt are drawn.
 */
package dev.mito.coastersimmersion.client.gui;

import dev.mito.coastersimmersion.HostMods;
import dev.mito.coastersimmersion.animation.RiderForces;
import dev.mito.coastersimmersion.animation.RiderReaction;
import dev.mito.coastersimmersion.api.RideVehicle;
import dev.mito.coastersimmersion.client.PassengerFacing;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.diag.JitterLog;
import dev.mito.coastersimmersion.diag.JitterMonitor;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Formats {@link JitterMonitor} into readable lines and draws them over the game.
 *
 * <p>The panel is shown while {@link #visible()} is set and the GUI is not hidden; each row is a
 * label in one column and a value in a second, coloured by how good the value is.
 */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class DiagnosticsHud {

    /**
     * MARGIN is both the left x of every string and the y of the first title; LINE is the pixel
     * advance per row, and titles add two more pixels.
     */
    private static final int MARGIN = 6;
    private static final int LINE = 10;
    /**
     * Colours are ARGB ints with the top byte set, so text is drawn fully opaque.
     */
    private static final int TITLE = 0xFFE9B44C;
    private static final int LABEL = 0xFFBFC7D5;
    private static final int VALUE = 0xFFFFFFFF;

    // Status colours for values.
    private static final int GOOD = 0xFF7BD88F;  // in effect
    private static final int WARN = 0xFFE9B44C;  // degraded
    private static final int BAD  = 0xFFE05C5C;  // a failure

    /**
     * Starts false, so the panel stays hidden until toggle is called once.
     */
    private static boolean visible;

    private DiagnosticsHud() {
    }

    public static boolean visible() {
        return visible;
    }

    /**
     * Each call flips the flag, so calls alternate between showing and hiding the panel.
     */
    public static void toggle() {
        visible = !visible;
    }

    /**
     * Listens to the Post phase so the panel is drawn after, and therefore on top of, the normal
     * GUI.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (Minecraft.getInstance().options.hideGui) {
            return;
        }
        render(event.getGuiGraphics());
    }

    private static void render(GuiGraphics graphics) {
        // The visibility check lives here, so the event handler stays cheap and returns at once
        // when the panel is off.
        if (!visible) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        int y = MARGIN;

        y = title(graphics, y, "Analisis de camara  \u00b7  Coasters Immersion");
        // The player is null when no world is loaded, so the check comes before asking whether it
        // is a ride passenger.
        boolean riding = minecraft.player != null && RideVehicle.isRidePassenger(minecraft.player);
        y = row(graphics, y, "Montado", riding ? "si" : "no", riding ? GOOD : LABEL);
        y = row(graphics, y, "Sable", HostMods.sablePresent() ? "presente" : "ausente",
                HostMods.sablePresent() ? GOOD : BAD);
        y = row(graphics, y, "Filtro",
                JitterMonitor.filterActive() ? "activo" : "inactivo",
                JitterMonitor.filterActive() ? GOOD : WARN);
        y = row(graphics, y, "Inercia / suavizado", String.format(Locale.ROOT, "%d ms  /  %d %%",
                        ImmersionClientConfig.HEAD_INERTIA_MS.getAsInt(),
                        ImmersionClientConfig.TURN_SOFTENING.getAsInt()),
                VALUE);
        y = row(graphics, y, "Retraso de la vista", String.format(Locale.ROOT, "%.1f grados",
                        JitterMonitor.lagDegrees()),
                VALUE);
        // A row exists only when it has something to say.
        String facing = minecraft.player == null ? null : PassengerFacing.describe(minecraft.player);
        if (facing != null) {
            y = row(graphics, y, "Orientacion del emote", facing, VALUE);
        }

        // Without data the prompt sits 4 pixels below the last row and rendering stops, so none of
        // the statistics below are queried.
        if (!JitterMonitor.hasData()) {
            note(graphics, y + 4, "Montate en una atraccion para empezar a medir.");
            return;
        }

        // A 4-pixel gap separates each section from the one above it.
        y += 4;
        y = title(graphics, y, "De donde vienen los datos");
        double hz = JitterMonitor.dataHertz();
        // Updates per second are coloured as good at 45 or more, warning from 18 up to 45, and bad
        // below 18; for example, 30 Hz shows as a warning.
        y = row(graphics, y, "Orientacion nueva",
                String.format(Locale.ROOT, "%.1f veces por segundo", hz),
                hz >= 45.0 ? GOOD : hz >= 18.0 ? WARN : BAD);
        y = row(graphics, y, "Frames repitiendo dato",
                String.format(Locale.ROOT, "%.0f %%", JitterMonitor.stalePercent()),
                JitterMonitor.stalePercent() > 50.0 ? WARN : LABEL);
        y = row(graphics, y, "Vista congelada",
                String.format(Locale.ROOT, "%d imagenes", JitterMonitor.frozenFrames()),
                JitterMonitor.frozenFrames() > 0 ? BAD : GOOD);
        y = row(graphics, y, "Consultas desde cache", Integer.toString(JitterMonitor.cachedCalls()), LABEL);

        // Typical fps is the inverse of the median frame time. A median of 0.0125 s shows as 12.5
        // ms and 80 fps, and a zero median shows 0 fps instead of dividing by zero.
        double median = JitterMonitor.medianFrameSeconds();
        double p99 = JitterMonitor.frameSecondsAt(0.99);
        y = row(graphics, y, "Frame tipico", String.format(Locale.ROOT, "%.1f ms  (%.0f fps)",
                median * 1000.0, median > 0.0 ? 1.0 / median : 0.0), VALUE);
        // The p99 frame counts as bad when it exceeds 2.5 times the median; with a 12.5 ms median,
        // a 40 ms p99 passes the 31.25 ms limit and shows as bad.
        y = row(graphics, y, "Peor frame", String.format(Locale.ROOT, "%.1f ms", p99 * 1000.0),
                p99 > median * 2.5 ? BAD : GOOD);

        // What came in, and what was drawn.
        y += 4;
        y = title(graphics, y, "Aceleracion angular  (grados por segundo al cuadrado)");
        double inP95 = JitterMonitor.inputAccelAt(0.95);
        double outP95 = JitterMonitor.outputAccelAt(0.95);
        y = row(graphics, y, "Entrada de Sable  p95",
                String.format(Locale.ROOT, "%.0f", inP95),
                inP95 > 900.0 ? BAD : GOOD);
        y = row(graphics, y, "Salida del filtro p95",
                String.format(Locale.ROOT, "%.0f", outP95),
                outP95 > 900.0 ? BAD : GOOD);
        // Percent reduction of p95 acceleration from input to output; an input of 1000 and an
        // output of 600 give 40 %, shown as good. Inputs of 1 or less give 0 % so that no ratio is
        // taken against a near-zero value, and an output above the input gives a negative value,
        // shown as bad.
        double improvement = inP95 > 1.0 ? 100.0 * (1.0 - outP95 / inP95) : 0.0;
        y = row(graphics, y, "Lo que quita el filtro",
                String.format(Locale.ROOT, "%.0f %%", improvement),
                improvement > 25.0 ? GOOD : improvement > 0.0 ? WARN : BAD);
        
        y += 4;
        y = title(graphics, y, "Tirones detectados");
        int datos = JitterMonitor.count(JitterMonitor.Cause.DATOS);
        int rendimiento = JitterMonitor.count(JitterMonitor.Cause.RENDIMIENTO);
        int filtro = JitterMonitor.count(JitterMonitor.Cause.FILTRO);
        // Jerks from data or lost frames are shown as warnings, while jerks that the filter itself
        // adds are shown as bad.
        y = row(graphics, y, "Por datos de Sable", Integer.toString(datos), datos > 0 ? WARN : GOOD);
        y = row(graphics, y, "Por frames perdidos", Integer.toString(rendimiento), rendimiento > 0 ? WARN : GOOD);
        y = row(graphics, y, "Por el filtro", Integer.toString(filtro), filtro > 0 ? BAD : GOOD);

        // The body-reaction section falls back to a single warning row when there is no local
        // player or when peek yields null.
        LocalPlayer local = Minecraft.getInstance().player;
        RiderForces.Forces forces = local == null ? null : RiderForces.peek(local);
        y += 4;
        y = title(graphics, y, "Reaccion corporal");
        if (forces == null) {
            y = row(graphics, y, "Estado", "sin vehiculo", WARN);
        } else {
            y = row(graphics, y, "Ejes del asiento", forces.seated ? "si" : "no (ejes del mundo)",
                    forces.seated ? GOOD : WARN);
            y = row(graphics, y, "G vertical / lateral / long.",
                    String.format(Locale.ROOT, "%.2f  %.2f  %.2f",
                            forces.vertical, forces.lateral, forces.longitudinal),
                    VALUE);
            // The climb rate is negated for display, so a positive climb shows as a negative
            // descent speed.
            y = row(graphics, y, "Descenso / bajada",
                    String.format(Locale.ROOT, "%.1f bloques  %.1f b/s", forces.descent, -forces.climbRate),
                    VALUE);
            // The hands-up amount is scaled by 100 to show as a percentage next to the
            // first-person lift in degrees.
            y = row(graphics, y, "Brazos arriba",
                    String.format(Locale.ROOT, "%.0f %%   (1a persona: %.0f grados)",
                            RiderReaction.handsUpAmount(local) * 100.0,
                            RiderReaction.firstPersonLift(local)),
                    VALUE);
        }

        JitterMonitor.Cause dominant = JitterMonitor.dominantCause();
        y += 2;
        // With no dominant cause the session summary is shown as good; FILTRO is shown as bad and
        // the other causes as warnings.
        y = line(graphics, y,
                dominant == null
                        ? "Sin tirones registrados en esta sesion."
                        : "Causa dominante: " + verdict(dominant),
                dominant == null ? GOOD : dominant == JitterMonitor.Cause.FILTRO ? BAD : WARN);

        // eventCount is read again on every loop pass, and events are indexed from 0 through the
        // monitor's accessors.
        if (JitterMonitor.eventCount() > 0) {
            y += 4;
            y = title(graphics, y, "Ultimos saltos");
            for (int i = 0; i < JitterMonitor.eventCount(); i++) {
                // %4.1f pads the age to a fixed width and %-12s left-justifies the lowercased
                // cause name in 12 characters, so the magnitudes line up in a column.
                y = line(graphics, y, String.format(Locale.ROOT,
                                "  hace %4.1f s   %-12s %.0f",
                                JitterMonitor.eventSecondsAgo(i),
                                JitterMonitor.eventCause(i).name().toLowerCase(Locale.ROOT),
                                JitterMonitor.eventMagnitude(i)),
                        LABEL);
            }
        }

        // note does not return a y, so the recording status is always the last thing drawn.
        y += 4;
        note(graphics, y, JitterLog.recording()
                ? "Grabando a logs/coasters-immersion-jitter.csv  (" + JitterLog.lines() + " lineas)"
                : "Grabacion parada.");
    }

    /**
     * Maps each cause to the sentence shown after "Causa dominante" in the summary line.
     */
    private static String verdict(JitterMonitor.Cause cause) {
        return switch (cause) {
            case DATOS -> "el salto ya viene en lo que manda Sable; mas suavizado no lo arregla";
            case RENDIMIENTO -> "frames perdidos; es rendimiento, no la camara";
            case FILTRO -> "lo esta metiendo el filtro; hay algo que corregir en el mod";
        };
    }

    private static int title(GuiGraphics graphics, int y, String text) {
        graphics.drawString(Minecraft.getInstance().font, Component.literal(text), MARGIN, y, TITLE, true);
        // Titles advance LINE plus 2 pixels (12 in all), which leaves extra space under each
        // heading.
        return y + LINE + 2;
    }

    private static int line(GuiGraphics graphics, int y, String text, int color) {
        graphics.drawString(Minecraft.getInstance().font, Component.literal(text), MARGIN, y, color, true);
        // Plain lines take the caller's colour and advance exactly one LINE.
        return y + LINE;
    }

    /** One measurement per row: the label at the margin, the value aligned in a second column. */
    private static int row(GuiGraphics graphics, int y, String label, String value, int color) {
        Font font = Minecraft.getInstance().font;
        graphics.drawString(font, Component.literal(label), MARGIN, y, LABEL, true);
        // The value column sits at a fixed MARGIN + 150 whatever the label width, so the values of
        // all rows line up.
        graphics.drawString(font, Component.literal(value), MARGIN + 150, y, color, true);
        return y + LINE;
    }

    /**
     * Draws in the label colour and returns nothing, so it is used only where rendering ends: the
     * no-data prompt and the recording status.
     */
    private static void note(GuiGraphics graphics, int y, String text) {
        graphics.drawString(Minecraft.getInstance().font, Component.literal(text), MARGIN, y, LABEL, true);
    }
}
