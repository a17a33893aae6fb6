// Stand-in for Minecraft's Player: a named living entity that holds an item and gets messages.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private ItemStack mainHand = ItemStack.EMPTY;

    protected Player(Level level, String name, UUID uuid) {
        super(level);
        this.name = name;
        setUUID(uuid);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public float getBbHeight() {
        return 1.8F;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHand = stack;
    }

    /** Shows a message in chat, or above the hotbar when {@code actionBar} is true. */
    public abstract void displayClientMessage(Component message, boolean actionBar);
}
