// Stand-in for Minecraft's BlockStateProperties: the shared properties this project uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());

    private BlockStateProperties() {
    }
}
