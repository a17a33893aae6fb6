/*
 * Describes a passenger pose as a timed list of keyframes decoded from data, and turns a tick
 * count into head and arm angles written into a caller-supplied AppliedPose. Evaluation first
 * wraps or clamps the tick. It then finds the neighbouring keyframe pair around that time and
 * blends the two with a smoothstep curve. The search walks keyframes in list order and does not
 * sort them.
 */
package dev.mito.coastersimmersion.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import org.joml.Vector3f;

/**
 * Una pose completa formada por uno o varios keyframes. Si la lista tiene mas de un
 * punto, se interpola entre los dos keyframes que rodean el tick activo.
 */
public record PassengerPose(
        int duration,
        boolean loop,
        int priority,
        List<PoseKeyframe> keyframes
) {
    public static final Codec<PassengerPose> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("duration", 20).forGetter(PassengerPose::duration),
            Codec.BOOL.optionalFieldOf("loop", false).forGetter(PassengerPose::loop),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(PassengerPose::priority),
            PoseKeyframe.CODEC.listOf().fieldOf("keyframes").forGetter(PassengerPose::keyframes)
    ).apply(instance, PassengerPose::new));

    /** Resuelve la pose para el tick activo con suavizado en cada tramo. */
    public void evaluate(float ticks, AppliedPose dest) {
        if (this.keyframes.isEmpty()) {
            dest.reset();
            return;
        }
        if (this.keyframes.size() == 1) {
            PoseKeyframe only = this.keyframes.get(0);
            dest.set(only.head(), only.rightArm(), only.leftArm());
            return;
        }

        // Looping wraps ticks into [0, duration), with a duration of at least 1 so the modulo
        // never divides by zero; otherwise time stops at duration. With duration 20 and ticks 25,
        // this gives 5 when looping and 20 when not.
        float time = this.loop
                ? ticks % Math.max(1, this.duration)
                : Math.min(ticks, this.duration);
        // If no pair encloses the time, the first and last keyframes are used, and the clamp below
        // yields the first pose before the first keyframe and the last pose after the last.
        PoseKeyframe before = this.keyframes.get(0);
        PoseKeyframe after = this.keyframes.get(this.keyframes.size() - 1);

        for (int i = 0; i < this.keyframes.size() - 1; i++) {
            PoseKeyframe a = this.keyframes.get(i);
            PoseKeyframe b = this.keyframes.get(i + 1);
            if (time >= a.time() && time <= b.time()) {
                before = a;
                after = b;
                break;
            }
        }

        float span = after.time() - before.time();
        // Equal keyframe times give a zero span, so the earlier keyframe is used outright. With
        // keyframes at 0 and 10, time 5 gives raw 0.5, which smoothstep keeps at 0.5, while time
        // 2.5 gives 0.25, which becomes 0.15625.
        float raw = span <= 0.0f ? 0.0f : (time - before.time()) / span;
        float t = smoothstep(Math.max(0.0f, Math.min(1.0f, raw)));
        lerp(before.head(), after.head(), t, dest.head);
        lerp(before.rightArm(), after.rightArm(), t, dest.rightArm);
        lerp(before.leftArm(), after.leftArm(), t, dest.leftArm);
    }

    /**
     * Eases the 0..1 fraction so motion slows at both ends of each segment; inputs 0 and 1 map to
     * themselves.
     */
    private static float smoothstep(float value) {
        return value * value * (3.0f - 2.0f * value);
    }

    private static void lerp(Vector3f a, Vector3f b, float t, Vector3f dest) {
        dest.set(
                a.x + (b.x - a.x) * t,
                a.y + (b.y - a.y) * t,
                a.z + (b.z - a.z) * t
        );
    }
}
