package dev.mito.coastersimmersion.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.mito.coastersimmersion.animation.PoseLibrary;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.lwjgl.glfw.GLFW;

public final class ImmersionClient
{
	/**
	 * This key is polled in isOpenKeyHeld rather than read with consumeClick, because the menu
	 * depends on hold and release.
	 */
	public static final KeyMapping OPEN_EMOTES = new KeyMapping(
			"key.coasters_immersion.emotes",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_R,
			"key.categories.coasters_immersion");
	
	/** Activa o desactiva el override de suavizado de cámara. */
	public static final KeyMapping TOGGLE_SMOOTH = new KeyMapping(
			"key.coasters_immersion.toggle_smooth",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_F6,
			"key.categories.coasters_immersion");
	
	/** Muestra u oculta el HUD de diagnóstico. */
	public static final KeyMapping TOGGLE_DIAGNOSTICS = new KeyMapping(
			"key.coasters_immersion.toggle_diagnostics",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_F7,
			"key.categories.coasters_immersion");
	
	/** Inicia o detiene la grabación del registro de jitter. */
	public static final KeyMapping TOGGLE_RECORDING = new KeyMapping(
			"key.coasters_immersion.toggle_recording",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_F8,
			"key.categories.coasters_immersion");
	
	/** Oculta y muestra el panel de telemetría. */
	public static final KeyMapping TOGGLE_PANEL = new KeyMapping(
			"key.coasters_immersion.toggle_panel",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_J,
			"key.categories.coasters_immersion");
	
