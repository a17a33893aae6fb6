package dev.mito.coastersimmersion.compat;

import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BoundedCache {

    private BoundedCache() {}

    /**
     * Synchronized access-ordered map that evicts its least recently used entry
     * once it holds more than {@code maxEntries}.
     */
    public static <K, V> Map<K, V> create(int maxEntries) {
        LogUtils.getLogger().info("[compat] cache de otro mod sustituida por una acotada ({} entradas)",
            maxEntries);
        return Collections.synchronizedMap(new LinkedHashMap<K, V>(256, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxEntries;
            }
        });
    }
}
