/*
 * A block with an output-side facing property, defaulting to up, and a block entity that ticks on
 * both sides: clientTick on the client and serverTick on the server. A right-click opens the
 * block's screen on the client. When the block is replaced by a different block, the server first
 * disassembles any platform the bearing has assembled, and only then lets the block entity be
 * removed.
 */
package dev.mito.coastersimmersion.content.spin;

import dev.mito.coastersimmersion.client.gui.SpinDriveScreen;
import dev.mito.coastersimmersion.registry.ImmersionBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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

/** The Spin Drive: a bearing whose {@link #FACING} side carries the platform it turns. */
public class SpinDriveBlock extends Block implements EntityBlock {

    /** The output side. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public SpinDriveBlock(Properties properties) {
        super(properties);
        // UP matches the fallback axis that BearingSnapshot uses for a bearing without this
        // property.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This must be registered here, or the setValue call in the constructor and the FACING
        // reads in BearingSnapshot would have no property to work with.
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpinDriveBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike the Coaster Drive, this ticks on the client too.
        if (type != ImmersionBlocks.SPIN_DRIVE_ENTITY.get()) return null;
        // The lambda fits the no-argument clientTick to the four-argument ticker shape. The server
        // uses the static method directly.
        BlockEntityTicker<SpinDriveBlockEntity> ticker = level.isClientSide
                ? (l, pos, s, be) -> be.clientTick()
                : SpinDriveBlockEntity::serverTick;
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The server does nothing but still returns SUCCESS, so the click is used up on both
        // sides.
        if (level.isClientSide) SpinDriveScreen.open(pos);
        return InteractionResult.SUCCESS;
    }

    /** A removed bearing puts its assembled platform back first. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // newState.is(this) leaves out changes to the same block, such as a new FACING, so these
        // don't take the platform apart. The ServerLevel check limits disassembly to the server.
        if (!newState.is(this) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof SpinDriveBlockEntity bearing && bearing.isAssembled()) {
            // This runs before super.onRemove, which removes the block entity for a different
            // block, so the bearing's entity and its snapshot still exist here.
            bearing.disassemble(server);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
