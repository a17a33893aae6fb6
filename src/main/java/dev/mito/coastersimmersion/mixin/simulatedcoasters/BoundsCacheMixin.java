package dev.mito.coastersimmersion.mixin.simulatedcoasters;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.mito.coastersimmersion.compat.BezierValueCache;
import dev.mito.coastersimmersion.compat.BoundedCache;

import java.util.Map;

import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces Simulated Coasters' shifted bounds cache with a bounded cache and serves repeated
 * lookups for the same connection and bounds from the shared value cache.
 */
@Mixin(
        targets = "dev.silvergold.simulatedcoasters.track.CoasterBezierBoundsCache",
        remap = false
)
public abstract class BoundsCacheMixin {
    @Shadow
    @Mutable
    private static Map SHIFTED_BOUNDS;

    // swap in a cache limited to 2048 entries once the target class has initialised
    @Inject(method = "<clinit>", at = @At(value = "RETURN"), require = 0)
    private static void coasters_immersion$boundedCache(CallbackInfo ci) {
        SHIFTED_BOUNDS = BoundedCache.create(2048);
    }

    @Inject(method = "shiftCoasterBounds", at = @At("HEAD"), cancellable = true, require = 0)
    private static void coasters_immersion$valueHit(BezierConnection connection, AABB bounds,
            CallbackInfoReturnable<AABB> cir) {
        AABB hit = BezierValueCache.boundsHit(connection, bounds);
        if (hit != null) {
            cir.setReturnValue(hit);
        }
    }

    @Inject(method = "shiftCoasterBounds", at = @At("RETURN"), require = 0)
    private static void coasters_immersion$valueStore(BezierConnection connection, AABB bounds,
            CallbackInfoReturnable<AABB> cir) {
        BezierValueCache.boundsStore(connection, bounds, cir.getReturnValue());
    }
}
