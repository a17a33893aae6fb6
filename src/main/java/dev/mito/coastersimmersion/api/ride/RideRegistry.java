/*
 * A static map of rides keyed by each ride's own id, shared across the whole process and backed by
 * a ConcurrentHashMap, so several threads can call these methods without extra locking.
 */
package dev.mito.coastersimmersion.api.ride;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** Registro de rides. */
public final class RideRegistry
{
	private static final Map<ResourceLocation, Ride> RIDES = new ConcurrentHashMap<>();
	
	private RideRegistry()
	{
	}
	
	public static void register(Ride ride)
	{
		// If a ride with the same id already exists, it is replaced. ConcurrentHashMap rejects
		// null keys, so a null id throws NullPointerException.
		RIDES.put(ride.id(), ride);
	}
	
	public static Optional<Ride> get(ResourceLocation id)
	{
		return Optional.ofNullable(RIDES.get(id));
	}
	
	public static boolean contains(ResourceLocation id)
	{
		return RIDES.containsKey(id);
	}
	
	public static Collection<Ride> all()
	{
		// This copies the map into a snapshot, so later calls to register or remove do not change
		// the returned view. Its order follows the ConcurrentHashMap's iteration order, not the
		// order in which rides were registered.
		return Collections.unmodifiableCollection(new LinkedHashMap<>(RIDES).values());
	}
	
	/** Retira un ride puntual. */
	public static void remove(ResourceLocation id)
	{
		RIDES.remove(id);
	}
	
	public static void clear()
	{
		RIDES.clear();
	}
}
