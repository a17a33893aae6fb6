package dev.mito.coastersimmersion;

import com.mojang.logging.LogUtils;

import dev.mito.coastersimmersion.api.ride.RideRegistry;
import dev.mito.coastersimmersion.config.ContentVisibilityConfig;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.config.ImmersionServerConfig;
import dev.mito.coastersimmersion.registry.ImmersionBlocks;
import dev.mito.coastersimmersion.tabs.CoasterTabMerger;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/**
 * Complemento de <b>Create: Coasters Simulated</b>.
 *
 * <p>Solo responde de la experiencia de inmersion de las montanas rusas.</p>
 */
@Mod(CoastersImmersion.ID)
public class CoastersImmersion {
    public static final String ID = "coasters_immersion";

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Se calcula al arrancar: true si Coasters Simulated esta cargado. */
    private static boolean active;

    public CoastersImmersion(IEventBus modBus, ModContainer container) {
        // Las config se registran siempre, aunque el host falte.
        container.registerConfig(ModConfig.Type.CLIENT, ImmersionClientConfig.SPEC);
        container.registerConfig(ModConfig.Type.SERVER, ImmersionServerConfig.SPEC);
        ContentVisibilityConfig.load();
        ImmersionBlocks.register(modBus);
        modBus.addListener(CoasterTabMerger::onBuildContents);
        modBus.addListener(this::onCommonSetup);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        active = HostMods.hostPresent();
        if (!active) {
            LOGGER.warn("Create: Coasters Simulated no esta instalado. Coasters Immersion se "
                    + "queda inactivo: no hay nada que ampliar.");
            return;
        }

        LOGGER.info("Coasters Immersion activo. Create={} Sable={}",
                HostMods.createPresent(), HostMods.sablePresent());
        if (!HostMods.sablePresent()) {
            LOGGER.warn("Sable no detectado. El modulo de camara quedara desactivado; el resto "
                    + "funciona igual.");
        }

        // Limpiar el estado que pudiera quedar colgado en el registro de atracciones.
        RideRegistry.clear();
    }

    /** Si el host real esta presente. */
    public static boolean isActive() {
        return active;
    }
}
