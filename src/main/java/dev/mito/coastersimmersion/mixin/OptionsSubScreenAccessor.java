/*
 * Lets other code read the options list held by an options sub-screen, via a getter Mixin
 * generates when applying.
 */
package dev.mito.coastersimmersion.mixin;

import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(OptionsSubScreen.class)
public interface OptionsSubScreenAccessor {
    /**
     * The field name must match the target class's field exactly, or Mixin fails to apply this
     * accessor.
     */
    @Accessor("list")
    OptionsList coasters_immersion$getList();
}
