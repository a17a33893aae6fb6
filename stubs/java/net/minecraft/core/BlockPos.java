// Stand-in for Minecraft's BlockPos: an immutable block position, packed into a long as Minecraft packs it.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.Iterator;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> FriendlyByteBuf.writeBlockPos(buf, pos), FriendlyByteBuf::readBlockPos);

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1;
    private static final long Y_MASK = (1L << Y_BITS) - 1;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 vec) {
        return containing(vec.x, vec.y, vec.z);
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & XZ_MASK) << (XZ_BITS + Y_BITS) | ((long) z & XZ_MASK) << Y_BITS | ((long) y & Y_MASK);
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed << 0 >> (XZ_BITS + Y_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS));
        return new BlockPos(x, y, z);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i other) {
        return offset(other.getX(), other.getY(), other.getZ());
    }

    public BlockPos subtract(Vec3i other) {
        return offset(-other.getX(), -other.getY(), -other.getZ());
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos immutable() {
        return this;
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }

    /** Every position in the box between the two corners, both included. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int minX = Math.min(a.getX(), b.getX()), minY = Math.min(a.getY(), b.getY()), minZ = Math.min(a.getZ(), b.getZ());
        int sizeX = Math.abs(a.getX() - b.getX()) + 1, sizeY = Math.abs(a.getY() - b.getY()) + 1;
        long total = (long) sizeX * sizeY * (Math.abs(a.getZ() - b.getZ()) + 1);
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                long i = index++;
                int x = (int) (i % sizeX);
                int y = (int) (i / sizeX % sizeY);
                int z = (int) (i / sizeX / sizeY);
                // Each step returns a new immutable position. Minecraft's betweenClosed hands back
                // one mutable position that it moves on every step, so keeping a position there
                // needs immutable(), but here it does not.
                return new BlockPos(minX + x, minY + y, minZ + z);
            }
        };
    }

    public String toShortString() {
        return getX() + ", " + getY() + ", " + getZ();
    }
}
