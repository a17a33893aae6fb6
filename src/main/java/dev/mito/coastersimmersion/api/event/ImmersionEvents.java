/*
 * Event types for the NeoForge event bus that describe riders and rides. Each nested class extends
 * the bus's Event and holds final fields set once in its constructor, so listeners can read the
 * values but cannot change them.
 */
package dev.mito.coastersimmersion.api.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public final class ImmersionEvents
{
	/**
	 * The private constructor means no instance of the holder can exist; only its nested event
	 * classes are used.
	 */
	private ImmersionEvents()
	{
	}
	
	/** El jugador se montó en un vehículo. */
	public static class PassengerMounted extends Event
	{
		private final Player player;
		private final Entity vehicle;
		
		public PassengerMounted(Player player, Entity vehicle)
		{
			this.player = player;
			this.vehicle = vehicle;
		}
		
		public Player player()
		{
			return player;
		}
		
		public Entity vehicle()
		{
			return vehicle;
		}
	}
	
	/**
	 * Only the player is carried here, so a listener that needs the vehicle that was left must
	 * have stored it from an earlier PassengerMounted event.
	 */
	public static class PassengerDismounted extends Event
	{
		private final Player player;
		
		public PassengerDismounted(Player player)
		{
			this.player = player;
		}
		
		public Player player()
		{
			return player;
		}
	}
	
	/** La pose asignada de un jugador cambió. */
	public static class PassengerPoseChanged extends Event
	{
		private final Player player;
		private final ResourceLocation poseId;
		
		public PassengerPoseChanged(Player player, ResourceLocation poseId)
		{
			this.player = player;
			this.poseId = poseId;
		}
		
		public Player player()
		{
			return player;
		}
		
		public ResourceLocation poseId()
		{
			return poseId;
		}
	}
	
	/** Se detectó un vehículo asociado a un ride. */
	public static class TrainDetected extends Event
	{
		private final Entity vehicle;
		private final ResourceLocation rideId;
		
		public TrainDetected(Entity vehicle, ResourceLocation rideId)
		{
			this.vehicle = vehicle;
			this.rideId = rideId;
		}
		
		public Entity vehicle()
		{
			return vehicle;
		}
		
		public ResourceLocation rideId()
		{
			return rideId;
		}
	}
	
	/** Salida desde la estación de un ride. */
	public static class StationDispatch extends Event
	{
		/**
		 * Only the ride id is carried, with no entity, so listeners must resolve the ride
		 * themselves, for example through RideRegistry.get.
		 */
		private final ResourceLocation rideId;
		
		public StationDispatch(ResourceLocation rideId)
		{
			this.rideId = rideId;
		}
		
		public ResourceLocation rideId()
		{
			return rideId;
		}
	}
}
