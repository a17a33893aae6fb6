// Stand-in for Create's BezierConnection: a cubic Bezier track curve between two track ends. Each end has a
// start point, an axis pointing from that end into the curve (the handle direction) and an up normal.
package com.simibubi.create.content.trains.track;

import com.simibubi.create.foundation.utility.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Create's connection also carries a primary flag, a girder flag and a track material; this stub
 * has none.
 */
public class BezierConnection {
    /** Segments used to measure the length and the bounds. */
    private static final int SAMPLES = 64;

    public final Couple<BlockPos> bePositions;
    public final Couple<Vec3> starts;
    public final Couple<Vec3> axes;
    public final Couple<Vec3> normals;

    private double length = -1;
    private AABB bounds;

    public BezierConnection(Couple<BlockPos> bePositions, Couple<Vec3> starts, Couple<Vec3> axes, Couple<Vec3> normals) {
        this.bePositions = bePositions;
        this.starts = starts;
        this.axes = axes;
        this.normals = normals;
    }

    /** How far each handle reaches along its axis: a third of the distance between the ends. */
    private double handleLength() {
        return starts.getFirst().distanceTo(starts.getSecond()) / 3.0;
    }

    private Vec3 handle1() {
        return starts.getFirst().add(axes.getFirst().normalize().scale(handleLength()));
    }

    private Vec3 handle2() {
        return starts.getSecond().add(axes.getSecond().normalize().scale(handleLength()));
    }

    /** The point at parameter t (0 = first start, 1 = second start). */
    public Vec3 getPosition(double t) {
        double u = 1.0 - t;
        Vec3 p0 = starts.getFirst(), p1 = handle1(), p2 = handle2(), p3 = starts.getSecond();
        return p0.scale(u * u * u).add(p1.scale(3 * u * u * t)).add(p2.scale(3 * u * t * t)).add(p3.scale(t * t * t));
    }

    /** d(position)/dt at parameter t. */
    public Vec3 getDerivative(double t) {
        double u = 1.0 - t;
        Vec3 p0 = starts.getFirst(), p1 = handle1(), p2 = handle2(), p3 = starts.getSecond();
        return p1.subtract(p0).scale(3 * u * u).add(p2.subtract(p1).scale(6 * u * t)).add(p3.subtract(p2).scale(3 * t * t));
    }

    /** Arc length, measured over {@link #SAMPLES} straight pieces. */
    public double getLength() {
        if (length < 0) {
            double sum = 0;
            Vec3 last = getPosition(0);
            for (int i = 1; i <= SAMPLES; i++) {
                Vec3 next = getPosition((double) i / SAMPLES);
                sum += next.distanceTo(last);
                last = next;
            }
            length = sum;
        }
        return length;
    }

    /** The box around the curve (sampled, grown by half a block). */
    public AABB getBounds() {
        if (bounds == null) {
            AABB box = new AABB(getPosition(0), getPosition(0));
            for (int i = 1; i <= SAMPLES; i++) {
                Vec3 point = getPosition((double) i / SAMPLES);
                box = box.minmax(new AABB(point, point));
            }
            bounds = box.inflate(0.5);
        }
        return bounds;
    }

    /** The same ends, points, axes and normals: the same curve (as an anchor's copy read back from NBT is). */
    @Override
    public boolean equals(Object other) {
        return other instanceof BezierConnection curve && java.util.Objects.equals(bePositions, curve.bePositions)
                && starts.equals(curve.starts) && axes.equals(curve.axes) && normals.equals(curve.normals);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(bePositions, starts, axes, normals);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("From", bePositions.getFirst().asLong());
        tag.putLong("To", bePositions.getSecond().asLong());
        putCouple(tag, "Starts", starts);
        putCouple(tag, "Axes", axes);
        putCouple(tag, "Normals", normals);
        return tag;
    }

    public static BezierConnection read(CompoundTag tag) {
        return new BezierConnection(Couple.create(BlockPos.of(tag.getLong("From")), BlockPos.of(tag.getLong("To"))),
                getCouple(tag, "Starts"), getCouple(tag, "Axes"), getCouple(tag, "Normals"));
    }

    private static void putCouple(CompoundTag tag, String key, Couple<Vec3> couple) {
        CompoundTag pair = new CompoundTag();
        pair.put("First", vector(couple.getFirst()));
        pair.put("Second", vector(couple.getSecond()));
        tag.put(key, pair);
    }

    private static Couple<Vec3> getCouple(CompoundTag tag, String key) {
        CompoundTag pair = tag.getCompound(key);
        return Couple.create(vector(pair.getCompound("First")), vector(pair.getCompound("Second")));
    }

    private static CompoundTag vector(Vec3 vec) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("X", vec.x);
        tag.putDouble("Y", vec.y);
        tag.putDouble("Z", vec.z);
        return tag;
    }

    private static Vec3 vector(CompoundTag tag) {
        return new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
    }

    @Override
    public String toString() {
        return "BezierConnection[" + starts.getFirst() + " -> " + starts.getSecond() + "]";
    }
}
