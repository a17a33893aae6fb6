// Stand-in for Minecraft's Blocks: the few vanilla blocks the stand-in world is built from.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Minecraft's air is an AirBlock without collision; here it is a plain block that answers
     * isAir with true.
     */
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()) {
        @Override
        public boolean isAir() {
            return true;
        }
    });
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
