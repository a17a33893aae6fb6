// Stand-in for Minecraft's Minecraft class: the client. It owns the client world and player, the open
// screen, options, font, sound, renderer and timer; the host drives its ticks and frames.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Unlike the game's client, this stub opens no window and runs no game loop of its own; the host
 * calls tick and renderFrame itself.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;

    private final Window window = new Window();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final TextureManager textureManager = new TextureManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ResourceManager resourceManager;
    private ClientPacketListener connection;

    public Minecraft(File gameDirectory, ResourceManager resourceManager) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.resourceManager = resourceManager;
        this.options = new Options();
        this.font = new Font();
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The stand-in window always has the focus. */
    public boolean isWindowActive() {
        return true;
    }

    /** A singleplayer game pauses while a screen that pauses the game is open. */
    public boolean isPaused() {
        // Unlike the game, which pauses only a singleplayer world that is not opened to LAN, this
        // stub pauses whenever any level is loaded and the screen pauses.
        return level != null && screen != null && screen.isPauseScreen();
    }

    /** Closes the open screen and opens the new one; with no world, closing leads back to the title screen. */
    public void setScreen(Screen next) {
        // The game also opens the death screen when null is passed while the player is dead; this
        // stub handles only the no-world case.
        if (next == null && level == null) next = new TitleScreen();
        if (screen != null) screen.removed();
        screen = next;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        gui.tick(isPaused());
        if (screen != null) screen.tick();
        // The local player sneaks while the sneak key is down.
        if (player != null && !isPaused()) player.setShiftKeyDown(options.keyShift.isDown());
        if (level != null && !isPaused()) level.tick();
        soundManager.tick(isPaused());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        timer.markGameTick(System.nanoTime());
    }

    /** One frame. */
    public void renderFrame() {
        timer.advanceTime(System.nanoTime(), isPaused());
        gameRenderer.render(timer, level != null);
    }
}
