// The stand-in host: Minecraft's client and integrated server in one process, driven by typed commands,
// one per line. It loads the mod as NeoForge would (standin.loader.ModLoader), then plays.
package standin.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import standin.loader.ModLoader;
import standin.mods.StandInMods;
import standin.net.Connections;

/**
 * Starts the client and joins the world, then reads commands line by line and runs each one
 * through the table that the command classes fill in with their register calls. After each input
 * command it runs one tick. Each tick drives the client, the server and one render frame together.
 * When input ends, or quit is typed, the world is left and saved.
 */
public final class Host {
    private static final long TICK_NANOS = 50_000_000L;
    private static final Map<String, HostCommand> COMMANDS = new TreeMap<>();
    private static final Map<String, String> USAGE = new HashMap<>();
    /** Input the game reacts to on its next tick: each is followed by one tick. */
    private static final Set<String> INPUT = Set.of("key", "hold", "release", "esc", "click", "clickat", "drag", "scroll");

    private static ModLoader loader;
    private static Path gameDir;
    private static Minecraft minecraft;
    private static MinecraftServer server;
    private static ServerPlayer localPlayer;
    private static boolean running;
    private static String rawArguments = "";

    private Host() {
    }

    public static void command(String name, String usage, HostCommand command) {
        COMMANDS.put(name, command);
        USAGE.put(name, usage);
    }

    public static ModLoader loader() {
        return loader;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerPlayer localServerPlayer() {
        return localPlayer;
    }

    public static int run(Path dir, InputStream in, PrintStream out) throws IOException {
        Console.use(out);
        gameDir = dir.toAbsolutePath();
        Files.createDirectories(gameDir);
        start();
        joinWorld();
        running = true;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while (running && (line = reader.readLine()) != null) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            Console.println("> " + line);
            execute(line);
        }
        if (server != null) leaveWorld();
        return 0;
    }

    /** Loads the stand-in mods and the mod, then makes the client, as the game's start does. */
    private static void start() {
        Blocks.AIR.defaultBlockState();
        Items.AIR.getMaxStackSize();
        StandInMods.bootstrap();
        ModLoader.addHostMod("minecraft", "Minecraft");
        ModLoader.addHostMod("neoforge", "NeoForge");
        ModLoader.addHostMod("create", "Create");
        ModLoader.addHostMod("simulatedcoasters", "Create: Coasters Simulated");
        ModLoader.addHostMod("sable", "Sable");
        ModLoader.addHostMod("iris", "Iris");
        ModLoader.addHostMod("createcoasterseats", "Create Coaster Seats");
        loader = ModLoader.begin(gameDir);
        BuiltInRegistries.ALL.forEach(registry -> loader.postModBus(new RegisterEvent(registry)));

        ResourceManager resources = new ResourceManager(Thread.currentThread().getContextClassLoader());
        Language.inject(loadLanguage(resources));
        minecraft = new Minecraft(gameDir.toFile(), resources);
        loader.setup();

        loader.postModBus(new RegisterKeyMappingsEvent(minecraft.options));
        Console.println("Key mappings: " + Arrays.stream(minecraft.options.keyMappings)
                .map(key -> key.getName() + "=" + GuiCommands.keyName(key.getKey().getValue()))
                .collect(Collectors.joining(", ")));
        loader.postModBus(new RegisterPayloadHandlersEvent());
        RegisterClientReloadListenersEvent reload = loader.postModBus(new RegisterClientReloadListenersEvent());
        for (PreparableReloadListener listener : reload.listeners()) listener.reload(resources, ProfilerFiller.INACTIVE);
        ClientCommands.register();
        WorldCommands.register();
        RideCommands.register();
        GuiCommands.register();
        RenderCommands.register();
        SoundCommands.register();
        minecraft.setScreen(null);
    }

    /** The en_us tables of every namespace, as Minecraft's language manager loads them. */
    private static Language loadLanguage(ResourceManager resources) {
        Map<String, String> table = new HashMap<>();
        resources.listResources("lang", id -> id.getPath().equals("lang/en_us.json")).forEach((id, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                JsonObject json = new Gson().fromJson(reader, JsonObject.class);
                json.entrySet().forEach(entry -> table.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        });
        return new Language(table);
    }

    /** Starts the integrated server on the saved world and logs the local player in, like quick play. */
    static void joinWorld() {
        server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        server.overworld().load();
        Connections.bindServer(server);
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        localPlayer = new ServerPlayer(server, server.overworld(), "Steve", id);
        localPlayer.setPos(0.5, 64, 0.5);
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(level, "Steve", id);
        player.setPos(localPlayer.position());
        minecraft.setConnection(new ClientPacketListener());
        minecraft.level = level;
        minecraft.player = player;
        level.addFreshEntity(player);
        Connections.bindLocal(localPlayer, () -> minecraft.player);
        Sync.reset();
        Sync.sendWorld(server.overworld(), level);
        server.getPlayerList().placeNewPlayer(localPlayer);
        Sync.afterServerTick(server.overworld(), level);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
        minecraft.setScreen(null);
        Console.println("Joined the world as Steve at " + player.blockPosition().toShortString());
    }

    /** Logs everyone out and saves the world, back to the title screen. */
    static void leaveWorld() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            server.getPlayerList().remove(player);
        }
        server.overworld().save();
        Connections.bindLocal(null, null);
        server = null;
        localPlayer = null;
        minecraft.player = null;
        minecraft.level = null;
        minecraft.setConnection(null);
        minecraft.setScreen(null);
        Console.println("Left the world; it was saved.");
    }

    /** Runs game ticks at 20 per second; each tick also renders one frame. */
    public static void tick(int count) {
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            minecraft.tick();
            if (server != null && !minecraft.isPaused()) {
                Sync.beforeServerTick(localPlayer, minecraft.player);
                // The integrated server ticks inline on the same thread, right after the client,
                // whereas Minecraft runs its integrated server on a thread of its own.
                server.tick();
                Sync.afterServerTick(server.overworld(), minecraft.level);
            }
            // One frame is rendered per tick here; Minecraft renders frames on their own schedule,
            // not once per tick.
            minecraft.renderFrame();
            long left = start + TICK_NANOS - System.nanoTime();
            if (left > 0) {
                try {
                    Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    static void execute(String line) {
        List<String> words = new ArrayList<>(Arrays.asList(line.strip().split("\\s+")));
        String name = words.remove(0);
        rawArguments = line.substring(name.length()).stripLeading();
        HostCommand command = COMMANDS.get(name);
        if (command == null) {
            Console.println("error: unknown command '" + name + "'; type 'help'");
            return;
        }
        try {
            command.run(words);
            if (INPUT.contains(name)) tick(1);
        } catch (IllegalArgumentException | IllegalStateException error) {
            Console.println("error: " + error.getMessage() + "  (usage: " + USAGE.get(name) + ")");
        } catch (Exception error) {
            Console.println("error: " + error);
            error.printStackTrace();
        }
    }

    /** The current command's text after its name, trailing spaces kept (a partly typed command ends in one). */
    static String rawArguments() {
        return rawArguments;
    }

    static void stop() {
        running = false;
    }

    static Map<String, String> usages() {
        return USAGE;
    }

    static boolean inWorld() {
        return server != null;
    }

    static Minecraft minecraft() {
        return minecraft;
    }
}
