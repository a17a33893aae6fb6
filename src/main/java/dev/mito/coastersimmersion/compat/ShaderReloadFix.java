package dev.mito.coastersimmersion.compat;

import com.mojang.logging.LogUtils;

import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * Recarga el pipeline de shaders de Iris unos ticks despues de entrar al mundo,
 * una sola vez por entrada y solo si hay un shader pack activo.
 */
public final class ShaderReloadFix {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int DELAY_TICKS = 40;

    private static int countdown;
    private static boolean done;

    private ShaderReloadFix() {
    }

    /**
     * Arma la cuenta atras para una nueva entrada al mundo.
     */
    public static void arm() {
        countdown = DELAY_TICKS;
        done = false;
    }

    public static void reset() {
        countdown = 0;
        done = false;
    }

    public static void tick() {
        if (done || countdown <= 0) {
            return;
        }
        if (!ImmersionClientConfig.shaderReloadFix()) {
            return;
        }
        if (--countdown > 0) {
            return;
        }
        done = true;

        var mc = Minecraft.getInstance();
        if (mc.level == null || !IrisCompat.shaderPackActive()) {
            return;
        }

        try {
            Class.forName("net.irisshaders.iris.Iris").getMethod("reload").invoke(null);
            LOGGER.info("Pipeline de shaders recargado para evitar las vias translucidas.");
        } catch (Throwable failure) {
            LOGGER.debug("No se pudo recargar el pipeline de shaders.", failure);
        }
    }

}
