// Stand-in for Minecraft's CreativeModeTab: a creative inventory tab and the items it shows. Building
// its contents runs the tab's own generator, then lets mods add to it through NeoForge's event.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import standin.host.Host;

public class CreativeModeTab {
    private final Component displayName;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Component displayName, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.displayItemsGenerator = generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** Fills the tab: its own items first, then what mods add; only the parent-tab entries are kept for display. */
    public void buildContents() {
        List<ItemStack> parent = new ArrayList<>();
        displayItemsGenerator.accept(new ItemDisplayParameters(), (stack, visibility) -> parent.add(stack));
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                BuiltInRegistries.CREATIVE_MODE_TAB.getKey(this));
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key, parent);
        Host.loader().postModBus(event);
        displayItems = event.getParentEntries();
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }

    /** What the tab's generator is given; the stand-in has no feature flags or permissions to pass. */
    public static final class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static final class Builder {
        private Component title = Component.empty();
        private DisplayItemsGenerator generator = (parameters, output) -> {
        };

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        /** The tab's icon; the stand-in's creative screen draws no tab icons. */
        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(title, generator);
        }
    }
}
