/*
 * Asks a coaster mod, through a static hook found by reflection, which cart an entity is riding,
 * and keeps each answer for the current game tick. cartOf rejects entities without a vehicle and
 * then checks the weakly keyed cache. On a miss, query resolves the hook through method and
 * invokes it, turning any thrown failure into null. Null answers are cached as well, and clear
 * empties the cache.
 */
package dev.mito.coastersimmersion.api;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public final class CoasterCart {

    private static final String HOST_CLASS =
            "dev.silvergold.simulatedcoasters.track.cart.CoasterCartSeatedEntityCollision";

    private static final String HOST_METHOD = "hostCartFromVehicleChain";

    private static Method lookup;
    /**
     * Set before resolving, so a failed lookup is never retried and lookup stays null.
     */
    private static boolean searched;

    // One answer per entity per game tick.
    private static final Map<Entity, Answer> CACHE = new WeakHashMap<>();

    private record Answer(long tick, Object cart) {
    }

    private CoasterCart() {
    }

    public static void clear() {
        CACHE.clear();
    }

    public static boolean isRiding(Entity entity) {
        return cartOf(entity) != null;
    }

    public static synchronized Object cartOf(Entity entity) {
        if (entity == null || entity.getVehicle() == null) {
            return null;
        }
        long tick = entity.level().getGameTime();
        Answer cached = CACHE.get(entity);
        // An entry from an earlier tick is replaced: an answer cached at tick 100 and asked for at
        // tick 101 runs query again.
        if (cached != null && cached.tick() == tick) {
            return cached.cart();
        }
        Object cart = query(entity);
        CACHE.put(entity, new Answer(tick, cart));
        return cart;
    }

    private static Object query(Entity entity) {
        Method method = method();
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(null, entity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Resolves the coaster mod's hook reflectively, once; null when the mod is absent.
    private static Method method() {
        if (!searched) {
            searched = true;
            try {
                Class<?> host = Class.forName(HOST_CLASS);
                lookup = host.getMethod(HOST_METHOD, Entity.class);
            } catch (Throwable ignored) {
                lookup = null;
            }
        }
        return lookup;
    }
}
