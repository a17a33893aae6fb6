// Stand-in for Minecraft's LivingEntity: an entity with a body and a head that turn on their own.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    /** How far, in degrees, the head may turn from the body before the body follows. */
    private static final float MAX_HEAD_TURN = 50.0F;

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;

    public LivingEntity(Level level) {
        super(level);
    }

    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.tick();
        yHeadRot = getYRot();
        float turn = Mth.degreesDifference(yBodyRot, yHeadRot);
        if (Math.abs(turn) > MAX_HEAD_TURN) {
            yBodyRot += turn - Math.copySign(MAX_HEAD_TURN, turn);
        }
    }
}
