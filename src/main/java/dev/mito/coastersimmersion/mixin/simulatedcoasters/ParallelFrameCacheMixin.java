package dev.mito.coastersimmersion.mixin.simulatedcoasters;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.mito.coastersimmersion.compat.BezierValueCache;
import dev.mito.coastersimmersion.compat.BoundedCache;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces Simulated Coasters' parallel frame cache with a bounded cache and serves repeated
 * lookups for the same connection from the shared value cache.
 */
@Mixin(
        targets = "dev.silvergold.simulatedcoasters.track.CoasterBezierParallelFrame",
        remap = false
)
public abstract class ParallelFrameCacheMixin {
    @Shadow
    @Mutable
    private static Map CACHE;

    // swap in a cache limited to 2048 entries once the target class has initialised
    @Inject(method = "<clinit>", at = @At(value = "RETURN"), require = 0)
    private static void coasters_immersion$boundedCache(CallbackInfo ci) {
        CACHE = BoundedCache.create(2048);
    }

    @Inject(method = "frameFor", at = @At("HEAD"), cancellable = true, require = 0)
    private static void coasters_immersion$valueHit(BezierConnection connection,
            CallbackInfoReturnable<Object> cir) {
        Object hit = BezierValueCache.frameHit(connection);
        if (hit != null) {
            cir.setReturnValue(hit);
        }
    }

    @Inject(method = "frameFor", at = @At("RETURN"), require = 0)
    private static void coasters_immersion$valueStore(BezierConnection connection,
            CallbackInfoReturnable<Object> cir) {
        BezierValueCache.frameStore(connection, cir.getReturnValue());
    }
}
