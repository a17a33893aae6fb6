/*
 * Checks how the mod behaves around other mods and the game: when a shader pack is reloaded after
 * joining, the bounded track caches, arm poses under a lowered lap bar, the ridden-cart lookup,
 * and two cache classes called directly. rideACart plays two scripted runs once before all tests
 * and keeps their output in static fields, which the tests only read. The cache tests at the end
 * need no game run.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.foundation.utility.Couple;
import dev.mito.coastersimmersion.compat.BezierValueCache;
import dev.mito.coastersimmersion.compat.BoundedCache;
import dev.silvergold.simulatedcoasters.track.CoasterPeerCurveHandleLengths;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CompatTest {
    /**
     * Log line the shader tests look for. A reload appends its count and the pack state after it.
     */
    private static final String RELOAD = "[iris] shader pipeline reloaded";
    private static String ride;
    /** No pack for 41 ticks | pack on, join again, 39 ticks | 1 tick | 20 ticks | fix off, join again, 41 ticks. */
    private static String[] shaders;

    @BeforeAll
    static void rideACart() {
        // The ride lowers the lap bar, switches to third person with F5 and dumps the model, then
        // raises the bar and dumps it again before dismounting. CartOf is printed both while
        // riding and after dismounting.
        ride = GameRun.play("track 0 64 5 20 64 5", "track 20 64 5 40 60 5", "cart 2 65 5", "ride",
                "cart velocity 10 0 0", "tick 20", "carts", "bar down", "tick 5", "key F5", "model",
                "bar up", "tick 5", "model", "dismount", "tick 1", "carts", "quit");
        // The alternation splits at "> shaderpack on", "> tick 1", "> tick 20" and "> sodium set",
        // giving the five segments listed above. "> tick 41" does not match "> tick 1", because
        // the digit 4 follows the space.
        shaders = GameRun.play("tick 41", "shaderpack on", "title", "play", "tick 39", "tick 1", "tick 20",
                "sodium set shader_reload_fix false", "title", "play", "tick 41", "quit")
                .split("> shaderpack on\n|> tick 1\n|> tick 20\n|> sodium set");
    }

    @Test
    void aShaderPackIsReloadedOnceAboutFortyTicksAfterJoining() {
        assertFalse(shaders[1].contains(RELOAD), shaders[1]);
        // The reload must not come within the first 39 ticks after joining, must come in the one
        // tick after them, and must not come again in the 20 ticks that follow.
        assertTrue(shaders[2].contains(RELOAD + " (reload #1, shader pack on)"), shaders[2]);
        assertFalse(shaders[3].contains(RELOAD), shaders[3]);
    }

    @Test
    void noReloadWithoutAShaderPackOrWithTheFixOff() {
        assertFalse(shaders[0].contains(RELOAD), shaders[0]);
        assertFalse(shaders[4].contains(RELOAD), shaders[4]);
    }

    @Test
    void ridingFillsTheBoundedTrackCaches() {
        Matcher caches = Pattern.compile("track caches: shifted bounds (\\d+) \\(SynchronizedMap\\), "
                + "parallel frames (\\d+) \\(SynchronizedMap\\)").matcher(ride);
        assertTrue(caches.find(), ride);
        for (int group = 1; group <= 2; group++) {
            int size = Integer.parseInt(caches.group(group));
            // Each cache must hold at least one entry after the ride and no more than 2048.
            assertTrue(size > 0 && size <= 2048, ride);
        }
    }

    @Test
    void aLoweredLapBarHoldsTheArms() {
        // The first match is the dump taken with the bar down: x near -60 and z near 20, within 3
        // degrees. The second match is the dump after the bar is raised, whose z must be within 10
        // degrees of zero.
        Matcher arm = Pattern.compile("rightArm x +(-?[\\d.]+) +y +\\S+ +z +(-?[\\d.]+)").matcher(ride);
        assertTrue(arm.find(), ride);
        assertEquals(-60.0, Double.parseDouble(arm.group(1)), 3.0, ride);
        assertEquals(20.0, Double.parseDouble(arm.group(2)), 3.0, ride);
        assertTrue(arm.find(), ride);
        assertTrue(Math.abs(Double.parseDouble(arm.group(2))) < 10.0, ride);
    }

    @Test
    void cartOfFindsTheRiddenCartAndNullAfterDismount() {
        Matcher riding = Pattern.compile("riding cart (\\S+)").matcher(ride);
        assertTrue(riding.find(), ride);
        // parts[0] holds the output before the dismount and parts[1] the output after it, so each
        // lookup is checked on its own side.
        String[] parts = ride.split("> dismount\n");
        assertTrue(parts[0].contains("CoasterCart.cartOf(Steve): cart " + riding.group(1)), ride);
        assertTrue(parts[1].contains("CoasterCart.cartOf(Steve): null"), ride);
    }

    @Test
    void boundedCacheDropsTheLeastRecentlyUsedEntry() {
        // With room for two entries, reading "a" makes it the most recent, so putting "c" evicts
        // "b".
        Map<String, Integer> cache = BoundedCache.create(2);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.get("a");
        cache.put("c", 3);
        assertEquals(Set.of("a", "c"), cache.keySet());
    }

    @Test
    void bezierValuesAreMissedOnceTheHandlesChange() {
        // A BezierConnection between two points nine blocks apart on x at height 64.
        BezierConnection curve = new BezierConnection(null, Couple.create(new Vec3(0, 64, 0), new Vec3(9, 64, 0)),
                Couple.create(new Vec3(1, 0, 0), new Vec3(-1, 0, 0)), Couple.create(new Vec3(0, 1, 0), new Vec3(0, 1, 0)));
        AABB input = new AABB(0, 64, 0, 9, 65, 1);
        AABB shifted = input.inflate(1);
        Object frame = new Object();
        BezierValueCache.boundsStore(curve, input, shifted);
        BezierValueCache.frameStore(curve, frame);
        // Bounds lookups compare by value: a new box equal to input hits and returns the stored
        // shifted box, while a lookup with the shifted box itself misses.
        assertSame(shifted, BezierValueCache.boundsHit(curve, new AABB(0, 64, 0, 9, 65, 1)));
        assertNull(BezierValueCache.boundsHit(curve, shifted));
        assertSame(frame, BezierValueCache.frameHit(curve));

        long signature = BezierValueCache.signature(curve);
        // After bump, the same curve gives a different signature, and both the bounds entry and
        // the frame entry miss, because they were stored under the old signature.
        CoasterPeerCurveHandleLengths.bump();
        assertTrue(signature != BezierValueCache.signature(curve));
        assertNull(BezierValueCache.boundsHit(curve, input));
        assertNull(BezierValueCache.frameHit(curve));
    }
}
