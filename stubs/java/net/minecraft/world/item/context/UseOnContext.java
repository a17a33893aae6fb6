// Stand-in for Minecraft's UseOnContext: who used the held item on which block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final BlockHitResult hit;

    public UseOnContext(Player player, BlockHitResult hit) {
        this.player = player;
        this.hit = hit;
    }

    /**
     * Here the level comes from the player; Minecraft's context stores its own level.
     */
    public Level getLevel() {
        return player.level();
    }

    public Player getPlayer() {
        return player;
    }

    public BlockPos getClickedPos() {
        return hit.getBlockPos();
    }
}
