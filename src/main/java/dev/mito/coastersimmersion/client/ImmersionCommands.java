/*
 * Registers a client-side command tree under "immersion" when NeoForge fires the client command
 * event. Each subcommand is sent to a static handler that reads the current Minecraft instance,
 * calls the track analysis, roughness, music library, playback or marker helpers, and reports back
 * in chat. Handlers return 0 when nothing was done and 1 or a count otherwise, and Brigadier
 * passes that on as the command result. Every handler that looks up the music library rescans it
 * first, so names match the current files.
 */
package dev.mito.coastersimmersion.client;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.mito.coastersimmersion.client.audio.RideMusic;
import dev.mito.coastersimmersion.content.music.MusicLibrary;
import dev.mito.coastersimmersion.content.music.MusicMarkers;
import dev.mito.coastersimmersion.diag.TrackAnalysis;
import dev.mito.coastersimmersion.diag.TrackRoughness;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Client-side {@code /immersion} commands: {@code analyze [radius]} checks the
 * track around the player (see {@link TrackAnalysis}) and shows the rough spots,
 * {@code clear} hides them again, and {@code music} handles the music library
 * and its position marks.
 */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class ImmersionCommands {
	/**
	 * Radius in blocks used when analyze is given no argument; it lies inside the 8 to 512 range
	 * the explicit argument accepts.
	 */
	private static final double DEFAULT_RADIUS = 48;

	private ImmersionCommands() {
	}

	@SubscribeEvent
	public static void onRegister(RegisterClientCommandsEvent event) {
		// /immersion analyze [radio]
		var analyse = Commands.literal("analyze")
				.executes(ctx -> analyse(DEFAULT_RADIUS))
				.then(Commands.argument("radius", DoubleArgumentType.doubleArg(8, 512))
						.executes(ctx -> analyse(DoubleArgumentType.getDouble(ctx, "radius"))));

		// /immersion music
		var music = Commands.literal("music")
				.then(Commands.literal("list").executes(ctx -> listMusic()))
				.then(Commands.literal("stop").executes(ctx -> stopMusic()))
				.then(Commands.literal("marks").executes(ctx -> listMarks()))
				.then(Commands.literal("unmark").executes(ctx -> unmark()))
				.then(Commands.literal("clearmarks").executes(ctx -> clearMarks()))
				// "start" marca el arranque de una pieza; "mark", un segundo de la pista en curso
				.then(Commands.literal("start")
						.then(Commands.argument("track", StringArgumentType.greedyString())
								.suggests(ImmersionCommands::suggestTracks)
								.executes(ctx -> mark(0, StringArgumentType.getString(ctx, "track")))))
				.then(Commands.literal("mark")
						.then(Commands.argument("time", StringArgumentType.greedyString())
								.executes(ctx -> mark(MusicMarkers.parse(
										StringArgumentType.getString(ctx, "time")), null))))
				// "play <tema> @<segundos>" arranca la pieza en ese segundo.
				.then(Commands.literal("play")
						.then(Commands.argument("track", StringArgumentType.greedyString())
								.suggests(ImmersionCommands::suggestTracks)
								.executes(ctx -> playMusic(StringArgumentType.getString(ctx, "track")))));

		// This is the dispatcher of the client command event, so these commands run on the client.
		event.getDispatcher().register(Commands.literal("immersion")
				.then(analyse)
				.then(music)
				.then(Commands.literal("clear").executes(ctx -> clear())));
	}

	private static int analyse(double radius) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null)
			return 0;

		// The shown spots are swapped for this run's list before any result check, so every
		// outcome below leaves the display matching the latest analysis.
		var result = TrackAnalysis.analyse(mc.level, mc.player.blockPosition(), radius);
		TrackRoughness.replaceWith(result.spots());

		// Zero sampled points means no track was found in range; the radius is cast to int for the
		// message, so 48.7 shows as 48.
		if (result.points() == 0) {
			say(mc, Component.translatable("command.coasters_immersion.no_track",
					(int) radius));
			return 0;
		}
		if (result.spots().isEmpty()) {
			say(mc, Component.translatable("command.coasters_immersion.clean",
					result.runs(), Math.round(result.length())));
			return 1;
		}
		say(mc, Component.translatable("command.coasters_immersion.found",
				result.spots().size(), result.runs(), Math.round(result.length())));
		say(mc, Component.translatable("command.coasters_immersion.hint"));
		// The result is the spot count, so finding 3 rough spots returns 3.
		return result.spots().size();
	}

	/**
	 * Rescanning on every suggestion request lets newly added pieces appear in tab completion
	 * without a restart; suggest keeps only names that match what has been typed.
	 */
	private static CompletableFuture<Suggestions> suggestTracks(
			CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
		MusicLibrary.scan();
		return SharedSuggestionProvider.suggest(MusicLibrary.names(), builder);
	}

	private static int listMusic() {
		MusicLibrary.scan();
		List<String> names = MusicLibrary.names();
		Minecraft mc = Minecraft.getInstance();
		if (names.isEmpty()) {
			say(mc, Component.translatable("command.coasters_immersion.music_none"));
			return 0;
		}
		say(mc, Component.translatable("command.coasters_immersion.music_list",
				String.join(", ", names)));
		return names.size();
	}

	/**
	 * Reproduce el tema con ese nombre. Un " @segundos" al final lo arranca
	 * en ese segundo.
	 */
	private static int playMusic(String input) {
		MusicLibrary.scan();
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null)
			return 0;

		int startSeconds = 0;
		// lastIndexOf takes the final " @", and at > 0 requires a name before it. For "Big Loop
		// @90", at is 8, so playback starts at 90 and the name becomes "Big Loop". For "Theme
		// @intro" parsing fails, so the whole text stays the name and the start stays 0.
		int at = input.lastIndexOf(" @");
		if (at > 0) {
			try {
				startSeconds = Integer.parseInt(input.substring(at + 2).trim());
				input = input.substring(0, at).trim();
			} catch (NumberFormatException ignored) {
			}
		}

		String id = MusicLibrary.byName(input);
		// No library match and a refused playback both give the same message, which shows the name
		// with the suffix already removed.
		if (id == null || !RideMusic.play(id, startSeconds, false)) {
			say(mc, Component.translatable("command.coasters_immersion.music_missing", input));
			return 0;
		}
		say(mc, Component.translatable("command.coasters_immersion.music_playing", input));
		return 1;
	}

	private static int stopMusic() {
		RideMusic.stop();
		say(Minecraft.getInstance(),
				Component.translatable("command.coasters_immersion.music_stopped"));
		return 1;
	}

	/** Donde se deja o se quita un punto: el centro del bloque mirado, o la posición del jugador si no se mira ninguno. */
	private static Vec3 markPosition(Minecraft mc) {
		// The MISS check is needed because a ray that hits nothing can still be a BlockHitResult.
		if (mc.hitResult instanceof BlockHitResult hit && mc.hitResult.getType() != HitResult.Type.MISS)
			return Vec3.atCenterOf(hit.getBlockPos());
		// Needs a player; every caller checks mc.player before reaching this point.
		return mc.player.position();
	}

	/**
	 * Deja un punto en {@link #markPosition} con ese segundo y, si se da
	 * {@code track}, esa pieza.
	 */
	private static int mark(double seconds, String track) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null)
			return 0;
		// A negative time is rejected before any lookup; start always passes 0, so only mark can
		// reach this branch.
		if (seconds < 0) {
			say(mc, Component.translatable("command.coasters_immersion.mark_bad_time"));
			return 0;
		}

		// Con nombre de pieza, la pieza tiene que existir en la biblioteca.
		String id = null;
		if (track != null) {
			MusicLibrary.scan();
			id = MusicLibrary.byName(track);
			if (id == null) {
				say(mc, Component.translatable("command.coasters_immersion.music_missing", track));
				return 0;
			}
		}

		Vec3 pos = markPosition(mc);
		// id stays null for mark, which makes a plain time point; start stores the piece id, and
		// listMarks tags those entries as starts.
		MusicMarkers.add(pos, seconds, id);
		say(mc, Component.translatable("command.coasters_immersion.marked",
				MusicMarkers.format(seconds), (int) pos.x, (int) pos.y, (int) pos.z));
		return 1;
	}

	private static int unmark() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null)
			return 0;
		// Uses the same position rule as mark, so looking at the block that was marked selects
		// that point for removal.
		boolean removed = MusicMarkers.removeNear(markPosition(mc));
		say(mc, Component.translatable(removed
				? "command.coasters_immersion.unmarked"
				: "command.coasters_immersion.unmark_none"));
		return removed ? 1 : 0;
	}

	private static int clearMarks() {
		MusicMarkers.clear();
		say(Minecraft.getInstance(), Component.translatable("command.coasters_immersion.marks_cleared"));
		return 1;
	}

	private static int listMarks() {
		Minecraft mc = Minecraft.getInstance();
		var marks = MusicMarkers.all();
		if (marks.isEmpty()) {
			say(mc, Component.translatable("command.coasters_immersion.marks_none"));
			return 0;
		}
		say(mc, Component.translatable("command.coasters_immersion.marks_count", marks.size()));
		for (var m : marks) {
			// Locale.ROOT keeps the number layout the same for every client language; an entry
			// prints its formatted time, then x y z, then the start tag if it has a piece.
			say(mc, Component.literal(String.format(Locale.ROOT,
					"  %s  %d %d %d%s", MusicMarkers.format(m.seconds),
					(int) m.x, (int) m.y, (int) m.z,
					m.track != null ? "  (arranque)" : "")));
		}
		return marks.size();
	}

	private static int clear() {
		TrackRoughness.clear();
		say(Minecraft.getInstance(), Component.translatable("command.coasters_immersion.cleared"));
		return 1;
	}

	/**
	 * Without a player the message is dropped, but stopMusic, clearMarks and clear have already
	 * done their work by then.
	 */
	private static void say(Minecraft mc, Component message) {
		if (mc.player != null)
			mc.player.displayClientMessage(message, false);
	}
}
