// Part of the stand-in host: typed commands for the stand-in ride mods (track, carts, riding, lap bar,
// shader pack).
package standin.host;

import static standin.host.HostCommand.number;
import static standin.host.HostCommand.pos;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.mito.coastersimmersion.api.CoasterCart;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.CoasterBezierBoundsCache;
import dev.silvergold.simulatedcoasters.track.CoasterBezierParallelFrame;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartSeatedEntityCollision;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCarts;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.villagerzock.createcoasterseats.block.entity.SecurableSeatBlockEntity;
import org.joml.AxisAngle4d;
import org.joml.Vector3d;
import standin.mods.StandInMods;

public final class RideCommands {
    private RideCommands() {
    }

    public static void register() {
        Host.command("track", "track X1 Y1 Z1 X2 Y2 Z2", RideCommands::track);
        Host.command("cart", "cart X Y Z | cart velocity VX VY VZ", RideCommands::cart);
        Host.command("carts", "carts", args -> carts());
        Host.command("sublevels", "sublevels (every sub-level: position, turn and spin)", args -> subLevels());
        Host.command("ride", "ride", args -> ride());
        Host.command("dismount", "dismount", args -> dismount());
        Host.command("bar", "bar down|up", RideCommands::bar);
        Host.command("shaderpack", "shaderpack on|off", RideCommands::shaderPack);
    }

    private static ServerLevel level() {
        if (Host.server() == null) throw new IllegalStateException("not in a world");
        return Host.server().overworld();
    }

    private static ServerPlayer player() {
        ServerPlayer player = Host.localServerPlayer();
        if (player == null) throw new IllegalStateException("not in a world");
        return player;
    }

    private static void track(List<String> args) {
        if (args.size() != 6) throw new IllegalArgumentException("six coordinates expected");
        ServerLevel level = level();
        BlockPos a = pos(args, 0);
        BlockPos b = pos(args, 3);
        if (a.equals(b)) throw new IllegalArgumentException("the two ends must differ");
        CoasterAnchorpointBlockEntity from = anchorAt(level, a);
        CoasterAnchorpointBlockEntity to = anchorAt(level, b);
        double length = from.connectTo(to).getLength();
        Console.println(String.format(Locale.ROOT, "track from %s to %s, %.2f blocks", a.toShortString(),
                b.toShortString(), length));
    }

