/*
 * A block with a facing property and a block entity. On the server the entity is ticked every game
 * tick, and on the client a right-click opens a screen for the clicked position. A new drive faces
 * north by default.
 */
package dev.mito.coastersimmersion.content.drive;

import dev.mito.coastersimmersion.client.gui.CoasterDriveScreen;
import dev.mito.coastersimmersion.registry.ImmersionBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The Coaster Drive: a magnet that pushes carts along {@link #FACING}; a right-click opens its screen. */
public class CoasterDriveBlock extends Block implements EntityBlock {

    /** Push direction; up and down are allowed too. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public CoasterDriveBlock(Properties properties) {
        super(properties);
        // The Block constructor has already run createBlockStateDefinition, so FACING exists on
        // the state here. No placement override is shown, so Block's default placement uses this
        // state: a placed drive starts out facing north.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this line, setValue(FACING, …) in the constructor would throw, because the
        // property would not be part of the state definition.
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoasterDriveBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is null on the client, so the entity is ticked only on the server. The type
        // check makes sure the cast below is only made for this block's own entity type.
        if (level.isClientSide || type != ImmersionBlocks.COASTER_DRIVE_ENTITY.get()) return null;
        // Java can't convert the method reference's CoasterDriveBlockEntity type straight to T, so
        // it goes through the raw ticker type. The check on the line above makes T that type.
        return (BlockEntityTicker<T>) (BlockEntityTicker<CoasterDriveBlockEntity>) CoasterDriveBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The server opens nothing, but it still returns SUCCESS, so the click is used up on both
        // sides.
        if (level.isClientSide) CoasterDriveScreen.open(pos);
        return InteractionResult.SUCCESS;
    }
}
