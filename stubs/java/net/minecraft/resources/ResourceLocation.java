// Stand-in for Minecraft's ResourceLocation: a namespaced id such as "coasters_immersion:set_pose".
package net.minecraft.resources;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> FriendlyByteBuf.writeUtf(buf, id.toString()),
            buf -> parse(FriendlyByteBuf.readUtf(buf)));

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        if (!valid(namespace, "abcdefghijklmnopqrstuvwxyz0123456789_-.")
                || !valid(path, "abcdefghijklmnopqrstuvwxyz0123456789_-./")) {
            // Minecraft throws its own ResourceLocationException here, which its tryParse catches;
            // this stub uses IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean valid(String text, String allowed) {
        for (int i = 0; i < text.length(); i++) {
            if (allowed.indexOf(text.charAt(i)) < 0) return false;
        }
        return true;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // A leading colon, as in ":stone", keeps an empty namespace here; Minecraft falls back to
        // "minecraft" for it.
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public ResourceLocation withPath(String newPath) {
        return new ResourceLocation(namespace, newPath);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
