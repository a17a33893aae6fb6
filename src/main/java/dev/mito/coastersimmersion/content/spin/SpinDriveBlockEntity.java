package dev.mito.coastersimmersion.content.spin;

import com.mojang.logging.LogUtils;

import dev.mito.coastersimmersion.HostMods;
import dev.mito.coastersimmersion.registry.ImmersionBlocks;
import dev.mito.coastersimmersion.smooth.Quat;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.physics.constraint.RotaryConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.slf4j.Logger;

public class SpinDriveBlockEntity extends BlockEntity {

    /**
     * The block's own box grown by one block each way, a 3×3×3 region around the bearing.
     */
    public AABB getRenderBoundingBox() {
        return new AABB(getBlockPos()).inflate(1.0);
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** RPM. Range in {@link #configure}. */
    private double rpm = 12.0;
    /** RPM/s toward the target. */
    private double rampRpm = 18.0;
    /** Seconds per swing direction. */
    private double swingSeconds = 4.0;

    private SpinMode mode = SpinMode.SPIN;

    /** Id of the assembled sub-level; null when not assembled. Persisted. */
    private UUID assembled;
    /** Accumulated turn, used to rotate the blocks back on disassembly. */
    private double turnedDegrees;
    /** Anchor world position, taken from the sub-level's pose at assembly. */
    private final Vector3d anchorPos = new Vector3d();
    /**
     * Not saved, so after a load this is false until the next assembly.
     */
    private boolean hasAnchorPos;

    /**
     * The carrier sub-level this bearing stood on when assembled, if any, found once per assembly.
     * Non-null while parented: the platform is driven as a joint. Null means there was no carrier
     * and the platform is spun directly.
     */
    private ServerSubLevel carrier;
    /** Whether {@link #resolveCarrier} has run for this assembly. */
    private boolean carrierChecked;
    /** Anchor and axis expressed in the carrier's frame, for the joint and transport. */
    private final Vector3d anchorLocal = new Vector3d();
    /**
     * Starts as +Y and is overwritten when a carrier is found.
     */
    private final Vector3d axisLocal = new Vector3d(0.0, 1.0, 0.0);
    /**
     * Last tick's world-space anchor and carrier orientation. The deltas each tick give the
     * carrier's velocity and turn.
     */
    private final Vector3d lastAnchor = new Vector3d();
    private final Quaterniond lastCarrierOrientation = new Quaterniond();
    /**
     * False until one parented tick is recorded; without history no transport velocity or carrier
     * spin is applied.
     */
    private boolean hasCarrierHistory;
    /** Cap on the anchor correction velocity when unjointed. */
    private static final double MAX_CORRECTION = 8.0;
    /**
     * Cap on transported anchor velocity; a faster finite difference is treated as a jump and
     * dropped.
     */
    private static final double MAX_ANCHOR_SPEED = 200.0;
    /** Server ticks per second, for finite-differencing body state into transport. */
    private static final double TICK_RATE = 20.0;

    /** Everything taken off the ground: the platform's blocks. */
    private final BearingSnapshot snapshot = new BearingSnapshot();

    /** For {@link SpinMode#SWING}: ticks into the current swing cycle. */
    private int swingTicks;
    /** For the lever visual: whether the last tick actually drove the platform. */
    private boolean spinning;

    /**
     * Client interpolation of the shaft, so it turns smoothly rather than stepping on server
     * packets. Never read by the server.
     */
    private float clientAngle;
    /**
     * Angle at the previous client tick, the start point for renderAngle's interpolation.
     */
    private float clientAngleO;

    /** Rising-edge latch for the redstone switch. */
    private boolean wasPowered;

    /**
     * The joint holding the platform to its carrier: one rotary constraint. Null when unjointed
     * (no carrier) or failed — then the platform is spun directly. Runtime only; never saved.
     */
    private PhysicsConstraintHandle joint;

    /** Scratch reused every tick. */
    private final Vector3d axis = new Vector3d(0.0, 1.0, 0.0);
    /**
     * Passed as the linear delta when jointed; it must stay zero and is never written.
     */
    private final Vector3d zero = new Vector3d();

    public SpinDriveBlockEntity(BlockPos pos, BlockState state) {
        super(ImmersionBlocks.SPIN_DRIVE_ENTITY.get(), pos, state);
    }

    /* ------------------------------------------------------------------ tick */

    public static void serverTick(Level level, BlockPos pos, BlockState state, SpinDriveBlockEntity be) {
        if (!(level instanceof ServerLevel sl)) return;
        // Nothing runs without Sable, not even the redstone toggle.
        if (!HostMods.sablePresent()) return;

        // Refreshed every tick from the block state, before anything reads the axis.
        be.updateAxis(state);

        // Rising edge toggles assembly.
        boolean powered = level.hasNeighborSignal(pos);
        // The latch follows both edges, but only the rising one toggles, so a held signal toggles
        // once.
        if (powered != be.wasPowered) {
            be.wasPowered = powered;
            if (powered) be.toggleAssembly(sl);
        }

        // FREE leaves the platform undriven and skips the lookup, so a vanished sub-level is
        // noticed only in another mode.
        if (be.assembled == null || be.mode == SpinMode.FREE) {
            be.spinning = false;
            return;
        }

        ServerSubLevel sub = be.findSubLevel(sl);
        if (sub == null) { // sub-level went away (removed externally)
            // Forget the id so the next rising edge assembles anew instead of disassembling.
            be.assembled = null;
            be.spinning = false;
            be.setChanged();
            return;
        }

        double targetRpm = switch (be.mode) {
            case SPIN -> be.rpm;
            case SWING -> {
                // Half-cycle length in ticks, at least 1 so the modulo is never by zero: 4 s gives
                // 80, a 160-tick cycle.
                int period = Math.max(1, (int) Math.round(be.swingSeconds * TICK_RATE));
                be.swingTicks = (be.swingTicks + 1) % (period * 2);
                // The counter advances before the test, so the first half is ticks 1..period-1
                // plus 0 at wrap.
                yield be.swingTicks < period ? be.rpm : -be.rpm;
            }
            // LOCK ramps the spin to zero and holds it; FREE never gets here but the switch must
            // cover it.
            case LOCK, FREE -> 0.0;
        };

        be.applySpin(sub, targetRpm);
        // Adds the commanded rate, not the body's measured one: 12 rpm is 12·360/60/20 = 3.6° per
        // tick.
        be.turnedDegrees += targetRpm * 360.0 / 60.0 / TICK_RATE; // deg/tick
        // Above 0.01 rpm counts as spinning for the lever visual.
        be.spinning = Math.abs(targetRpm) > 1e-2;
    }

    private void applySpin(ServerSubLevel sub, double targetRpm) {
        RigidBodyHandle rb = RigidBodyHandle.of(sub);
        if (rb == null || !rb.isValid()) return;

        // Only searches on the first call after assembly; later calls return at once.
        resolveCarrier(sub);

        // Per-tick copies, so the shared scratch is left untouched.
        Vector3d axisWorld = new Vector3d(axis);
        Vector3d anchor = new Vector3d(anchorPos);
        Vector3d transportedLinear = new Vector3d();
        Vector3d carrierOmega = new Vector3d();

        // A removed carrier is handled like none: the joint is dropped and history reset below.
        boolean parented = carrier != null && !carrier.isRemoved();
        if (parented) {
            // Anchor and axis are carrier-local; rotate them out to world.

            Pose3d pose = carrier.logicalPose();
            Quaterniond cq = pose.orientation();
            // anchorLocal is the offset from the carrier's origin in its frame, so rotate first,
            // then add its position.
            cq.transform(axisWorld.set(axisLocal));
            cq.transform(anchor.set(anchorLocal));
            anchor.add(pose.position().x(), pose.position().y(), pose.position().z());

            if (hasCarrierHistory) {
                // Finite-difference the anchor's velocity and the carrier's angular velocity from
                // last tick.
                transportedLinear.set(anchor).sub(lastAnchor).mul(TICK_RATE);
                // Over 200 blocks/s means more than 10 blocks in one tick, taken as a jump rather
                // than motion.
                if (transportedLinear.length() > MAX_ANCHOR_SPEED) transportedLinear.zero();

                // Inverse of last orientation times current: the rotation made during this tick,
                // in the carrier's frame.
                Quaterniond dq = new Quaterniond(lastCarrierOrientation).conjugate().mul(cq);
                Quat.align(new Quaterniond(), dq); // keep the short way round
                // The quaternion logarithm holds half the turn angle, hence ×2, and ×20 makes it
                // per second.
                Quat.log(dq, carrierOmega).mul(2.0 * TICK_RATE); // carrier omega, carrier frame
                // Rotate the carrier-frame angular velocity out to world.
                cq.transform(carrierOmega);
            }
            // Stored on every parented tick, including the first, so the next tick can difference.
            lastAnchor.set(anchor);
            lastCarrierOrientation.set(cq);
            hasCarrierHistory = true;
        } else {
            // Reset so a later carrier is never differenced against a stale pose.
            hasCarrierHistory = false;
        }

        // Joint the platform to the carrier, or release it if the carrier has gone. Idempotent; a
        // failed joint leaves us spinning directly instead.
        if (parented) {
            // After a failed attach the joint stays null and this retries every parented tick.
            attachJoint(sub, anchor, axisWorld);
        } else {
            releaseJoint();
        }

        // The spin, measured relative to the carrier's rotation: ramp the angular velocity along the
        // axis toward the target and remove the off-axis part.

        Vector3d angular = new Vector3d();
        rb.getAngularVelocity(angular);
        // Without history carrierOmega is zero and the spin is measured absolutely.
        angular.sub(carrierOmega);
        double omegaAxis = angular.dot(axisWorld);
        // rpm to rad/s: 12 rpm is about 1.257 rad/s.
        double omegaTarget = targetRpm * Math.PI * 2.0 / 60.0;
        double gap = omegaTarget - omegaAxis;
        // Largest change allowed this tick: 18 rpm/s gives 18·2π/60/20 ≈ 0.094 rad/s per tick.
        double max = Math.abs(rampRpm) * Math.PI * 2.0 / 60.0 / TICK_RATE; // rad/tick
        if (Math.abs(gap) > max) gap = Math.signum(gap) * max;
        Vector3d deltaOmega = new Vector3d(axisWorld).mul(gap);
        // The off-axis part is cancelled in full in one tick, not ramped.
        Vector3d neutralize = new Vector3d(angular).sub(new Vector3d(axisWorld).mul(omegaAxis));
        deltaOmega.sub(neutralize);

        if (joint != null && joint.isValid()) {
            // Jointed: the joint holds position, so only the angular delta is added.
            rb.addLinearAndAngularVelocity(zero, deltaOmega);
            return;
        }

        // No joint: cancel the current linear velocity and steer the platform back to its anchor.
        Vector3d v = new Vector3d();
        rb.getLinearVelocity(v);

        // A carrier-derived anchor is used when parented, otherwise the world anchor from
        // assembly.
        if (parented || hasAnchorPos) {
            Pose3d pose = sub.logicalPose();
            Vector3d correction = new Vector3d(
                anchor.x - pose.position().x(), anchor.y - pose.position().y(), anchor.z - pose.position().z());
            // Gain 4 per second: 0.5 blocks off asks 2 blocks/s; under 0.03 blocks nothing is
            // corrected.
            double gain = 4.0, deadband = 0.03;
            if (correction.lengthSquared() < deadband * deadband) correction.zero();
            correction.mul(gain);
            // Cap at 8 blocks/s: 3 blocks off would ask 12 and gets 8.
            if (correction.length() > MAX_CORRECTION) correction.normalize(MAX_CORRECTION);

            // New velocity = transported - old + correction: cancels current velocity, adds the
            // carrier's transported velocity, plus the correction.
            rb.addLinearAndAngularVelocity(v.negate().add(transportedLinear).add(correction), deltaOmega);
            return;
        }

        // No anchor known (e.g. after a reload): only cancel the linear velocity.
        rb.addLinearAndAngularVelocity(v.negate(), deltaOmega);
    }

    /**
     * Joints the platform to its carrier with a rotary constraint, converting the world anchor and
     * axis into each body's local frame.
     */
    private void attachJoint(ServerSubLevel sub, Vector3d anchor, Vector3d axisWorld) {
        // A live joint is kept as built even if the carrier or platform has since moved.
        if (joint != null && joint.isValid()) return; // already jointed: nothing to re-aim
        if (carrier == null || carrier.isRemoved() || !(level instanceof ServerLevel sl)) return;
        try {
            SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(sl);
            if (physics == null) return;
            PhysicsPipeline pipeline = physics.getPipeline();
            if (pipeline == null) return;

            // The same world point expressed in each body's current frame, so the joint starts
            // satisfied.
            Vector3d localA = carrier.logicalPose().transformPositionInverse(anchor, new Vector3d());
            Vector3d localB = sub.logicalPose().transformPositionInverse(anchor, new Vector3d());
            Vector3d axisA = new Quaterniond(carrier.logicalPose().orientation())
                .transformInverse(new Vector3d(axisWorld)).normalize();
            Vector3d axisB = new Quaterniond(sub.logicalPose().orientation())
                .transformInverse(new Vector3d(axisWorld)).normalize();

            // Carrier is body A and the platform body B, matching localA/axisA and localB/axisB.
            joint = pipeline.addConstraint(carrier, sub,
                new RotaryConstraintConfiguration(localA, localB, axisA, axisB));
            // Wake both so a sleeping body reacts to the new constraint.
            pipeline.wakeUp(carrier);
            pipeline.wakeUp(sub);
        } catch (Throwable t) {
            // Unsupported or failed: spin the platform directly instead.
            joint = null;
        }
    }

    /** Drops the platform's joint. Safe to call when there isn't one; clears {@link #joint}. */
    private void releaseJoint() {
        if (joint != null) {
            try {
                // Removal may throw if the joint is already gone; the field is cleared either way.
                joint.remove();
            } catch (Throwable ignored) {
                // Already gone — nothing to release either way.
            }
            joint = null;
        }
    }

    /**
     * Finds the sub-level this bearing stands on, once per assembly: the first other sub-level
     * around the platform's origin, within 20 blocks of it.
     */
    private void resolveCarrier(ServerSubLevel sub) {
        if (carrierChecked) return;
        // Set before searching, so a miss or an exception still ends the search until the next
        // assembly.
        carrierChecked = true;
        Pose3d pose = sub.logicalPose();
        double px = pose.position().x(), py = pose.position().y(), pz = pose.position().z();
        try {
            // A one-block box around the platform's origin.
            BoundingBox3d box = new BoundingBox3d(px - 1, py - 1, pz - 1, px + 1, py + 1, pz + 1);
            for (SubLevel other : Sable.HELPER.getAllIntersecting(sub.getLevel(), box)) {
                // The platform's own sub-level always intersects the box and is skipped.
                if (!(other instanceof ServerSubLevel cand) || cand.getUniqueId().equals(sub.getUniqueId())) continue;
                Pose3d op = cand.logicalPose();
                Vector3d delta = new Vector3d(px - op.position().x(), py - op.position().y(), pz - op.position().z());
                // 400 is 20 squared, compared against the squared distance.
                if (delta.lengthSquared() > 400.0) continue; // 20 blocks
                // The axis and anchor are carrier-local from now on, rotated out to world every tick.
                Quaterniond inv = new Quaterniond(op.orientation()).conjugate();
                // The offset from carrier origin to platform origin, turned into the carrier's
                // frame.
                inv.transform(anchorLocal.set(delta));
                inv.transform(axisLocal.set(axis));
                carrier = cand;
                // The new carrier has no history yet, so the first tick adds no transport.
                hasCarrierHistory = false;
                return;
            }
        } catch (Throwable ignored) { }
    }

    /* ------------------------------------------------------------------ assembly */

    public void toggleAssembly(ServerLevel level) {
        if (assembled == null) assemble(level);
        else disassemble(level);
        // Resends the block entity so clients see the assembled flag and snapshot.
        level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    private void assemble(ServerLevel level) {
        Direction facing = getBlockState().hasProperty(SpinDriveBlock.FACING)
            ? getBlockState().getValue(SpinDriveBlock.FACING) : Direction.UP;
        BlockPos firstBlock = getBlockPos().relative(facing);

        if (level.getBlockState(firstBlock).isAir()) return; // nothing attached here

        Set<BlockPos> blocks = BearingAssembly.gather(level, getBlockPos(), facing);
        if (blocks == null || blocks.isEmpty()) return;

        // Snapshot BEFORE assembling: once it becomes a sub-level these read back empty.
        snapshot.capture(level, getBlockPos(), blocks);

        ServerSubLevel sub = BearingAssembly.assemble(level, getBlockPos(), facing);
        if (sub == null) {
            // Cleared so a later disassembly does not place blocks that never left the world.
            snapshot.clear();
            return;
        }

        assembled = sub.getUniqueId();
        // The restore turn counts only from this assembly.
        turnedDegrees = 0.0;
        // The anchor is the new sub-level's position; the carrier is found on the next tick.
        Pose3d pose = sub.logicalPose();
        anchorPos.set(pose.position().x(), pose.position().y(), pose.position().z());
        hasAnchorPos = true;
        // Drop any joint and carrier from a previous assembly; resolveCarrier runs again next
        // tick.
        releaseJoint(); // a fresh sub-level is unjointed
        carrier = null;
        carrierChecked = false;
        hasCarrierHistory = false;
        setChanged();
    }

    public void disassemble(ServerLevel level) {
        // Remove the sub-level before putting the blocks back.
        ServerSubLevel sub = findSubLevel(level);
        if (sub != null) {
            try {
                // Mark it removed, drop it from its plot, then process the removal right away.
                sub.markRemoved();
                ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
                container.removeSubLevel(sub.getPlot().plotPos.x, sub.getPlot().plotPos.z, SubLevelRemovalReason.REMOVED);
                container.processSubLevelRemovals();
            } catch (Throwable t) {
                LOGGER.error("No se pudo retirar el sub-level de la plataforma.", t);
            }

            // If it survived, don't put the blocks back: the platform would then exist twice.
            ServerSubLevel stillThere = findSubLevel(level);
            if (stillThere != null && !stillThere.isRemoved()) {
                LOGGER.warn("La plataforma del soporte en {} no se pudo retirar; no se reponen sus bloques para no duplicarla.", getBlockPos());
                assembled = null;
                spinning = false;
                // The snapshot is discarded, so those blocks are not restored by a later toggle
                // either.
                snapshot.clear();
                setChanged();
                return;
            }
        }

        // Sub-level is gone: restore the blocks, turned by the accumulated angle.

        if (!snapshot.isEmpty()) {
            snapshot.restore(level, getBlockPos(), turnedDegrees);
        }

        assembled = null;
        turnedDegrees = 0.0;
        spinning = false;
        hasAnchorPos = false;
        setChanged();
    }

    private ServerSubLevel findSubLevel(ServerLevel level) {
        if (assembled == null) return null;
        try {
            // Linear search by id on every call, which is every driven tick.
            for (ServerSubLevel sl : SubLevelContainer.getContainer(level).getAllSubLevels()) {
                if (assembled.equals(sl.getUniqueId())) return sl;
            }
        } catch (Throwable ignored) { }
        return null;
    }

    /** World axis the output side points along. */
    private void updateAxis(BlockState state) {
        Direction output = state.hasProperty(SpinDriveBlock.FACING)
            ? state.getValue(SpinDriveBlock.FACING) : Direction.UP;
        axis.set(output.getStepX(), output.getStepY(), output.getStepZ());
        if (axis.lengthSquared() < 1e-9) axis.set(0.0, 1.0, 0.0);
        axis.normalize();
    }

    /* ------------------------------------------------------------------ accessors */

    public SpinMode mode() { return mode; }
    public double rpm() { return rpm; }
    public double rampRpm() { return rampRpm; }
    public double swingSeconds() { return swingSeconds; }
    public boolean spinning() { return spinning; }
    /**
     * rotLerp interpolates the short way across the 360° wrap.
     */
    public float renderAngle(float partialTick) { return Mth.rotLerp(partialTick, clientAngleO, clientAngle); }

    /** Called on the client every game tick: advances the shaft for {@link #renderAngle}. */
    public void clientTick() {
        clientAngleO = clientAngle;
        if (assembled == null || mode == SpinMode.FREE) return;
        // Nominal turn rate; SWING's direction changes are not followed, close enough for a visual
        // lever between server packets. deg/tick = rpm*360/60/20.
        double delta = mode == SpinMode.LOCK ? 0.0 : rpm * 360.0 / 60.0 / TICK_RATE;
        // The remainder keeps the angle within ±360°; negative rpm yields negative angles.
        clientAngle = (float) ((clientAngle + delta) % 360.0);
    }
    public boolean isAssembled() { return assembled != null; }
    public double turnedDegrees() { return turnedDegrees; }

    /* ------------------------------------------------------------------ control */

    public void configure(SpinMode mode, double rpm, double rampRpm, double swingSeconds) {
        this.mode = mode;
        // Clamped ranges: rpm −120..120, ramp 0.5..240 rpm/s, swing 0.5..60 s (10..1200 ticks).
        this.rpm = Math.max(-120.0, Math.min(120.0, rpm));
        this.rampRpm = Math.max(0.5, Math.min(240.0, rampRpm));
        this.swingSeconds = Math.max(0.5, Math.min(60.0, swingSeconds));
        // A new setting restarts SWING at the forward half.
        this.swingTicks = 0;
        setChanged();
        // level is null before the block entity is placed, so no update is sent then.
        if (level != null) level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    public void cycleMode() {
        configure(mode.next(), rpm, rampRpm, swingSeconds);
    }

    /* ------------------------------------------------------------------ nbt / sync */

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider regs) {
        super.saveAdditional(tag, regs);
        tag.putString("Mode", mode.getSerializedName());
        tag.putDouble("Rpm", rpm);
        tag.putDouble("RampRpm", rampRpm);
        tag.putDouble("SwingSeconds", swingSeconds);
        tag.putDouble("Turned", turnedDegrees);
        if (assembled != null) tag.putUUID("Assembled", assembled);
        tag.put("Snapshot", snapshot.save(regs));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider regs) {
        super.loadAdditional(tag, regs);
        mode = SpinMode.byName(tag.getString("Mode"));
        // Missing keys keep the current values; loaded values are not clamped.
        rpm = tag.contains("Rpm") ? tag.getDouble("Rpm") : rpm;
        rampRpm = tag.contains("RampRpm") ? tag.getDouble("RampRpm") : rampRpm;
        swingSeconds = tag.contains("SwingSeconds") ? tag.getDouble("SwingSeconds") : swingSeconds;
        turnedDegrees = tag.getDouble("Turned");
        // An absent id clears assembly, on clients too when an update tag arrives.
        assembled = tag.hasUUID("Assembled") ? tag.getUUID("Assembled") : null;
        // Anchor, carrier and joint are not saved; after load they rebuild on the next tick.
        if (tag.contains("Snapshot")) snapshot.load(tag.getCompound("Snapshot"), regs);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider regs) {
        CompoundTag tag = super.getUpdateTag(regs);
        // The update tag carries the full saved state, snapshot included, so clientTick sees mode,
        // rpm and assembly.
        saveAdditional(tag, regs);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
