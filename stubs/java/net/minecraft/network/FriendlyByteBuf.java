// Stand-in for Minecraft's FriendlyByteBuf: a growable netty heap buffer with Minecraft's wire formats
// (VarInt, UTF-8 strings with a VarInt length, BlockPos as its packed long).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private static final int MAX_VAR_INT_BYTES = 5;

    public FriendlyByteBuf() {
        // This stub is itself a heap buffer starting at 256 bytes; Minecraft's FriendlyByteBuf
        // wraps another ByteBuf passed to its constructor.
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public static void writeBlockPos(ByteBuf buf, BlockPos pos) {
        buf.writeLong(pos.asLong());
    }

    public static BlockPos readBlockPos(ByteBuf buf) {
        return BlockPos.of(buf.readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeBlockPos(this, pos);
        return this;
    }

    public BlockPos readBlockPos() {
        return readBlockPos(this);
    }

    /** 7 bits per byte, least significant group first; the high bit says another byte follows. */
    private static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    private static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int i = 0; i < MAX_VAR_INT_BYTES; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    /** A string of at most 32767 characters: VarInt byte length, then its UTF-8 bytes. */
    public static void writeUtf(ByteBuf buf, String text) {
        if (text.length() > MAX_STRING_LENGTH) {
            // Minecraft throws netty's EncoderException here and DecoderException when reading,
            // where this stub throws IllegalArgumentException and IllegalStateException.
            throw new IllegalArgumentException(
                    "String too big (was " + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_STRING_LENGTH * 3) {
            throw new IllegalArgumentException(
                    "String too big (was " + bytes.length + " bytes encoded, max " + MAX_STRING_LENGTH * 3 + ")");
        }
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf) {
        int length = readVarInt(buf);
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + MAX_STRING_LENGTH * 3 + ")");
        }
        if (length > buf.readableBytes()) {
            throw new IllegalStateException(
                    "Not enough bytes in buffer, expected " + length + ", but got " + buf.readableBytes());
        }
        String text = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + text.length() + " > " + MAX_STRING_LENGTH + ")");
        }
        return text;
    }
}
