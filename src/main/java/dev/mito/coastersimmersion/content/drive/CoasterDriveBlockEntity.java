/*
 * Runs a coaster drive on the server: each tick it picks a drive mode, speed and rate, then hands
 * them to CartDriver to act on carts on the track around a center, which is the bound rail if set,
 * else the block itself. STOP and REVERSE run a small cycle: brake at brakeRate, latch a hold when
 * a cart is moved, count holdTicks down or wait for redstone, then push for RELEASE_TICKS ticks at
 * the release speed and rate. The push axis is the nearest rail tangent, cached for about two
 * seconds, else the block's facing. configure clamps every setting and resets the cycle; settings
 * are saved to NBT and synced to clients through the update tag.
 */
package dev.mito.coastersimmersion.content.drive;

import dev.mito.coastersimmersion.HostMods;
import dev.mito.coastersimmersion.registry.ImmersionBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class CoasterDriveBlockEntity extends BlockEntity {

    /** Upper clamp for configured speeds. */
    public static final double MAX_SPEED = 200;

    /**
     * These defaults also act as fallbacks in loadAdditional, which keeps the current value when a
     * key is absent.
     */
    private double targetSpeed = 12;
    private double rate = 14;
    private double range = 3;
    /** Seconds of stationary dwell — only used in {@link DriveMode#STOP} and {@link DriveMode#REVERSE}. */
    private double holdSeconds = 3;

    private DriveMode mode = DriveMode.LAUNCH;
    private DriveDirection direction = DriveDirection.BOTH;
    /**
     * Carts below minTrigger or above maxTrigger are skipped by CartDriver; configure keeps
     * maxTrigger at or above minTrigger.
     */
    private double minTrigger = 0;
    private double maxTrigger = 120;

    // Stop/reverse station controls.
    private double brakeRate = 18;
    private double releaseSpeed = 12;
    private double releaseRate = 22;
    /**
     * When true, a hold ends on a neighbour redstone signal instead of on holdTicks reaching zero.
     */
    private boolean waitForRedstone;
    /**
     * Set from holdSeconds on arrival and lowered by one each braking tick while above zero.
     */
    private int holdTicks;
    /** Ticks spent pushing at release speed after a hold ends. */
    private static final int RELEASE_TICKS = 20;
    /**
     * Ticks left in the release push; while above zero the braking branch and the arrival latch
     * are skipped.
     */
    private int releasing;
    /**
     * Latched once a cart is moved in STOP or REVERSE; cleared on release or on a tick where no
     * cart moved outside a release.
     */
    private boolean holding;

    /**
     * Whether the last tick moved at least one cart.
     */
    private boolean driving;

    /** Unit vector of the block's facing, refreshed every tick. */
    private final Vector3d facing = new Vector3d();

    /** Tangent of the nearest rail, turned to agree with {@link #facing}. */
    private final Vector3d railHeading = new Vector3d();
    private boolean hasRailHeading;
    /**
     * System.nanoTime of the last rail search; timing uses wall time, not ticks.
     */
    private long railHeadingNanos;
    private static final long RAIL_REFRESH_NANOS = 2_000_000_000L;

    /** Rail position this driver acts around; when null it acts around its own position. */
    private BlockPos target;

    public CoasterDriveBlockEntity(BlockPos pos, BlockState state) {
        super(ImmersionBlocks.COASTER_DRIVE_ENTITY.get(), pos, state);
    }

    /**
     * Does nothing on a client level or when Sable is absent.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CoasterDriveBlockEntity drive) {
        if (!(level instanceof ServerLevel server) || !HostMods.sablePresent()) return;

        // Refreshed before the rail search, since the rail tangent is turned to agree with facing
        // and facing is the fallback axis.
        drive.updateFacing(state);

        boolean powered = level.hasNeighborSignal(pos);
        DriveMode active = drive.mode;
        double speed = drive.targetSpeed;
        double rate = drive.rate;
        BlockPos center = drive.target != null ? drive.target : pos;

        // Stop and reverse brake, hold, then release; redstone can serve as the release signal.
        if (drive.mode == DriveMode.STOP
                || drive.mode == DriveMode.REVERSE) {
            // Release phase: REVERSE keeps REVERSE so the push goes along the opposite signed
            // axis, while STOP releases as LAUNCH.
            if (drive.releasing > 0) {
                drive.releasing--;
                active = drive.mode == DriveMode.REVERSE ? DriveMode.REVERSE : DriveMode.LAUNCH;
                speed = drive.releaseSpeed;
                rate = drive.releaseRate;
            } else {
                // Braking phase. With holdSeconds 3 a hold sets holdTicks to 60; it counts down,
                // and because the zero test comes before the decrement, release starts on the tick
                // after it reaches zero.
                active = DriveMode.STOP;
                rate = drive.brakeRate;
                boolean released = drive.waitForRedstone ? powered : drive.holdTicks == 0;
                if (drive.holding && released) {
                    // Twenty ticks of release push, then braking resumes for the next cart.
                    drive.releasing = RELEASE_TICKS;
                    drive.holding = false;
                    drive.holdTicks = 0;
                } else if (drive.holdTicks > 0) {
                    drive.holdTicks--;
                }
            }
        } else if (powered) {
            // Redstone disables the other modes.
            drive.driving = false;
            return;
        }

        // May return at once when a cached heading is still fresh.
        drive.updateRailHeading(server, center);
        Vector3d forward = drive.hasRailHeading ? drive.railHeading : drive.facing;
        // Only carts on the track connected to the center are driven.
        List<TrackCurves.Run> loop = TrackCurves.connected(
                server, center, Math.max(4, drive.range));
        // A step of 0.05 s is one tick at 20 ticks per second, so rate is per second: rate 14
        // allows at most 0.7 of velocity change per tick.
        int moved = CartDriver.drive(server, center, drive.range, active,
                speed, rate, forward, 0.05, drive.direction, drive.minTrigger, drive.maxTrigger, loop);

        // Arrival latches the hold and starts its clock.
        if (moved > 0 && (drive.mode == DriveMode.STOP
                || drive.mode == DriveMode.REVERSE) && !drive.holding && drive.releasing == 0) {
            drive.holding = true;
            // Seconds to ticks at 20 per second, rounded: 2.5 s gives 50 ticks.
            drive.holdTicks = (int) Math.round(drive.holdSeconds * 20);
        }
        // In STOP a cart already at rest still counts as moved, so a held cart keeps the latch; it
        // drops only when no cart is acted on.
        if (moved == 0 && drive.releasing == 0) drive.holding = false;

        drive.driving = moved > 0;
    }

    /**
     * Takes the push direction from the rail segment closest to {@code center},
     * recomputed at most every {@link #RAIL_REFRESH_NANOS}. When no rail is found
     * the heading is dropped and the block's facing is used instead.
     */
    private void updateRailHeading(ServerLevel server, BlockPos center) {
        long now = System.nanoTime();
        // Only a found heading is cached; after a failed search hasRailHeading is false and the
        // next tick searches again.
        if (hasRailHeading && now - railHeadingNanos < RAIL_REFRESH_NANOS) return;
        railHeadingNanos = now;
        try {
            List<TrackCurves.Run> runs = TrackCurves.around(server, center, Math.max(4, range));
            Vec3 from = Vec3.atCenterOf(center);
            double best = Double.MAX_VALUE;
            Vec3 nearest = null;
            for (TrackCurves.Run run : runs) {
                List<Vec3> points = run.points();
                // Starts at 1 so each point has a predecessor; the tangent is point i minus point
                // i-1, chosen by how near point i lies to the block center. Runs with one point
                // add nothing.
                for (int i = 1; i < points.size(); i++) {
                    double d = points.get(i).distanceToSqr(from);
                    if (d < best) {
                        best = d;
                        nearest = points.get(i).subtract(points.get(i - 1));
                    }
                }
            }
            // No points, or two equal points, give no usable direction.
            if (nearest == null || nearest.lengthSqr() < 1.0e-9) {
                hasRailHeading = false;
                return;
            }
            nearest = nearest.normalize();
            railHeading.set(nearest.x, nearest.y, nearest.z);
            // Flipped so FORWARD and BACKWARD stay tied to the placed facing: tangent (0,0,-1)
            // against facing (0,0,1) becomes (0,0,1).
            if (railHeading.dot(facing) < 0) railHeading.negate();
            hasRailHeading = true;
        } catch (Throwable ignored) {
            // Any error from the track lookup falls back to the block facing.
            hasRailHeading = false;
        }
    }

    /** Reads which way the block is pointing. */
    private void updateFacing(BlockState state) {
        // A state without the FACING property is read as NORTH.
        Direction d = state.hasProperty(CoasterDriveBlock.FACING)
                ? state.getValue(CoasterDriveBlock.FACING)
                : Direction.NORTH;
        // Step components are -1, 0 or 1 with one nonzero, so facing is already a unit vector.
        facing.set(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    // --- accessors -----------------------------------------------------------

    public DriveMode mode() { return mode; }
    public double targetSpeed() { return targetSpeed; }
    public double rate() { return rate; }
    public double range() { return range; }
    public double holdSeconds() { return holdSeconds; }

    public DriveDirection direction() { return direction; }
    public double minTrigger() { return minTrigger; }
    public double maxTrigger() { return maxTrigger; }
    public double brakeRate() { return brakeRate; }
    public double releaseSpeed() { return releaseSpeed; }
    public double releaseRate() { return releaseRate; }
    public boolean waitForRedstone() { return waitForRedstone; }
    public boolean driving() { return driving; }
    public BlockPos target() { return target; }

    /** Binds this driver to a rail position, or unbinds it with {@code null}. */
    public void bindTo(BlockPos rail) {
        // Stored as an immutable position so later changes to a mutable argument do not move the
        // target.
        target = rail == null ? null : rail.immutable();
        setChanged();
        // Sends the new state to clients watching the block.
        if (level != null) level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /** Straight-line distance to the bound rail position, or 0 when unbound. */
    public double targetDistance() {
        // For example, a target 3 blocks east and 4 up gives 5.
        return target == null ? 0 : Math.sqrt(target.distSqr(getBlockPos()));
    }

    // --- configuration -------------------------------------------------------

    public void configure(DriveMode mode, double targetSpeed, double rate, double range, double holdSeconds,
                          DriveDirection direction, double minTrigger, double maxTrigger,
                          double brakeRate, double releaseSpeed, double releaseRate,
                          boolean waitForRedstone) {
        // Rates are clamped to 0.5..160 and speeds to 0..MAX_SPEED.
        this.brakeRate = Math.max(0.5, Math.min(160.0, brakeRate));
        this.releaseSpeed = Math.max(0.0, Math.min(MAX_SPEED, releaseSpeed));
        this.releaseRate = Math.max(0.5, Math.min(160.0, releaseRate));
        this.waitForRedstone = waitForRedstone;
        // Clearing holding, releasing and holdTicks restarts the stop cycle under the new
        // settings.
        holding = false;
        releasing = 0;
        this.direction = direction;
        this.minTrigger = Math.max(0, Math.min(MAX_SPEED, minTrigger));
        // Clamped against the already clamped minTrigger: min 30 with max 10 gives max 30.
        this.maxTrigger = Math.max(this.minTrigger, Math.min(MAX_SPEED, maxTrigger));
        this.mode = mode;
        this.targetSpeed = Math.max(0.0, Math.min(MAX_SPEED, targetSpeed));
        this.rate = Math.max(0.5, Math.min(160.0, rate));
        // Range is kept within 1..48 blocks, hold time within 0..120 seconds.
        this.range = Math.max(1.0, Math.min(48.0, range));
        this.holdSeconds = Math.max(0.0, Math.min(120.0, holdSeconds));
        this.holdTicks = 0;
        setChanged();
        if (level != null) level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Goes through configure so the stop cycle resets and clients are updated.
     */
    public void cycleMode() {
        configure(mode.next(), targetSpeed, rate, range, holdSeconds,
                direction, minTrigger, maxTrigger,
                brakeRate, releaseSpeed, releaseRate, waitForRedstone);
    }

    // --- persistence --------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Mode", mode.getSerializedName());
        tag.putDouble("TargetSpeed", targetSpeed);
        tag.putDouble("Rate", rate);
        tag.putDouble("Range", range);
        tag.putDouble("HoldSeconds", holdSeconds);
        // The Target key is left out when unbound, which loadAdditional reads back as null.
        if (target != null) tag.putLong("Target", target.asLong());
        tag.putString("Direction", direction.getSerializedName());
        tag.putDouble("MinTrigger", minTrigger);
        tag.putDouble("MaxTrigger", maxTrigger);
        tag.putDouble("BrakeRate", brakeRate);
        tag.putDouble("ReleaseSpeed", releaseSpeed);
        tag.putDouble("ReleaseRate", releaseRate);
        tag.putBoolean("WaitForRedstone", waitForRedstone);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing or unknown mode name falls back to LAUNCH.
        mode = fromName(tag.getString("Mode"));
        targetSpeed = tag.contains("TargetSpeed") ? tag.getDouble("TargetSpeed") : targetSpeed;
        rate = tag.contains("Rate") ? tag.getDouble("Rate") : rate;
        range = tag.contains("Range") ? tag.getDouble("Range") : range;
        holdSeconds = tag.contains("HoldSeconds") ? tag.getDouble("HoldSeconds") : holdSeconds;
        target = tag.contains("Target") ? BlockPos.of(tag.getLong("Target")) : null;
        // A missing or unknown direction name falls back to BOTH.
        direction = DriveDirection.byName(tag.getString("Direction"));
        minTrigger = tag.contains("MinTrigger") ? tag.getDouble("MinTrigger") : minTrigger;
        maxTrigger = tag.contains("MaxTrigger") ? tag.getDouble("MaxTrigger") : maxTrigger;
        brakeRate = tag.contains("BrakeRate") ? tag.getDouble("BrakeRate") : brakeRate;
        releaseSpeed = tag.contains("ReleaseSpeed") ? tag.getDouble("ReleaseSpeed") : releaseSpeed;
        releaseRate = tag.contains("ReleaseRate") ? tag.getDouble("ReleaseRate") : releaseRate;
        // A missing key reads as false.
        waitForRedstone = tag.getBoolean("WaitForRedstone");
    }

    private static DriveMode fromName(String name) {
        for (DriveMode candidate : DriveMode.values()) {
            if (candidate.getSerializedName().equals(name)) return candidate;
        }
        return DriveMode.LAUNCH;
    }

    // --- sync ----------------------------------------------------------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Adds every saved setting, so clients receive mode, speeds and target.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Builds the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
