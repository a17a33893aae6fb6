// Stand-in for Minecraft's Camera: the eye the frame is rendered from. setup places it at the entity's
// interpolated eye with the entity's view angles (pulled back behind, or in front of, the entity in
// third person); the rotation quaternion and the look/up/left vectors follow the angles.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    /** How far the third-person camera sits from the eye when nothing is in the way. */
    private static final float THIRD_PERSON_DISTANCE = 4.0F;
    /** Half the size of the little box whose corners the third-person rays start from. */
    private static final float CLIP_MARGIN = 0.1F;

    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private float roll;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, -1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(-1.0F, 0.0F, 0.0F);

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.detached = detached;
        setRotation(Mth.lerp(partialTick, entity.yRotO, entity.getYRot()),
                Mth.lerp(partialTick, entity.xRotO, entity.getXRot()), 0.0F);
        setPosition(entity.getPosition(partialTick).add(0.0, entity.getEyeHeight(), 0.0));
        if (detached) {
            if (mirrored) setRotation(yRot + 180.0F, -xRot, 0.0F);
            double distance = freeDistance(level, entity, THIRD_PERSON_DISTANCE);
            setPosition(position.subtract(forwards.x * distance, forwards.y * distance, forwards.z * distance));
        }
    }

    /**
     * How far the camera can back away from the eye before a block is in the way: rays from the
     * corners of a small box around the eye, the nearest hit wins.
     */
    private double freeDistance(BlockGetter level, Entity entity, double wanted) {
        if (!(level instanceof Level world)) return wanted;
        double distance = wanted;
        for (int corner = 0; corner < 8; corner++) {
            Vec3 from = position.add((corner & 1) == 0 ? -CLIP_MARGIN : CLIP_MARGIN,
                    (corner & 2) == 0 ? -CLIP_MARGIN : CLIP_MARGIN, (corner & 4) == 0 ? -CLIP_MARGIN : CLIP_MARGIN);
            Vec3 to = from.subtract(forwards.x * wanted, forwards.y * wanted, forwards.z * wanted);
            HitResult hit = world.clip(new ClipContext(from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, entity));
            if (hit.getType() != HitResult.Type.MISS) distance = Math.min(distance, hit.getLocation().distanceTo(position));
        }
        return distance;
    }

    /**
     * Sets the view angles in degrees (NeoForge adds the roll). Yaw 0 looks south (+z), positive pitch
     * looks down, positive roll tilts the view clockwise.
     */
    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        float degrees = (float) Math.PI / 180.0F;
        rotation.rotationYXZ((float) Math.PI - yRot * degrees, -xRot * degrees, -roll * degrees);
        rotation.transform(0.0F, 0.0F, -1.0F, forwards);
        rotation.transform(0.0F, 1.0F, 0.0F, up);
        rotation.transform(-1.0F, 0.0F, 0.0F, left);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getRoll() {
        return roll;
    }

    public boolean isDetached() {
        return detached;
    }

    /** The camera's orientation: from camera space (looking down -z) to world space. */
    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }
}
