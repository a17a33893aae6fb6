package dev.mito.coastersimmersion.client.render;

import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.smooth.FrameClock;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Occlusion-aware visibility for sub-level render passes: a block-only ray
 * ({@link ClipContext.Block#VISUAL}, no fluids) from the camera to the
 * sub-level's world centre, plus four offset rays around it.
 *
 * <p>Verdicts are cached per sub-level for {@value #CACHE_SECONDS} s and new
 * raycasts are budgeted to {@value #RAYCAST_BUDGET_PER_FRAME} per frame, so
 * many sub-levels entering view at once are resolved over the next frames
 * instead of stalling one. Sub-levels closer than {@value #ALWAYS_VISIBLE}
 * blocks are drawn without a ray. Disabled outright by
 * {@link ImmersionClientConfig#subLevelOcclusion()}.
 */
public final class SubLevelVisibility {
    /** Inside this distance (blocks) a sub-level is always drawn. */
    private static final double ALWAYS_VISIBLE = 24.0;

    private static final double CACHE_SECONDS = 0.25;
    private static final int RAYCAST_BUDGET_PER_FRAME = 2;

    /** Distance (blocks) of the four extra probe targets from the centre. */
    private static final double SPREAD = 2.5;

    private record Verdict(boolean visible, double seconds) {
    }

    private static final Map<ClientSubLevel, Verdict> CACHE = new HashMap<>();
    private static long budgetFrame = Long.MIN_VALUE;
    private static int raycastsThisFrame;

    private SubLevelVisibility() {
    }

    public static void clear() {
        CACHE.clear();
        budgetFrame = Long.MIN_VALUE;
        raycastsThisFrame = 0;
    }

    /**
     * Whether {@code subLevel} should be handed to render layers this frame,
     * given the camera's position in block coordinates. Always {@code true}
     * when close, when there is no level or player yet, or when the budget is
     * spent and no verdict is cached.
     */
    public static boolean visible(ClientSubLevel subLevel, Vec3 camera) {
        if (!ImmersionClientConfig.subLevelOcclusion()) {
            return true;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        if (level == null || minecraft.player == null) {
            return true;
        }
        Vector3d position = subLevel.logicalPose().position();
        Vec3 center = new Vec3(position.x(), position.y(), position.z());
        if (center.distanceToSqr(camera) < ALWAYS_VISIBLE * ALWAYS_VISIBLE) {
            return true;
        }

        double now = FrameClock.seconds();
        long frame = FrameClock.current();
        if (frame != budgetFrame) {
            budgetFrame = frame;
            raycastsThisFrame = 0;
        }
        Verdict cached = CACHE.get(subLevel);
        if (cached != null && now - cached.seconds < CACHE_SECONDS) {
            return cached.visible;
        }
        if (raycastsThisFrame >= RAYCAST_BUDGET_PER_FRAME) {
            // Over budget: trust the last known verdict; a never-seen
            // sub-level is drawn until the budget catches up.
            return cached == null || cached.visible;
        }
        raycastsThisFrame++;
        boolean visible = reachable(level, camera, center);
        CACHE.put(subLevel, new Verdict(visible, now));
        if (CACHE.size() > 256) {
            CACHE.entrySet().removeIf(entry -> now - entry.getValue().seconds > 1.0);
        }
        return visible;
    }

    /**
     * Visible when ANY of the centre/left/right/up/down rays reaches its
     * target. Each offset ray aims {@value #SPREAD} blocks from the centre, so
     * a thin obstacle in front of the centre alone does not hide the whole
     * sub-level.
     */
    private static boolean reachable(Level level, Vec3 from, Vec3 center) {
        if (clear(level, from, center)) {
            return true;
        }
        Vec3 forward = center.subtract(from).normalize();
        // Perpendicular frame around `forward`; falls back to the x axis when
        // `forward` is parallel to world-up.
        Vec3 side = forward.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 1.0e-6) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.normalize().scale(SPREAD);
        Vec3 up = forward.cross(side).normalize().scale(SPREAD);
        return clear(level, from, center.add(side))
                || clear(level, from, center.subtract(side))
                || clear(level, from, center.add(up))
                || clear(level, from, center.subtract(up));
    }

    private static boolean clear(Level level, Vec3 from, Vec3 to) {
        BlockHitResult hit = level.clip(new ClipContext(
                from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
                Minecraft.getInstance().player));
        return hit.getType() == HitResult.Type.MISS;
    }
}
