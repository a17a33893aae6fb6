/*
 * Loads passenger poses from every JSON file under the poses data folder on each resource reload.
 * Each file is decoded with PassengerPose.CODEC, and the whole static pose table is replaced at
 * once. Lookups by id, the emptiness check and the ordered id list all read that table. They see
 * nothing until the first reload has run, and after that they see the latest complete set.
 */
package dev.mito.coastersimmersion.animation;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import dev.mito.coastersimmersion.CoastersImmersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Carga todos los archivos JSON de {@code data/*\/poses/}.
 */
public final class PoseLibrary extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    private static final String FOLDER = "poses";

    /**
     * Both fields start empty and are swapped wholesale in apply rather than modified in place.
     */
    private static Map<ResourceLocation, PassengerPose> poses = Map.of();
    private static List<ResourceLocation> ordered = List.of();

    public PoseLibrary() {
        super(GSON, FOLDER);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        // LinkedHashMap keeps the order in which the files arrive, and ids() exposes that order.
        Map<ResourceLocation, PassengerPose> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            // A file that fails to decode is logged with its id, and only a pose that comes back
            // is stored, so one bad file does not stop the others from loading.
            PassengerPose.CODEC.parse(JsonOps.INSTANCE, entry.getValue())
                    .resultOrPartial(error -> LOGGER.error("Pose invalida {}: {}", entry.getKey(), error))
                    .ifPresent(pose -> loaded.put(entry.getKey(), pose));
        }

        poses = Collections.unmodifiableMap(loaded);
        // Snapshot of the keys in map iteration order, held as an immutable list.
        ordered = List.copyOf(new ArrayList<>(loaded.keySet()));
        LOGGER.info("{} poses de pasajero cargadas", poses.size());
    }

    /**
     * Returns null for an unknown id or before any reload has happened.
     */
    public static PassengerPose get(ResourceLocation id) {
        return poses.get(id);
    }

    public static boolean isEmpty() {
        return poses.isEmpty();
    }

    public static List<ResourceLocation> ids() {
        return ordered;
    }

    /**
     * Builds an id in this mod's namespace from the given name without checking that a pose with
     * that id was loaded.
     */
    public static ResourceLocation builtin(String name) {
        return ResourceLocation.fromNamespaceAndPath(CoastersImmersion.ID, name);
    }
}
