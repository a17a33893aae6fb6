package dev.mito.coastersimmersion.client;

import dev.mito.coastersimmersion.animation.PassengerPoseController;
import dev.mito.coastersimmersion.network.SyncPosePayload;

import net.minecraft.client.Minecraft;

/** Aplica al cliente una pose ajena recibida por red; la del jugador local se ignora. */
public final class ClientPoseHandler
{
	private ClientPoseHandler()
	{
	}
	
	public static void apply(SyncPosePayload payload)
	{
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null)
			return;
		
		if (mc.player.getUUID().equals(payload.player()))
			return;
		
		PassengerPoseController.setPose(payload.player(),
				payload.poseId().orElse(null), mc.level.getGameTime());
	}
}
