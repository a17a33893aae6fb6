// Stand-in for NeoForge's ModConfigSpec: a list of typed config entries kept in a TOML file
// (read and written with Night Config), corrected to the defaults when missing or invalid.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private Path file;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    /** True once the values were read from the config file. */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the values from the TOML file. A value that is missing, of the wrong type or out of range
     * is set to its default; the file is then rewritten (also when it is missing or has unknown
     * entries). Called by the loader.
     */
    public void load(Path file) {
        // NeoForge's spec has no load method: its config tracker reads the file and hands the
        // loaded config to the spec.
        CommentedConfig read = null;
        boolean rewrite = !Files.exists(file);
        if (!rewrite) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = new TomlParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read config file " + file, e);
            } catch (ParsingException e) {
                throw new IllegalStateException("Config file " + file + " is not valid TOML: " + e.getMessage(), e);
            }
        }
        int found = 0;
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : read.getRaw(value.path);
            if (raw != null) {
                found++;
            }
            if (value.accepts(raw)) {
                value.accept(raw);
            } else {
                if (read != null) {
                    LOGGER.warn("Config {}: {} {}; using the default {}", file.getFileName(), value.pathString(),
                            raw == null ? "is missing" : "has the invalid value " + raw, value.defaultValue);
                }
                value.accept(value.defaultValue);
                rewrite = true;
            }
        }
        if (read != null && countValues(read) > found) {
            LOGGER.warn("Config {} has entries this mod does not define; removing them", file.getFileName());
            rewrite = true;
        }
        this.file = file;
        this.loaded = true;
        if (rewrite) {
            save();
        }
    }

    /** Writes the current values, with their comments, to the config file. */
    public void save() {
        if (!loaded) {
            throw new IllegalStateException("Cannot save a config spec that was never loaded");
        }
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.value);
            String comment = value.fileComment();
            if (!comment.isEmpty()) {
                out.setComment(value.path, comment);
            }
        }
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create " + file.getParent(), e);
        }
        new TomlWriter().write(out, file, WritingMode.REPLACE);
    }

    // Number of plain values (not tables) in a parsed config, nested tables included.
    private static int countValues(UnmodifiableConfig config) {
        int count = 0;
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            count += entry.getValue() instanceof UnmodifiableConfig table ? countValues(table) : 1;
        }
        return count;
    }

    /**
     * Offers only boolean, typed and int-range entries, nested only through dotted paths, while
     * NeoForge's builder also has push and pop and entries for lists, enums, longs and doubles.
     */
    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<String> paths = new HashSet<>();
        private List<String> comment = List.of();

        /** Comment lines for the next entry defined. */
        public Builder comment(String... lines) {
            comment = List.of(lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(split(path), comment, defaultValue));
        }

        /** An entry whose valid values are those of the default's class. */
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(split(path), comment, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException(path + ": default " + defaultValue + " not in " + min + " ~ " + max);
            }
            return add(new IntValue(split(path), comment, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (!paths.add(value.pathString())) {
                throw new IllegalArgumentException("Config entry defined twice: " + value.pathString());
            }
            values.add(value);
            comment = List.of();
            return value;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    /** One entry; its value can be read once the spec is loaded. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final List<String> comment;
        private final T defaultValue;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, List<String> comment, T defaultValue) {
            this.path = List.copyOf(path);
            this.comment = comment;
            this.defaultValue = Objects.requireNonNull(defaultValue, "default value");
        }

        @Override
        public T get() {
            checkLoaded();
            return value;
        }

        /** Changes the value in memory; ModConfigSpec.save() writes it to the file. */
        public void set(T newValue) {
            checkLoaded();
            value = newValue;
        }

        /** Whether a value read from the file is valid for this entry. */
        boolean accepts(Object raw) {
            return raw != null && defaultValue.getClass().isInstance(raw);
        }

        /** Comment written above the entry in the file. */
        String fileComment() {
            return String.join("\n", comment);
        }

        @SuppressWarnings("unchecked")
        private void accept(Object raw) {
            value = (T) raw;
        }

        String pathString() {
            return String.join(".", path);
        }

        private void checkLoaded() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Config value " + pathString() + " used before its config was loaded");
            }
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, List<String> comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static final class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        IntValue(List<String> path, List<String> comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public int getAsInt() {
            return get();
        }

        @Override
        boolean accepts(Object raw) {
            // Rejects an out-of-range integer, so load resets it to the default, while NeoForge
            // clamps it to the nearest bound (15 with range 0 ~ 10 becomes 10).
            return raw instanceof Integer i && i >= min && i <= max;
        }

        @Override
        String fileComment() {
            String range = "Range: " + min + " ~ " + max;
            String text = super.fileComment();
            return text.isEmpty() ? range : text + "\n" + range;
        }
    }
}
