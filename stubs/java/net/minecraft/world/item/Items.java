// Stand-in for Minecraft's Items: only air, which an empty stack holds.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("air"),
            new Item(new Item.Properties()));

    private Items() {
    }
}
