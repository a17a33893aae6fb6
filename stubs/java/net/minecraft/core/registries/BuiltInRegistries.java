// Stand-in for Minecraft's BuiltInRegistries: the game's registries of blocks, items and the rest.
package net.minecraft.core.registries;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    /**
     * Only five registries exist in this stub, while Minecraft's BuiltInRegistries holds many
     * more, such as entity types and fluids.
     */
    public static final List<Registry<?>> ALL = List.of(BLOCK, ITEM, BLOCK_ENTITY_TYPE, CREATIVE_MODE_TAB, SOUND_EVENT);

    private BuiltInRegistries() {
    }
}
