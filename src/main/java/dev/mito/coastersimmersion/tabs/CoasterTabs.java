package dev.mito.coastersimmersion.tabs;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Qué namespaces son de montañas rusas y en qué pestaña se fusionan.
 */
public final class CoasterTabs {

    /** Namespace de la pestaña que recibe los objetos fusionados. */
    public static final String DESTINATION_NAMESPACE = "simulatedcoasters";

    /** Namespaces conocidos que se fusionan, además de cualquier
     *  namespace que contenga "coaster". */
    private static final Set<String> KNOWN = Set.of(
            "coasters_extras",
            "coastersengineered",
            "coastersmagnetized",
            "coasterssimulatedextratypes"
    );

    private CoasterTabs() {
    }

    /**
     * Un namespace es fuente si no es el de destino y es uno de los
     * conocidos o contiene "coaster".
     */
    public static boolean isSourceNamespace(String namespace) {
        if (namespace.equals(DESTINATION_NAMESPACE)) return false;
        return KNOWN.contains(namespace) || namespace.contains("coaster");
    }

    public static boolean isSource(ResourceLocation tab) {
        return isSourceNamespace(tab.getNamespace());
    }

    public static boolean isDestination(ResourceLocation tab) {
        return tab.getNamespace().equals(DESTINATION_NAMESPACE);
    }
}
