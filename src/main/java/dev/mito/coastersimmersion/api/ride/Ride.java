package dev.mito.coastersimmersion.api.ride;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Definición de una atracción/ride. */
public record Ride(
		ResourceLocation id,
		Component name,
		int color,
		ResourceLocation icon,
		String manufacturer,
		int durationTicks)
{
	/** Factoría simple: color gris neutro, sin icono, fabricante ni duración. */
	public static Ride simple(ResourceLocation id, String name)
	{
		return new Ride(id, Component.literal(name), 0xFFB0BEC5, null, "", 0);
	}
}
