/*
 * Holds one keyframe: a tick time plus head, right-arm and left-arm rotations in degrees. When
 * read from data, the tick comes from the required field "t" and each rotation is a three-number
 * list that may be omitted.
 */
package dev.mito.coastersimmersion.animation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import org.joml.Vector3f;

/**
 * Un cuadro de animacion de cabeza y brazos, con angulos expresados en grados [x, y, z].
 */
public record PoseKeyframe(
        int time,
        Vector3f head,
        Vector3f rightArm,
        Vector3f leftArm
) {
    /**
     * Accepts only lists of exactly three floats and fails decoding with a message giving the
     * actual count; encodes back as [x, y, z].
     */
    private static final Codec<Vector3f> DEGREES = Codec.FLOAT.listOf().comapFlatMap(
            list -> list.size() == 3
                    ? DataResult.success(new Vector3f(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Se esperaban 3 valores [x, y, z], habia " + list.size()),
            vector -> List.of(vector.x, vector.y, vector.z)
    );
    /**
     * All-zero rotation used when a limb is missing, so keyframes decoded without that limb share
     * this one vector instance.
     */
    private static final Vector3f NEUTRAL = new Vector3f();

    public static final Codec<PoseKeyframe> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("t").forGetter(PoseKeyframe::time),
            DEGREES.optionalFieldOf("head", NEUTRAL).forGetter(PoseKeyframe::head),
            DEGREES.optionalFieldOf("right_arm", NEUTRAL).forGetter(PoseKeyframe::rightArm),
            DEGREES.optionalFieldOf("left_arm", NEUTRAL).forGetter(PoseKeyframe::leftArm)
    ).apply(instance, PoseKeyframe::new));

    /**
     * Gives each limb its own new vector, so changing the copy's angles leaves this keyframe, and
     * any shared NEUTRAL vector, untouched.
     */
    public PoseKeyframe copy() {
        return new PoseKeyframe(
                this.time,
                new Vector3f(this.head),
                new Vector3f(this.rightArm),
                new Vector3f(this.leftArm)
        );
    }
}
