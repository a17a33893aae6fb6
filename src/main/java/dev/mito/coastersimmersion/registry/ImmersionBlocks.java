package dev.mito.coastersimmersion.registry;

import dev.mito.coastersimmersion.content.seat.SeatAlignerItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All registrations of the addon: items and the creative tab. */
public final class ImmersionBlocks {

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "coasters_immersion");

    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "coasters_immersion");

    public static final Supplier<Item> SEAT_ALIGNER = ITEMS.register("seat_aligner",
            () -> new SeatAlignerItem(new Item.Properties()));

    public static final Supplier<CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.coasters_immersion"))
                    .icon(() -> new ItemStack((ItemLike) SEAT_ALIGNER.get()))
                    .displayItems((parameters, output) -> output.accept((ItemLike) SEAT_ALIGNER.get()))
                    .build());

    private ImmersionBlocks() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        TABS.register(modBus);
    }
}
