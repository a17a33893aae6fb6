// Stand-in for Minecraft's Registry: ids to values and back, in registration order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Only a repeated id throws here. A value registered under a second id just moves getKey
        // to that id, where Minecraft's registry rejects a duplicate value too.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public HolderGetter<T> asLookup() {
        return id -> java.util.Optional.ofNullable(byId.get(id));
    }

    public java.util.Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
