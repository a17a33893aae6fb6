// Stand-in for Minecraft's DimensionDataStorage: loads saved data from disk on first use and writes it back.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = read(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = folder.resolve(name + ".dat");
        if (!Files.exists(file)) return factory.constructor().get();
        try {
            // Unlike Minecraft, no data fixer upgrades the tag, and a file that cannot be read
            // throws here, where Minecraft logs it and starts from new data.
            return factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Writes every piece of data that changed since it was last written. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(folder);
                NbtIo.writeCompressed(root, folder.resolve(name + ".dat"));
            } catch (IOException error) {
                // Minecraft logs a failed write instead of throwing.
                throw new UncheckedIOException(error);
            }
            data.setDirty(false);
        });
    }
}
