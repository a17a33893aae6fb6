// Stand-in for Minecraft's ByteBufCodecs: the ready-made stream codecs the mod uses.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.Optional;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, value) -> buf.writeByte(value), ByteBuf::readByte);

    /** A boolean "present", then the value when present. */
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of(
                (buf, value) -> {
                    buf.writeBoolean(value.isPresent());
                    value.ifPresent(present -> codec.encode(buf, present));
                },
                buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }
}
