// Stand-in for Simulated Coasters' track anchor block: a block with a CoasterAnchorpointBlockEntity that
// track curves start and end at. Breaking it drops its curves from the anchors at their other ends.
package dev.silvergold.simulatedcoasters.track.anchor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CoasterAnchorpointBlock extends Block implements EntityBlock {
    public CoasterAnchorpointBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoasterAnchorpointBlockEntity(pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CoasterAnchorpointBlockEntity anchor) {
            anchor.disconnectAll();
        }
    }
}
