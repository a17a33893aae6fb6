// Stand-in for Create's SeatEntity: the invisible entity a rider of a seat block rides. It stands on the seat
// block; when that block lies in a sub-level's plot, the rider is carried at the seat's world position (the
// pose applied to the seat), while the seat entity itself stays in plot space. With no rider, or without
// its seat block, it goes away.
package com.simibubi.create.content.contraptions.actors.seat;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class SeatEntity extends Entity {
    /** Height of the rider's feet above the bottom of the seat block. */
    private static final double RIDER_HEIGHT = 0.3;

    public SeatEntity(Level level) {
        super(level);
    }

    /** Seats the rider on the seat block, on the seat entity already there or on a new one. */
    public static SeatEntity sitDown(Level level, BlockPos seat, Entity rider) {
        SeatEntity entity = null;
        for (Entity candidate : level.getAllEntities()) {
            if (candidate instanceof SeatEntity existing && existing.blockPosition().equals(seat)) entity = existing;
        }
        if (entity == null) {
            entity = new SeatEntity(level);
            entity.setPos(seat.getX() + 0.5, seat.getY() + RIDER_HEIGHT, seat.getZ() + 0.5);
            level.addFreshEntity(entity);
        }
        rider.startRiding(entity);
        return entity;
    }

    /** Where the rider sits in the world. */
    public Vec3 riderPosition() {
        BlockPos seat = blockPosition();
        Vector3d local = new Vector3d(seat.getX() + 0.5, seat.getY() + RIDER_HEIGHT, seat.getZ() + 0.5);
        SubLevelContainer container = SubLevelContainer.getContainer(level());
        SubLevel subLevel = container == null ? null : container.getSubLevelAt(seat);
        if (subLevel != null && !subLevel.isRemoved()) subLevel.logicalPose().transformPosition(local, local);
        return new Vec3(local.x, local.y, local.z);
    }

    @Override
    public void positionRider(Entity passenger) {
        passenger.setPos(riderPosition());
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (getPassengers().isEmpty() || level().getBlockState(blockPosition()).isAir()) discard();
    }
}
