/*
 * Draws line guides for one Coaster Drive each time render is called with the camera: a link from
 * the drive to its target, the connected track runs from TrackCurves raised by RUN_HEIGHT,
 * arrowheads along them, and post markers at the ends. focused picks the drive under the
 * crosshair. If no drive is targeted and one is held in the main hand, it picks the nearest drive
 * in a box around the player, and the scan result is cached in static fields for half a second.
 * Every line goes through segment into one shared lines buffer, which render flushes before it
 * restores the pose stack.
 */
package dev.mito.coastersimmersion.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mito.coastersimmersion.content.drive.CoasterDriveBlock;
import dev.mito.coastersimmersion.content.drive.CoasterDriveBlockEntity;
import dev.mito.coastersimmersion.content.drive.DriveDirection;
import dev.mito.coastersimmersion.content.drive.TrackCurves;
import dev.mito.coastersimmersion.registry.ImmersionBlocks;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Shows which track a selected Coaster Drive stages. {@link TrackCurves} rebuilds the centreline of the
 * connected track, which is drawn as lines with direction arrowheads along it, a marker at each end, and
 * a link from the drive to its target.
 */
public final class DriveRangeRenderer {
    /**
     * Vertical offset in blocks, added to every run point, arrowhead and end mark so all the
     * guides sit at the same height.
     */
    private static final double RUN_HEIGHT = 0.35;

    private DriveRangeRenderer() {}

    public static void render(PoseStack poseStack, Camera camera) {
        Minecraft minecraft = Minecraft.getInstance();
        // focused and the later lookups dereference both the level and the player, so nothing is
        // drawn until both exist.
        if (minecraft.level == null || minecraft.player == null) return;
        BlockPos drivePos = focused(minecraft);
        if (drivePos == null) return;
        if (!(minecraft.level.getBlockEntity(drivePos) instanceof CoasterDriveBlockEntity drive)) return;
        // With no target, the track search centres on the drive itself, and link draws nothing
        // because both of its ends are equal.
        BlockPos center = drive.target() != null ? drive.target() : drivePos;
        double range = drive.range();

        Vec3 cam = camera.getPosition();
        poseStack.pushPose();
        // Moves world coordinates into camera-relative space; popPose at the end undoes this, so
        // the caller's stack comes back unchanged.
        poseStack.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        VertexConsumer consumer = buffer.getBuffer(RenderType.lines());
        Matrix4f pose = poseStack.last().pose();

        link(consumer, pose, drivePos, center);
        BlockState driveState = minecraft.level.getBlockState(drivePos);
        // A state without FACING falls back to NORTH, so push is always a unit axis vector.
        Direction facing = driveState.hasProperty(CoasterDriveBlock.FACING)
                ? driveState.getValue(CoasterDriveBlock.FACING) : Direction.NORTH;
        Vec3 push = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        trackRun(consumer, pose, minecraft.level, center, range, push, drive.direction());

        // Flushes the queued lines while the translated pose is still current, before the pop.
        buffer.endBatch(RenderType.lines());
        poseStack.popPose();
    }

    /**
     * Result and System.nanoTime stamp of the last nearest-drive scan. A null result is cached
     * too, so a search that finds nothing is not repeated inside the window.
     */
    private static BlockPos nearestDrive;
    private static long nearestNanos;
    /**
     * 500,000,000 ns is half a second, which gives at most two scans per second.
     */
    private static final long NEAREST_CACHE_NANOS = 500_000_000L;

