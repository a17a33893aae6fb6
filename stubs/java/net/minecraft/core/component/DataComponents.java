// Stand-in for Minecraft's DataComponents: the item data components this mod uses.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomModelData;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>("minecraft:custom_model_data");

    private DataComponents() {
    }
}
