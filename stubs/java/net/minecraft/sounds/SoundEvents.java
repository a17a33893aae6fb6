// Stand-in for Minecraft's SoundEvents: the vanilla sound events the mod plays, registered under their vanilla ids.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only five vanilla sounds are registered here; Minecraft's SoundEvents registers every vanilla
 * sound.
 */
public final class SoundEvents {
    public static final SoundEvent CHAIN_HIT = register("block.chain.hit");
    public static final SoundEvent ELYTRA_FLYING = register("item.elytra.flying");
    public static final SoundEvent ITEM_FRAME_ROTATE_ITEM = register("entity.item_frame.rotate_item");
    public static final SoundEvent MINECART_RIDING = register("entity.minecart.riding");
    public static final SoundEvent UI_BUTTON_CLICK = register("ui.button.click");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
