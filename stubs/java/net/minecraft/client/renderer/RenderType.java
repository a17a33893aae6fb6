// Stand-in for Minecraft's RenderType: a named way of drawing vertices (shader, texture, vertex format).
// There is no GPU: a type is its name, its texture and the vertex elements its format needs.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    // Vertex elements, as bits of a format.
    static final int POSITION = 1;
    static final int COLOR = 2;
    static final int UV = 4;
    static final int OVERLAY = 8;
    static final int LIGHT = 16;
    static final int NORMAL = 32;
    /** Minecraft's POSITION_COLOR_NORMAL format (lines). */
    private static final int LINES_FORMAT = POSITION | COLOR | NORMAL;
    /** Minecraft's NEW_ENTITY format. */
    private static final int ENTITY_FORMAT = POSITION | COLOR | UV | OVERLAY | LIGHT | NORMAL;

    private static final Map<String, RenderType> TYPES = new HashMap<>();

    private final String name;
    final int format;

    private RenderType(String name, int format) {
        this.name = name;
        this.format = format;
    }

    private static RenderType of(String name, int format) {
        return TYPES.computeIfAbsent(name, key -> new RenderType(key, format));
    }

    public static RenderType lines() {
        return of("lines", LINES_FORMAT);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return of("entity_translucent_emissive[" + texture + "]", ENTITY_FORMAT);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return of("entity_solid[" + texture + "]", ENTITY_FORMAT);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return of("entity_cutout_no_cull[" + texture + "]", ENTITY_FORMAT);
    }

    /** Names of the elements of a format, for messages. */
    static String elementNames(int elements) {
        StringBuilder names = new StringBuilder();
        String[] all = {"Position", "Color", "UV0", "UV1 (overlay)", "UV2 (light)", "Normal"};
        for (int bit = 0; bit < all.length; bit++) {
            if ((elements & (1 << bit)) != 0) names.append(names.length() == 0 ? "" : ", ").append(all[bit]);
        }
        return names.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