    /** The drive to visualise: the targeted Coaster Drive, or — when holding one — the nearest drive. */
    private static BlockPos focused(Minecraft minecraft) {
        // A drive under the crosshair wins whatever the player is holding, and it is not cached.
        if (minecraft.hitResult instanceof BlockHitResult hit
                && minecraft.hitResult.getType() == HitResult.Type.BLOCK
                && minecraft.level.getBlockEntity(hit.getBlockPos()) instanceof CoasterDriveBlockEntity) {
            return hit.getBlockPos();
        }
        boolean holding = minecraft.player.getMainHandItem().getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() == ImmersionBlocks.COASTER_DRIVE.get();
        if (!holding) return null;
        // Holding a drive: scan the nearby drives at most twice a second to find the focused one.
        long now = System.nanoTime();
        // Inside the window the cached position is returned even if that block has changed;
        // render's block-entity check then simply draws nothing.
        if (now - nearestNanos < NEAREST_CACHE_NANOS) return nearestDrive;
        nearestNanos = now;
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        BlockPos origin = minecraft.player.blockPosition();
        // The box is 25 by 17 by 25, or 10,625 positions, and it is compared by squared distance.
        // The strict less-than keeps the first drive found when distances tie.
        for (BlockPos candidate : BlockPos.betweenClosed(origin.offset(-12, -8, -12), origin.offset(12, 8, 12))) {
            if (minecraft.level.getBlockEntity(candidate) instanceof CoasterDriveBlockEntity) {
                double distance = candidate.distSqr(origin);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    // betweenClosed hands out one mutable position that it reuses, so the best
                    // candidate must be copied before the loop moves on.
                    best = candidate.immutable();
                }
            }
        }
        nearestDrive = best;
        return best;
    }

    /**
     * The whole connected ride run as a cyan line just above the {@link TrackCurves} centreline, with
     * arrowheads pointing the travel direction and a marker at the start and end of the run.
     */
    private static void trackRun(VertexConsumer consumer, Matrix4f pose, Level level, BlockPos center, double range,
                                 Vec3 push, DriveDirection mode) {
        // coreStart comes from the first run and coreEnd from the last point of the final run.
        // With a single run, the two marks sit at its two ends.
        List<TrackCurves.Run> runs = TrackCurves.connected(level, center, range);
        if (runs.isEmpty()) return;
        Vec3 coreStart = null;
        Vec3 coreEnd = null;
        for (TrackCurves.Run run : runs) {
            List<Vec3> points = run.points();
            for (int i = 0; i < points.size() - 1; i++) {
                Vec3 a = points.get(i);
                Vec3 b = points.get(i + 1);
                segment(consumer, pose, a.x, a.y + RUN_HEIGHT, a.z, b.x, b.y + RUN_HEIGHT, b.z, 0.35f, 0.95f, 1.0f, 0.9f);
            }
            drawHeading(consumer, pose, points, push, mode);
            if (coreStart == null) coreStart = points.get(0);
            coreEnd = points.get(points.size() - 1);
        }
        if (coreStart != null) {
            endMark(consumer, pose, coreStart);
            endMark(consumer, pose, coreEnd);
        }
    }

    private static final double ARROW_SPACING = 3.0;

    /**
     * Arrowheads pointing the way the train travels, one every {@code ARROW_SPACING} blocks. Each arrow
     * follows the local track direction, oriented along the drive's FACING ({@code push}); BACKWARD
     * drives flip it, and BOTH alternates the direction from arrow to arrow.
     */
    private static void drawHeading(VertexConsumer consumer, Matrix4f pose, List<Vec3> points,
                                    Vec3 push, DriveDirection mode) {
        boolean both = mode == DriveDirection.BOTH;
        boolean backward = mode == DriveDirection.BACKWARD;
        // Starting at the full spacing gives the first interior point an arrow. With points 1
        // block apart, arrows land at i = 1, 4, 7 and so on.
        double sinceLast = ARROW_SPACING;
        int count = 0;
        // Only interior points are used, because the direction is taken from both neighbours.
        for (int i = 1; i < points.size() - 1; i++) {
            sinceLast += points.get(i).distanceTo(points.get(i - 1));
            if (sinceLast < ARROW_SPACING) continue;
            sinceLast = 0;
            Vec3 dir = points.get(i + 1).subtract(points.get(i - 1));
            // The counter has already been reset, so a point whose neighbours coincide uses up its
            // spacing but draws no arrow.
            if (dir.lengthSqr() < 1.0e-6) continue;
            dir = dir.normalize();
            Vec3 heading;
            if (both) {
                // BOTH ignores push: even-numbered arrows follow point order and odd ones reverse
                // it. count only rises when an arrow is drawn.
                heading = count % 2 == 1 ? dir.reverse() : dir;
            } else {
                // Picks the orientation whose dot product with push is not negative. For example,
                // NORTH gives push (0,0,-1), and dir (0,0,1) has a dot product of -1, so the
                // heading becomes (0,0,-1). A perpendicular dir keeps its order.
                heading = dir.dot(push) >= 0 ? dir : dir.reverse();
                if (backward) heading = heading.reverse();
            }
            arrowHead(consumer, pose, points.get(i), heading);
            count++;
        }
    }

    private static void arrowHead(VertexConsumer consumer, Matrix4f pose, Vec3 at, Vec3 heading) {
        // The crossing with up gives a horizontal barb axis. A vertical heading has a zero cross
        // product with up, so the x axis is used instead.
        Vec3 side = heading.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0e-6) side = heading.cross(new Vec3(1, 0, 0));
        side = side.normalize().scale(0.22);
        // The tip is 0.32 ahead along the unit heading. The barbs meet at a neck 0.18 behind and
        // spread 0.22 to each side.
        Vec3 tip = at.add(heading.scale(0.32)).add(0, RUN_HEIGHT, 0);
        Vec3 neck = at.subtract(heading.scale(0.18)).add(0, RUN_HEIGHT, 0);
        Vec3 l = neck.add(side);
        Vec3 r = neck.subtract(side);
        segment(consumer, pose, tip.x, tip.y, tip.z, l.x, l.y, l.z, 1.0f, 0.82f, 0.2f, 1.0f);
        segment(consumer, pose, tip.x, tip.y, tip.z, r.x, r.y, r.z, 1.0f, 0.82f, 0.2f, 1.0f);
    }

    /**
     * A vertical post 0.8 tall, topped with two crossed bars 0.6 long along x and z.
     */
    private static void endMark(VertexConsumer consumer, Matrix4f pose, Vec3 point) {
        double y = point.y + RUN_HEIGHT;
        double x = point.x;
        double z = point.z;
        segment(consumer, pose, x, y, z, x, y + 0.8, z, 1.0f, 0.55f, 0.3f, 0.95f);
        segment(consumer, pose, x - 0.3, y + 0.8, z, x + 0.3, y + 0.8, z, 1.0f, 0.55f, 0.3f, 0.95f);
        segment(consumer, pose, x, y + 0.8, z - 0.3, x, y + 0.8, z + 0.3, 1.0f, 0.55f, 0.3f, 0.95f);
    }

    private static void link(VertexConsumer consumer, Matrix4f pose, BlockPos drive, BlockPos target) {
        if (drive.equals(target)) return;
        // Joins the two block centres with a half-transparent line.
        segment(consumer, pose, drive.getX() + 0.5, drive.getY() + 0.5, drive.getZ() + 0.5,
                target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5, 1.0f, 0.78f, 0.28f, 0.6f);
    }

    private static void segment(VertexConsumer consumer, Matrix4f pose, double x0, double y0, double z0,
                                double x1, double y1, double z1, float r, float g, float b, float a) {
        // The normal is the unit direction of the segment, which the lines render type reads as
        // the line's orientation.
        float nx = (float) (x1 - x0);
        float ny = (float) (y1 - y0);
        float nz = (float) (z1 - z0);
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Zero-length segments are dropped before dividing, which keeps the normal from becoming
        // NaN.
        if (length < 1.0e-6f) return;
        nx /= length;
        ny /= length;
        nz /= length;
        consumer.addVertex(pose, (float) x0, (float) y0, (float) z0).setColor(r, g, b, a).setNormal(nx, ny, nz);
        consumer.addVertex(pose, (float) x1, (float) y1, (float) z1).setColor(r, g, b, a).setNormal(nx, ny, nz);
    }
}
