package dev.mito.coastersimmersion.tabs;

import com.mojang.logging.LogUtils;

import dev.mito.coastersimmersion.config.ContentVisibilityConfig;
import dev.mito.coastersimmersion.registry.ImmersionBlocks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;

/**
 * Añade a la pestaña de destino los objetos de los mods de montañas
 * rusas que aún no están en ella, agrupados por mod. Cada grupo empieza
 * en una fila nueva, precedida por una fila de espaciadores cuyo primero
 * lleva como rótulo el nombre del mod.
 */
public final class CoasterTabMerger {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Columnas de la rejilla de pestañas creativas. */
    public static final int COLUMNS = 9;

    /** Contador que da a cada espaciador un CustomModelData distinto. */
    private static int spacerIndex;

    private CoasterTabMerger() {
    }

    public static void onBuildContents(BuildCreativeModeTabContentsEvent event) {
        if (!CoasterTabs.isDestination(event.getTabKey().location())) {
            return;
        }
        Set<Item> present = new HashSet<>();
        int placed = 0;
        for (ItemStack stack : event.getParentEntries()) {
            present.add(stack.getItem());
            placed++;
        }
        Map<String, List<Item>> groups = new TreeMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null || present.contains(item) || !CoasterTabs.isSourceNamespace(id.getNamespace())) {
                continue;
            }
            // Los objetos de este mod solo entran si son públicos y la
            // configuración deja ver los bloques nuevos.
            if (id.getNamespace().equals("coasters_immersion")
                    && !(ImmersionBlocks.isPublicItem(item) && ContentVisibilityConfig.newBlocksVisible())) {
                continue;
            }
            groups.computeIfAbsent(id.getNamespace(), nm -> new ArrayList<>()).add(item);
        }
        if (groups.isEmpty()) {
            LOGGER.info("Sin addons de montanas rusas que fusionar en {}.", event.getTabKey().location());
            return;
        }
        spacerIndex = 0;
        int added = 0;
        for (var entry : groups.entrySet()) {
            placed = openSection(event, placed, displayName(entry.getKey()));
            for (Item item : entry.getValue()) {
                event.accept(new ItemStack(item));
                placed++;
                added++;
            }
        }
        LOGGER.info("Pestanas fusionadas en {}: {} objetos de {} mods.",
                event.getTabKey().location(), added, groups.size());
    }

    /**
     * Completa la fila en curso con espaciadores y añade una fila entera
     * de espaciadores cuyo primero lleva el rótulo. Los espaciadores solo
     * se muestran en la pestaña padre. Devuelve la nueva cuenta de huecos.
     */
    private static int openSection(BuildCreativeModeTabContentsEvent event, int placed, Component label) {
        int col = placed % COLUMNS;
        if (col != 0) {
            for (int i = col; i < COLUMNS; i++) {
                event.accept(spacer(null, spacerIndex++),
                        CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
                placed++;
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            event.accept(spacer(i == 0 ? label : null, spacerIndex++),
                    CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
            placed++;
        }
        return placed;
    }

    /** Espaciador con su propio {@code CustomModelData} y, si lo hay,
     *  el rótulo como nombre. */
    private static ItemStack spacer(Component label, int index) {
        ItemStack spacer = new ItemStack(ImmersionBlocks.TAB_SPACER.get());
        spacer.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(index));
        if (label != null) {
            spacer.set(DataComponents.CUSTOM_NAME, label);
        }
        return spacer;
    }

    /**
     * Nombre visible del mod si está cargado; si no, el namespace con
     * espacios y la primera letra en mayúscula.
     */
    private static Component displayName(String namespace) {
        return ModList.get().getModContainerById(namespace)
                .map(container -> Component.literal(container.getModInfo().getDisplayName()))
                .orElseGet(() -> Component.literal(prettify(namespace)));
    }

    private static String prettify(String namespace) {
        String spaced = namespace.replace('_', ' ');
        return spaced.substring(0, 1).toUpperCase(Locale.ROOT) + spaced.substring(1);
    }
}
