/*
 * Declares every block, block entity type, item and the creative tab through four deferred
 * registers, exposing each entry as a supplier that resolves only after register has attached
 * those registers to the mod event bus and the registry events have run. The suppliers reference
 * each other lazily inside their factory lambdas, so block entity types and block items look up
 * their blocks only at registration time. Two predicates let other code tell the addon's own
 * blocks and its decorative spacer item apart from everything else.
 */
package dev.mito.coastersimmersion.registry;

import dev.mito.coastersimmersion.config.ContentVisibilityConfig;
import dev.mito.coastersimmersion.content.drive.CoasterDriveBlock;
import dev.mito.coastersimmersion.content.drive.CoasterDriveBlockEntity;
import dev.mito.coastersimmersion.content.seat.SeatAlignerItem;
import dev.mito.coastersimmersion.content.spin.SpinDriveBlock;
import dev.mito.coastersimmersion.content.spin.SpinDriveBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All registrations of the addon: blocks, block entities, items and the creative tab. */
public final class ImmersionBlocks {

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "coasters_immersion");

    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "coasters_immersion");

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "coasters_immersion");

    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "coasters_immersion");

    public static final Supplier<Item> SEAT_ALIGNER = ITEMS.register("seat_aligner",
            () -> new SeatAlignerItem(new Item.Properties()));

    /**
     * The lambda runs during block registration, so the block instance does not exist before then.
     */
    public static final Supplier<Block> COASTER_DRIVE = BLOCKS.register("coaster_drive",
            () -> new CoasterDriveBlock(BlockBehaviour.Properties.of().strength(3.5F)));

    public static final Supplier<Block> SPIN_DRIVE = BLOCKS.register("spin_drive",
            () -> new SpinDriveBlock(BlockBehaviour.Properties.of().strength(3.5F)));

    /**
     * COASTER_DRIVE.get() sits inside the factory lambda so that it is evaluated when block entity
     * types register, after blocks are already registered; calling it eagerly in the field
     * initializer would run before any block exists.
     */
    public static final Supplier<BlockEntityType<CoasterDriveBlockEntity>> COASTER_DRIVE_ENTITY =
            BLOCK_ENTITIES.register("coaster_drive", () -> BlockEntityType.Builder.of(
                    CoasterDriveBlockEntity::new, COASTER_DRIVE.get()).build(null));

    public static final Supplier<BlockEntityType<SpinDriveBlockEntity>> SPIN_DRIVE_ENTITY =
            BLOCK_ENTITIES.register("spin_drive", () -> BlockEntityType.Builder.of(
                    SpinDriveBlockEntity::new, SPIN_DRIVE.get()).build(null));

    /**
     * The block item wraps the same registered block instance, again fetched lazily so it resolves
     * during item registration.
     */
    public static final Supplier<Item> COASTER_DRIVE_ITEM = ITEMS.register("coaster_drive",
            () -> new BlockItem(COASTER_DRIVE.get(), new Item.Properties()));

    public static final Supplier<Item> SPIN_DRIVE_ITEM = ITEMS.register("spin_drive",
            () -> new BlockItem(SPIN_DRIVE.get(), new Item.Properties()));

    /** Decoration only: CoasterTabMerger fills rows of the merged tab with it. */
    public static final Supplier<Item> TAB_SPACER = ITEMS.register("tab_spacer",
            () -> new Item(new Item.Properties()));

    public static final Supplier<CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.coasters_immersion"))
                    .icon(() -> new ItemStack(SEAT_ALIGNER.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(SEAT_ALIGNER.get());
                        if (ContentVisibilityConfig.newBlocksVisible()) {
                            output.accept(COASTER_DRIVE_ITEM.get());
                            output.accept(SPIN_DRIVE_ITEM.get());
                        }
                    })
                    .build());

    private ImmersionBlocks() {}

    /**
     * Must run once during mod construction; without it no entry is registered and every supplier
     * above stays unbound.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ITEMS.register(modBus);
        TABS.register(modBus);
    }

    /** The addon's own placed blocks, which hidden content removes from the world. */
    public static boolean isAddonBlock(Block block) {
        // Identity comparison suffices because each registered block is a single shared instance.
        return block == COASTER_DRIVE.get() || block == SPIN_DRIVE.get();
    }

    /** Items that may show in public creative tabs; the tab spacer is only decoration. */
    public static boolean isPublicItem(Item item) {
        // Returns true for any item other than the spacer, including items from other mods.
        return item != TAB_SPACER.get();
    }
}
