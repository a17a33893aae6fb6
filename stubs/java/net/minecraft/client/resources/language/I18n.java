// Stand-in for Minecraft's I18n: client-side translation with Java's String.format, as Minecraft does.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;
import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {
    }

    public static String get(String key, Object... args) {
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException error) {
            return "Format error: " + pattern;
        }
    }

    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }
}
