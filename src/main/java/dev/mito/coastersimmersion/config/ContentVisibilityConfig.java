/*
 * Loads one boolean switch, new_blocks, from a properties-format file under the game directory,
 * writing a commented template there on first run. Until load() runs, and whenever reading fails,
 * the flag stays true. A missing or unrecognised value also falls back to true, with a warning.
 */
package dev.mito.coastersimmersion.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/** Content visibility configuration, read from config.ini in the game directory. */
public final class ContentVisibilityConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String NEW_BLOCKS = "new_blocks";
    private static final String TEMPLATE = """
            # Coasters Immersion Config
            #
            # Show the addon's new blocks/items in Creative Mode.
            #
            # WARNING: Setting this to false permanently removes addon blocks from loaded worlds.
            # Existing blocks are not restored when it is changed back to true.
            new_blocks = true
            """;

    /**
     * volatile so that a value written by load() is seen by other threads calling
     * newBlocksVisible() without locking.
     */
    private static volatile boolean newBlocksVisible = true;

    private ContentVisibilityConfig() {
    }

    public static void load() {
        Path file = file();
        try {
            // The coasters_immersion directory must exist before the template is written, or
            // newBufferedWriter throws.
            Files.createDirectories(file.getParent());
            if (Files.notExists(file)) {
                try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    writer.write(TEMPLATE);
                }
            }
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            newBlocksVisible = readBoolean(properties, NEW_BLOCKS, true);
            LOGGER.info("Content visibility: new_blocks={}", newBlocksVisible);
        } catch (IOException error) {
            // Any I/O failure, including a failed template write, resets the flag to visible
            // rather than keeping an earlier value.
            newBlocksVisible = true;
            LOGGER.warn("Could not load {}; keeping addon content visible", file, error);
        }
    }

    public static boolean newBlocksVisible() {
        return newBlocksVisible;
    }

    public static Path file() {
        return FMLPaths.GAMEDIR.get().resolve("coasters_immersion").resolve("config.ini");
    }

    private static boolean readBoolean(Properties properties, String key, boolean fallback) {
        String value = properties.getProperty(key);
        if (value == null) return fallback;
        // The match ignores case and surrounding spaces, so " TRUE " reads as true, while a value
        // such as "yes" falls through to the warning.
        if ("true".equalsIgnoreCase(value.trim())) return true;
        if ("false".equalsIgnoreCase(value.trim())) return false;
        LOGGER.warn("Invalid {} value '{}'; using {}", key, value, fallback);
        return fallback;
    }
}