	/** Abre la pantalla de ajustes. */
	public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
			"key.coasters_immersion.open_settings",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_K,
			"key.categories.coasters_immersion");
	
	/** Pasa a la siguiente pose cargada y la manda al server. */
	public static final KeyMapping CYCLE_POSE = new KeyMapping(
			"key.coasters_immersion.cycle_pose",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_G,
			"key.categories.coasters_immersion");
	
	/** Manos arriba (o abajo): toggle manual. */
	public static final KeyMapping TOGGLE_HANDS_UP = new KeyMapping(
			"key.coasters_immersion.hands_up",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_H,
			"key.categories.coasters_immersion");
	
	private static int cycleIndex = -1;
	/** Gametime en que la emote temporizada se libera; -1 si no hay ninguna. */
	private static long emoteClearAt = -1L;
	
	/** Impide reabrir el menú radial hasta que se suelte la tecla. */
	private static boolean menuLatched;
	
	private ImmersionClient()
	{
	}
	
	/**
	 * Registration and setup events are delivered on the mod bus; GameEvents listens on the game
	 * bus.
	 */
	@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static final class ModEvents
	{
		/** Registra la librería de poses como listener de recarga del cliente. */
		@SubscribeEvent
		public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event)
		{
			event.registerReloadListener(new PoseLibrary());
		}
		
		@SubscribeEvent
		public static void onSetupMusic(net.neoforged.fml.event.lifecycle.FMLClientSetupEvent event)
		{
			// Setup handlers may run off the main thread; enqueueWork defers these inits to it.
			event.enqueueWork(() ->
			{
				java.nio.file.Path gameDir = Minecraft.getInstance().gameDirectory.toPath();
				dev.mito.coastersimmersion.content.music.MusicLibrary.init(gameDir);
				dev.mito.coastersimmersion.content.music.MusicMarkers.init(gameDir);
			});
		}
		
		/**
		 * Only mappings registered here are listed in the controls screen and receive input.
		 */
		@SubscribeEvent
		public static void onRegisterKeys(RegisterKeyMappingsEvent event)
		{
			event.register(OPEN_EMOTES);
			event.register(TOGGLE_SMOOTH);
			event.register(TOGGLE_DIAGNOSTICS);
			event.register(TOGGLE_RECORDING);
			event.register(TOGGLE_PANEL);
			event.register(OPEN_SETTINGS);
			event.register(CYCLE_POSE);
			event.register(TOGGLE_HANDS_UP);
		}
	}
	
	@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
	public static final class GameEvents
	{
		/** Arma el arreglo de recarga de shaders al entrar al mundo. */
		@SubscribeEvent
		public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event)
		{
			dev.mito.coastersimmersion.compat.ShaderReloadFix.arm();
		}
		
		/** Reinicia el estado del cliente al salir. */
		@SubscribeEvent
		public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event)
		{
			dev.mito.coastersimmersion.compat.ShaderReloadFix.reset();
			
			/* Los estados estáticos por ride se vacían al salir. */
			dev.mito.coastersimmersion.client.render.SpeedBlur.reset();
			dev.mito.coastersimmersion.client.render.SpeedStreaks.reset();
			dev.mito.coastersimmersion.client.camera.BodyTravel.reset();
			dev.mito.coastersimmersion.client.render.SubLevelVisibility.clear();
			dev.mito.coastersimmersion.animation.RiderForces.clear();
			dev.mito.coastersimmersion.client.audio.MusicSync.reset();
			dev.mito.coastersimmersion.animation.RiderReaction.clear();
			dev.mito.coastersimmersion.client.audio.RideSoundscape.reset();
			
			/* Poses, asientos orientados y la grabación pertenecen al mundo que se deja. */
			dev.mito.coastersimmersion.animation.PassengerPoseController.clear();
			// Dropping the deadline keeps a stale game time from the old world from triggering a
			// release in the next one.
			emoteClearAt = -1L;
			dev.mito.coastersimmersion.content.seat.SeatFacing.clientClear();
			PassengerFacing.clear();
			dev.mito.coastersimmersion.diag.JitterMonitor.reset();
		}
		
		/** Orienta el cuerpo del pasajero (ver PassengerFacing). */
		@SubscribeEvent
		public static void onRenderPlayerPre(RenderPlayerEvent.Pre event)
		{
			PoseStack pose = event.getPoseStack();
			// This push is balanced only by the pop in onRenderPlayerPost, so the facing transform
			// stays scoped to this player. Removing or moving either call leaves the PoseStack
			// unbalanced for everything rendered afterwards.
			pose.pushPose();
			PassengerFacing.apply(event.getEntity(), pose, event.getPartialTick());
		}
		
		@SubscribeEvent
		public static void onRenderPlayerPost(RenderPlayerEvent.Post event)
		{
			event.getPoseStack().popPose();
		}
		
		/** Pinta el speed blur antes del HUD cuando el efecto lo delega ahí. */
		@SubscribeEvent
		public static void onRenderGuiPre(RenderGuiEvent.Pre event)
		{
			// This check and the AFTER_LEVEL branch use opposite conditions, so the blur is drawn
			// by exactly one of them per frame.
			if (!dev.mito.coastersimmersion.client.render.SpeedBlur.deferToHud())
				return;
			
			dev.mito.coastersimmersion.client.render.SpeedBlur.render(
					event.getPartialTick().getGameTimeDeltaPartialTick(false));
		}
		
		/** Líneas de velocidad, pintadas tras las partículas. */
		@SubscribeEvent
		public static void onRenderLevelStage(RenderLevelStageEvent event)
		{
			if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES)
				dev.mito.coastersimmersion.client.render.SpeedStreaks.render(event.getPoseStack(), event.getCamera());
			else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)
				dev.mito.coastersimmersion.client.render.DriveRangeRenderer.render(event.getPoseStack(), event.getCamera());
			/* Sin shaders, el blur va al final del render del mundo; con ellos lo pinta el HUD. */
			else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL
					&& !dev.mito.coastersimmersion.client.render.SpeedBlur.deferToHud())
				dev.mito.coastersimmersion.client.render.SpeedBlur.render(
						event.getPartialTick().getGameTimeDeltaPartialTick(false));
		}
		
		@SubscribeEvent
		public static void onClientTick(ClientTickEvent.Post event)
		{
			dev.mito.coastersimmersion.client.audio.MusicSync.tick();
			// 0.05 s is the length of one client tick at 20 ticks per second.
			dev.mito.coastersimmersion.client.audio.ChainLift.update(0.05);
			dev.mito.coastersimmersion.client.audio.RideSoundscape.tick();
			dev.mito.coastersimmersion.compat.ShaderReloadFix.tick();
			Minecraft mc = Minecraft.getInstance();
			// The four ticks above run even with no player or level; everything below needs both.
			if (mc.player == null || mc.level == null)
				return;
			
			// consumeClick reports one queued press per call, so the loop handles several presses
			// within a single tick.
			while (CYCLE_POSE.consumeClick())
				cycle(mc);
			
			/* Solo para pasajeros de un ride. */
			while (TOGGLE_HANDS_UP.consumeClick())
			{
				if (dev.mito.coastersimmersion.api.RideVehicle.isRidePassenger(mc.player))
					dev.mito.coastersimmersion.animation.RiderReaction.toggleManualHands(mc.player);
			}
			
			while (OPEN_SETTINGS.consumeClick())
				mc.setScreen(new dev.mito.coastersimmersion.client.gui.ImmersionOptionsScreen(mc.screen, mc.options));
			
			while (TOGGLE_PANEL.consumeClick())
				togglePanel(mc);
			
			while (TOGGLE_SMOOTH.consumeClick())
				toggleSmooth(mc);
			
			while (TOGGLE_DIAGNOSTICS.consumeClick())
				dev.mito.coastersimmersion.client.gui.DiagnosticsHud.toggle();
			
			while (TOGGLE_RECORDING.consumeClick())
				toggleRecording(mc);
			
			PassengerFacing.tick(mc);
			
			/* Menú radial de emociones: se abre al mantener la tecla y confirma al soltarla. */
			handleRadialMenu(mc);
			
			/* Emoción temporizada: al vencer se libera en local y se avisa al server. */
			finishTimedEmote(mc);
		}
		
		private static void handleRadialMenu(Minecraft mc)
		{
			if (!dev.mito.coastersimmersion.config.ImmersionClientConfig.emotesEnabled())
				return;
			
			boolean open = mc.screen instanceof dev.mito.coastersimmersion.client.gui.EmoteRadialScreen;
			
			/* Si la ventana pierde el foco, se cierra el menú sin confirmar y queda
			 * bloqueado hasta soltar la tecla. */
			if (open && !mc.isWindowActive())
			{
				mc.setScreen(null);
				// The latch stops the menu from reopening at once if focus returns while the key
				// is still down. It is released only once the key is seen up.
				menuLatched = true;
				return;
			}
			
			/* Screen no avisa al soltar la tecla: hay que consultar su estado directamente. */
			boolean held = isOpenKeyHeld(mc);
			if (!held)
				menuLatched = false;
			
			// Checking mc.screen == null keeps the menu from replacing chat, inventory or any
			// other open screen.
			if (held && !open && !menuLatched && mc.screen == null)
			{
				// This returns without latching, so the menu opens on a later tick once poses
				// load, if the key is still held.
				if (PoseLibrary.isEmpty())
					return;
				
				mc.setScreen(new dev.mito.coastersimmersion.client.gui.EmoteRadialScreen());
			}
			else if (!held && open)
			{
				((dev.mito.coastersimmersion.client.gui.EmoteRadialScreen) mc.screen).confirmAndClose();
				// confirmAndClose may already have replaced the screen. Clear it only if the
				// radial screen is still showing, so a screen opened by the confirmation is not
				// discarded.
				if (mc.screen instanceof dev.mito.coastersimmersion.client.gui.EmoteRadialScreen)
					mc.setScreen(null);
			}
		}
		
		private static boolean isOpenKeyHeld(Minecraft mc)
		{
			InputConstants.Key key = OPEN_EMOTES.getKey();
			long window = mc.getWindow().getWindow();
			
			return switch (key.getType())
			{
				// An unbound mapping carries the UNKNOWN value, and it counts as not held rather
				// than being polled.
				case KEYSYM -> key.getValue() != InputConstants.UNKNOWN.getValue()
						&& InputConstants.isKeyDown(window, key.getValue());
				// A mapping rebound to a mouse button is polled through GLFW directly.
				case MOUSE -> GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
				default -> false;
			};
		}
		
		/** Bloquea la reapertura del menú hasta que se suelte la tecla. */
		public static void latchMenu()
		{
			menuLatched = true;
		}
		
		/** Alterna la visibilidad del panel de telemetría y guarda la config. */
		private static void togglePanel(Minecraft mc)
		{
			// The flipped value is saved immediately, so it survives a restart.
			boolean visible = !dev.mito.coastersimmersion.config.ImmersionClientConfig.TELEMETRY_ENABLED.getAsBoolean();
			dev.mito.coastersimmersion.config.ImmersionClientConfig.TELEMETRY_ENABLED.set(visible);
			dev.mito.coastersimmersion.config.ImmersionClientConfig.save();
			
			if (mc.player != null)
				mc.player.displayClientMessage(Component.translatable(visible
						? "hud.coasters_immersion.panel_on"
						: "hud.coasters_immersion.panel_off"), true);
		}
		
		private static void toggleRecording(Minecraft mc)
		{
			// toggle returns the new state. This message goes to chat (false), while the other
			// toggles use the action bar (true).
			boolean recording = dev.mito.coastersimmersion.diag.JitterLog.toggle();
			
			if (mc.player != null)
				mc.player.displayClientMessage(Component.translatable(recording
						? "hud.coasters_immersion.recording_on"
						: "hud.coasters_immersion.recording_off"), false);
		}
		
		private static void toggleSmooth(Minecraft mc)
		{
			dev.mito.coastersimmersion.config.ImmersionClientConfig.toggleSmoothOverride();
			// The filter state is cleared whenever the override flips.
			dev.mito.coastersimmersion.smooth.CameraFilter.reset();
			
			if (mc.player != null)
				mc.player.displayClientMessage(Component.translatable(
						dev.mito.coastersimmersion.config.ImmersionClientConfig.smoothOverride()
								? "hud.coasters_immersion.smooth_on"
								: "hud.coasters_immersion.smooth_off"), true);
		}
		
		private static void cycle(Minecraft mc)
		{
			/* Mismo gate que el menú radial. */
			if (!dev.mito.coastersimmersion.config.ImmersionClientConfig.emotesEnabled())
				return;
			
			// Neutral poses are filtered out so cycling never lands on one, which playEmote would
			// treat as a release.
			java.util.List<ResourceLocation> ids = PoseLibrary.ids()
					.stream()
					.filter(id -> !dev.mito.coastersimmersion.animation.PassengerPoseController.isNeutral(id))
					.toList();
			if (ids.isEmpty())
			{
				// mc.player is non-null here because cycle is only called after the tick's player
				// check.
				mc.player.displayClientMessage(Component.literal("[Immersion] No hay poses cargadas"), true);
				return;
			}
			
			// cycleIndex starts at -1, so the first press picks index 0. With 3 poses the order is
			// 0, 1, 2, 0. The modulo also keeps the index in range if a reload shrinks the list.
			cycleIndex = (cycleIndex + 1) % ids.size();
			ResourceLocation id = ids.get(cycleIndex);
			playEmote(mc, id);
			
			mc.player.displayClientMessage(Component.literal("[Immersion] Pose: " + id.getPath()), true);
		}
		
		/** Aplica una pose por ID en local y la manda al server; una pose neutra la suelta. */
		public static void playEmote(Minecraft mc, ResourceLocation id)
		{
			// Public entry point with its own null guard, since callers other than the tick loop
			// may reach it.
			if (mc.player == null || mc.level == null)
				return;
			
			long now = mc.level.getGameTime();
			ResourceLocation active = dev.mito.coastersimmersion.animation.PassengerPoseController.isNeutral(id)
					? null
					: id;
			
			/* Una emoción activa anula las manos arriba. */
			if (active != null)
				dev.mito.coastersimmersion.animation.RiderReaction.cancelHands(mc.player);
			
			dev.mito.coastersimmersion.animation.PassengerPoseController.setPose(mc.player.getUUID(), active, now);
			dev.mito.coastersimmersion.network.ImmersionNetwork.sendPose(active);
			
			/* Las poses activas se sueltan solas a los 100 ticks. */
			emoteClearAt = active == null ? -1L
					: now + dev.mito.coastersimmersion.animation.PassengerPoseController.EMOTE_DURATION_TICKS;
		}
		
		/** Al vencer la emoción temporizada, la suelta en local y avisa al server. */
		private static void finishTimedEmote(Minecraft mc)
		{
			// -1 means no timed emote. mc.level is non-null here because onClientTick returns
			// earlier without a world. This fires once, on the first tick at or past the deadline.
			if (emoteClearAt < 0L || mc.level.getGameTime() < emoteClearAt)
				return;
			
			emoteClearAt = -1L;
			dev.mito.coastersimmersion.animation.PassengerPoseController.release(
					mc.player.getUUID(), mc.level.getGameTime());
			dev.mito.coastersimmersion.network.ImmersionNetwork.sendPose(null);
		}
	}
}
