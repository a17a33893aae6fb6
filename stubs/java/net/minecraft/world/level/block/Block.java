// Stand-in for Minecraft's Block: a kind of block, its states and what using it does.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Builds the block's states and default state, and routes use and removal to the protected hooks.
 */
public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        for (Property<?> property : stateDefinition.getProperties()) {
            values.put(property, property.getPossibleValues().get(0));
        }
        defaultState = new BlockState(this, values);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /**
     * Air is a block method here; in Minecraft it is read from the block state.
     */
    public boolean isAir() {
        return false;
    }

    /** Right-click with an empty hand, or with an item that did not act on the block. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The block was replaced by another one. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    /** Entry points that Minecraft's own classes call, outside the protected API. */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return useWithoutItem(state, level, pos, player, hit);
    }

    public void removed(BlockState state, Level level, BlockPos pos, BlockState newState) {
        // movedByPiston is always false, where Minecraft passes whether a piston moved the block.
        onRemove(state, level, pos, newState, false);
    }
}
