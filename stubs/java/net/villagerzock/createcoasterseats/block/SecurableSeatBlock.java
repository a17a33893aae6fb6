// Stand-in for Create Coaster Seats' SecurableSeatBlock: a coaster seat with a lap bar (kept by its block
// entity, which animates on both sides).
package net.villagerzock.createcoasterseats.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.villagerzock.createcoasterseats.block.entity.SecurableSeatBlockEntity;
import standin.mods.StandInMods;

public class SecurableSeatBlock extends Block implements EntityBlock {
    public SecurableSeatBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SecurableSeatBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (type != StandInMods.SECURABLE_SEAT_ENTITY) return null;
        BlockEntityTicker<SecurableSeatBlockEntity> ticker = (tickLevel, pos, tickState, seat) -> seat.tick();
        return (BlockEntityTicker<T>) ticker;
    }
}
