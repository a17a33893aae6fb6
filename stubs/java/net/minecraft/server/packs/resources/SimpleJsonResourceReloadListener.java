// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every JSON file of one resource
// folder and hands them over by id (folder and ".json" taken off).
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    public void reload(ResourceManager manager, ProfilerFiller profiler) {
        // Reads and applies at once on the calling thread; Minecraft prepares off-thread and
        // applies later through its reload barrier.
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = file.withPath(path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                files.put(id, gson.fromJson(reader, JsonElement.class));
            } catch (IOException | JsonParseException error) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, error);
            }
        });
        apply(files, manager, profiler);
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);
}
