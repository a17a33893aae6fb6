/*
 * Moves the camera after vanilla setup each frame and records how far it moved in CameraOffset.
 * The shift has two parts: a body-travel offset along the seat's up axis, and neck offsets along
 * the player's heading. CameraOffset is cleared at the start of every call, so it reads zero
 * whenever no shift is applied. The up vector is one static scratch object reused on every call.
 */
package dev.mito.coastersimmersion.mixin;

import dev.mito.coastersimmersion.client.camera.BodyTravel;
import dev.mito.coastersimmersion.client.camera.CameraOffset;
import dev.mito.coastersimmersion.client.camera.NeckModel;
import dev.mito.coastersimmersion.smooth.CameraFilter;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraTravelMixin {
    @Unique
    private static final Vector3d coasters_immersion$up = new Vector3d();
    @Shadow
    protected abstract void setPosition(Vec3 pos);

    @Shadow
    public abstract Vec3 getPosition();

    @Inject(method = "setup", at = @At("TAIL"))
    private void coasters_immersion$bodyTravel(BlockGetter level, Entity entity, boolean detached,
                                               boolean mirrored, float partialTick, CallbackInfo ci) {
        // Clearing comes before the early return, so a detached camera or a quiet frame never
        // keeps last frame's shift.
        CameraOffset.clear();
        double offset = BodyTravel.offset();
        double neckForward = NeckModel.forward();
        double neckDown = NeckModel.down();
        // A third-person camera, or all three offsets under 0.0001 blocks, leaves the vanilla
        // position untouched.
        if (detached || (Math.abs(offset) < 0.0001D && Math.abs(neckForward) < 0.0001D && Math.abs(neckDown) < 0.0001D)) {
            return;
        }
        // Body travel follows the seat's up axis; without a seat orientation only the neck offset applies
        Quaterniond fresh = CameraFilter.freshOrientation();
        if (fresh != null) {
            coasters_immersion$up.set(0.0D, 1.0D, 0.0D);
            fresh.transform(coasters_immersion$up);
        } else {
            coasters_immersion$up.set(0.0D, 1.0D, 0.0D);
            offset = 0.0D;
        }
        // Neck drop is applied against the up axis. For example, offset 0.2 with neckDown 0.05
        // moves the camera 0.15 along up, and with no seat orientation it moves 0.05 straight
        // down.
        offset -= neckDown;
        Vec3 position = getPosition();
        // The forward neck term uses only the horizontal heading, so it never changes Y.
        double offsetX = coasters_immersion$up.x * offset + NeckModel.headingX() * neckForward;
        double offsetY = coasters_immersion$up.y * offset;
        double offsetZ = coasters_immersion$up.z * offset + NeckModel.headingZ() * neckForward;
        setPosition(position.add(offsetX, offsetY, offsetZ));
        CameraOffset.set(offsetX, offsetY, offsetZ);
    }
}
