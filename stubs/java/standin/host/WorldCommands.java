// Part of the stand-in host: the typed commands that play in the world (time, moving, items, blocks,
// other players) and leave it.
package standin.host;

import static standin.host.HostCommand.number;
import static standin.host.HostCommand.word;
import static standin.host.HostCommand.pos;

import dev.mito.coastersimmersion.network.SetPosePayload;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import standin.net.Connections;

/**
 * register binds each command name and its usage text in Host. Commands that need a world go
 * through world(), which throws IllegalStateException outside one so that Host prints the usage.
 * use() plays a right-click on the client, then on the server.
 */
final class WorldCommands {
    private WorldCommands() {
    }

    static void register() {
        Host.command("help", "help", args -> Host.usages().forEach((name, usage) -> Console.println("  " + usage)));
        Host.command("tick", "tick [N]", args -> Host.tick(args.isEmpty() ? 1 : Integer.parseInt(args.get(0))));
        Host.command("quit", "quit", args -> Host.stop());
        Host.command("save", "save", args -> {
            world().save();
            Console.println("Saved the world.");
        });
        Host.command("title", "title (leave the world for the title screen)", args -> {
            world();
            Host.leaveWorld();
        });
        Host.command("play", "play (join the world from the title screen)", args -> {
            if (Host.inWorld()) throw new IllegalStateException("already in a world");
            Host.joinWorld();
        });
        Host.command("tp", "tp X Y Z", args -> {
            Vec3 to = new Vec3(number(args, 0), number(args, 1), number(args, 2));
            world();
            Host.localServerPlayer().stopRiding();
            Host.localServerPlayer().setPos(to);
            Minecraft.getInstance().player.stopRiding();
            Minecraft.getInstance().player.setPos(to);
        });
        Host.command("look", "look X Y Z", args -> {
            Vec3 target = new Vec3(number(args, 0), number(args, 1), number(args, 2));
            Player player = client();
            Vec3 eye = player.getEyePosition();
            Vec3 d = target.subtract(eye);
            player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
            player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, d.horizontalDistance())));
            Console.println(String.format("Looking at %s: yaw %.1f pitch %.1f", target, player.getYRot(), player.getXRot()));
        });
        Host.command("give", "give ITEM", args -> {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(word(args, 0)));
            if (item == null) throw new IllegalArgumentException("unknown item " + word(args, 0));
            world();
            Host.localServerPlayer().setMainHandItem(new ItemStack(item));
            client().setMainHandItem(new ItemStack(item));
            Console.println("Holding " + BuiltInRegistries.ITEM.getKey(item));
        });
        Host.command("place", "place BLOCK X Y Z [FACING]", args -> {
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(word(args, 0)));
            if (block == null) throw new IllegalArgumentException("unknown block " + word(args, 0));
            BlockPos pos = pos(args, 1);
            BlockState state = block.defaultBlockState();
            if (args.size() > 4) state = withFacing(state, args.get(4));
            world().setBlock(pos, state, Block.UPDATE_ALL);
            Console.println("Placed " + world().getBlockState(pos) + " at " + pos.toShortString());
        });
        Host.command("use", "use X Y Z", args -> use(pos(args, 0)));
        Host.command("block", "block X Y Z", args -> {
            BlockPos pos = pos(args, 0);
            Console.println(world().getBlockState(pos) + " at " + pos.toShortString());
            BlockEntity blockEntity = world().getBlockEntity(pos);
            if (blockEntity != null) Console.println("  " + blockEntity.saveWithFullMetadata(world().registryAccess()));
        });
        Host.command("redstone", "redstone X Y Z on|off", args -> {
            BlockPos pos = pos(args, 0);
            boolean on = switch (word(args, 3)) {
                case "on" -> true;
                case "off" -> false;
                default -> throw new IllegalArgumentException("on or off");
            };
            world().setPowered(pos, on);
            Console.println("Redstone signal " + (on ? "on" : "off") + " at " + pos.toShortString());
        });
        Host.command("join", "join NAME", args -> {
            String name = word(args, 0);
            world();
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            ServerPlayer player = new ServerPlayer(Host.server(), world(), name, id);
            player.setPos(Host.localServerPlayer().position().add(2, 0, 0));
            Host.server().getPlayerList().placeNewPlayer(player);
            Console.println(name + " joined the game");
        });
        Host.command("as", "as NAME pose POSE|none (another player's client asks for a pose)", args -> {
            world();
            ServerPlayer player = Host.server().getPlayerList().getPlayerByName(word(args, 0));
            if (player == null) throw new IllegalArgumentException("no player " + word(args, 0));
            if (!"pose".equals(word(args, 1))) throw new IllegalArgumentException("only 'pose' is known");
            String pose = word(args, 2);
            Connections.sendFromPlayer(player, new SetPosePayload("none".equals(pose)
                    ? Optional.empty() : Optional.of(ResourceLocation.parse(pose.contains(":") ? pose : "coasters_immersion:" + pose))));
        });
    }

    /** A right-click on a block, as the game does it: the client first, then the server. */
    private static void use(BlockPos pos) {
        ServerLevel level = world();
        Player clientPlayer = client();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // The event is posted only for the client player, and a cancel skips both sides; NeoForge
        // also fires RightClickBlock on the server before the server-side use.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(clientPlayer, pos)).isCanceled()) {
            Console.println("The click was taken by the client.");
            return;
        }
        InteractionResult client = useOn(clientPlayer.level(), clientPlayer, hit);
        InteractionResult server = useOn(level, Host.localServerPlayer(), hit);
        Console.println("Used " + level.getBlockState(pos) + ": client " + client + ", server " + server);
    }

    private static InteractionResult useOn(Level level, Player player, BlockHitResult hit) {
        ItemStack stack = player.getMainHandItem();
        BlockState state = level.getBlockState(hit.getBlockPos());
        // Only the main hand is tried here, and the hit is always on the top face at the block's
        // center; Minecraft also tries the off hand.
        if (!player.isShiftKeyDown() || stack.isEmpty()) {
            InteractionResult result = state.getBlock().use(state, level, hit.getBlockPos(), player, hit);
            if (result.consumesAction()) return result;
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(player, hit));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState withFacing(BlockState state, String facing) {
        Direction direction = Direction.byName(facing);
        if (direction == null) throw new IllegalArgumentException("unknown facing " + facing);
        for (Property property : state.getValues().keySet()) {
            if (property.getName().equals("facing")) return state.setValue(property, direction);
        }
        throw new IllegalArgumentException(state.getBlock() + " has no facing");
    }

    private static ServerLevel world() {
        if (!Host.inWorld()) throw new IllegalStateException("not in a world");
        return Host.server().overworld();
    }

    private static Player client() {
        world();
        return Minecraft.getInstance().player;
    }
}