    private static CoasterAnchorpointBlockEntity anchorAt(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos).is(StandInMods.TRACK_ANCHOR)) {
            level.setBlock(pos, StandInMods.TRACK_ANCHOR.defaultBlockState(), Block.UPDATE_ALL);
        }
        return (CoasterAnchorpointBlockEntity) level.getBlockEntity(pos);
    }

    private static void cart(List<String> args) {
        if (!args.isEmpty() && args.get(0).equals("velocity")) {
            if (args.size() != 4) throw new IllegalArgumentException("three velocity components expected");
            CoasterCarts.Cart cart = riddenOrNearestCart();
            RigidBodyHandle body = RigidBodyHandle.of(cart.subLevel());
            Vector3d wanted = new Vector3d(number(args, 1), number(args, 2), number(args, 3));
            Vector3d current = body.getLinearVelocity(new Vector3d());
            body.addLinearAndAngularVelocity(new Vector3d(wanted).sub(current), new Vector3d());
            Console.println("cart " + cart.subLevel().getUniqueId() + " velocity set to " + vector(wanted));
            return;
        }
        if (args.size() != 3) throw new IllegalArgumentException("three coordinates expected");
        Vec3 near = new Vec3(number(args, 0), number(args, 1), number(args, 2));
        CoasterCarts.Cart cart = CoasterCarts.place(level(), near, StandInMods.SECURABLE_SEAT.defaultBlockState());
        Console.println("cart " + cart.subLevel().getUniqueId() + " placed at "
                + vector(cart.subLevel().logicalPose().position()));
    }

    private static void carts() {
        List<CoasterCarts.Cart> carts = CoasterCarts.all(level());
        if (carts.isEmpty()) Console.println("no carts");
        for (CoasterCarts.Cart cart : carts) {
            Vector3d velocity = RigidBodyHandle.of(cart.subLevel()).getLinearVelocity(new Vector3d());
            Console.println(String.format(Locale.ROOT, "cart %s position %s velocity %s speed %.3f",
                    cart.subLevel().getUniqueId(), vector(cart.subLevel().logicalPose().position()), vector(velocity),
                    velocity.length()));
        }
        // What another mod gets from the mod's public API for the local player, and the track caches' sizes.
        Object ridden = CoasterCart.cartOf(Minecraft.getInstance().player);
        Console.println("CoasterCart.cartOf(Steve): "
                + (ridden instanceof SubLevel cart ? "cart " + cart.getUniqueId() : ridden));
        Console.println("track caches: shifted bounds " + CoasterBezierBoundsCache.cacheSummary()
                + ", parallel frames " + CoasterBezierParallelFrame.cacheSummary());
    }

    private static void subLevels() {
        for (ServerSubLevel subLevel : SubLevelContainer.getContainer(level()).getAllSubLevels()) {
            AxisAngle4d turn = new AxisAngle4d(subLevel.logicalPose().orientation());
            Vector3d spin = RigidBodyHandle.of(subLevel).getAngularVelocity(new Vector3d()).mul(60.0 / (2.0 * Math.PI));
            Console.println(String.format(Locale.ROOT, "%s position %s turned %.1f deg about %s spin %s rpm", subLevel,
                    vector(subLevel.logicalPose().position()), Math.toDegrees(turn.angle),
                    vector(new Vector3d(turn.x, turn.y, turn.z)), vector(spin)));
        }
    }

    private static void ride() {
        ServerPlayer player = player();
        CoasterCarts.Cart cart = nearestCart(player.position());
        player.stopRiding();
        SeatEntity.sitDown(level(), cart.seat(), player);
        Console.println("riding cart " + cart.subLevel().getUniqueId() + " at " + vector(player.position()));
    }

    private static void dismount() {
        ServerPlayer player = player();
        Entity vehicle = player.getVehicle();
        if (vehicle == null) throw new IllegalStateException("not riding anything");
        Vec3 out = (vehicle instanceof SeatEntity seat ? seat.riderPosition() : player.position()).add(0, 1, 0);
        player.stopRiding();
        player.setPos(out);
        Console.println("dismounted at " + vector(out));
    }

    private static void bar(List<String> args) {
        if (args.size() != 1 || !(args.get(0).equals("down") || args.get(0).equals("up"))) {
            throw new IllegalArgumentException("down or up expected");
        }
        ServerLevel level = level();
        ServerPlayer player = player();
        SecurableSeatBlockEntity seat = null;
        if (player.getVehicle() != null
                && level.getBlockEntity(player.getVehicle().blockPosition()) instanceof SecurableSeatBlockEntity ridden) {
            seat = ridden;
        }
        if (seat == null) seat = nearestSeat(level, player.position());
        if (seat == null) throw new IllegalStateException("there is no securable seat");
        seat.setHangerDown(args.get(0).equals("down"));
        Console.println("lap bar of the seat at " + seat.getBlockPos().toShortString() + " "
                + (seat.hangerLowered() ? "lowered" : "raised"));
    }

    private static void shaderPack(List<String> args) {
        if (args.size() != 1 || !(args.get(0).equals("on") || args.get(0).equals("off"))) {
            throw new IllegalArgumentException("on or off expected");
        }
        Iris.setShaderPackInUse(args.get(0).equals("on"));
        Console.println("shader pack " + (Iris.isShaderPackInUse() ? "on" : "off"));
    }

    private static CoasterCarts.Cart riddenOrNearestCart() {
        ServerPlayer player = player();
        SubLevel ridden = CoasterCartSeatedEntityCollision.hostCartFromVehicleChain(player);
        for (CoasterCarts.Cart cart : CoasterCarts.all(level())) {
            if (cart.subLevel() == ridden) return cart;
        }
        return nearestCart(player.position());
    }

    private static CoasterCarts.Cart nearestCart(Vec3 from) {
        CoasterCarts.Cart best = null;
        double bestDistance = Double.MAX_VALUE;
        for (CoasterCarts.Cart cart : CoasterCarts.all(level())) {
            Vector3d at = cart.subLevel().logicalPose().position();
            double distance = from.distanceToSqr(at.x, at.y, at.z);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = cart;
            }
        }
        if (best == null) throw new IllegalStateException("there are no carts");
        return best;
    }

    /** The securable seat nearest to a world position; seats in sub-levels count where their pose puts them. */
    private static SecurableSeatBlockEntity nearestSeat(ServerLevel level, Vec3 from) {
        SecurableSeatBlockEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        for (LevelChunk chunk : new ArrayList<>(level.getChunkSource().loaded())) {
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (!(blockEntity instanceof SecurableSeatBlockEntity seat)) continue;
                BlockPos pos = seat.getBlockPos();
                Vector3d at = new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                SubLevel subLevel = container.getSubLevelAt(pos);
                if (subLevel != null) subLevel.logicalPose().transformPosition(at, at);
                double distance = from.distanceToSqr(at.x, at.y, at.z);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = seat;
                }
            }
        }
        return best;
    }

    private static String vector(Vector3d v) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", v.x, v.y, v.z);
    }

    private static String vector(Vec3 v) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", v.x, v.y, v.z);
    }
}
