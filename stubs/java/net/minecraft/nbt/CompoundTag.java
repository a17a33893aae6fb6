// Stand-in for Minecraft's CompoundTag: named tags. Getters answer 0, "" or an empty tag when the key is
// absent or holds another type, as Minecraft's do.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import net.minecraft.core.UUIDUtil;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    final Map<String, Tag> tags;

    public CompoundTag() {
        this(new HashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public Tag put(String key, Tag value) {
        if (value == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    /** Stores the UUID as an int array of four, most significant first, as Minecraft does. */
    public void putUUID(String key, UUID value) {
        tags.put(key, new IntArrayTag(UUIDUtil.uuidToIntArray(value)));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.getAsIntArray().length == 4;
    }

    public UUID getUUID(String key) {
        Tag tag = tags.get(key);
        if (!(tag instanceof IntArrayTag array)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type int array, but found " + tag);
        }
        if (array.getAsIntArray().length != 4) {
            throw new IllegalArgumentException(
                    "Expected UUID-Array to be of length 4, but found " + array.getAsIntArray().length);
        }
        return UUIDUtil.uuidFromIntArray(array.getAsIntArray());
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof NumericTag number ? number.getAsByte() : 0;
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public int getInt(String key) {
        return tags.get(key) instanceof NumericTag number ? number.getAsInt() : 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof NumericTag number ? number.getAsLong() : 0L;
    }

    public double getDouble(String key) {
        return tags.get(key) instanceof NumericTag number ? number.getAsDouble() : 0.0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag string ? string.getAsString() : "";
    }

    /** The compound under that key (the stored one, so changes show), or a new empty one. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** The list under that key if its elements have that type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.size() == 0 || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copied = new HashMap<>();
        tags.forEach((key, value) -> copied.put(key, value.copy()));
        return new CompoundTag(copied);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** SNBT, keys sorted: {Mode:"launch",Rate:14.0d}. */
    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder("{");
        for (String key : keys) {
            if (text.length() > 1) {
                text.append(',');
            }
            text.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key));
            text.append(':').append(tags.get(key));
        }
        return text.append('}').toString();
    }
}
