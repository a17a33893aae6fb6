// Stand-in for Minecraft's ListTag: an ordered list of tags that all have the same type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    final List<Tag> list;
    byte type;

    public ListTag() {
        this(new ArrayList<>(), TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    public boolean add(Tag tag) {
        if (tag.getId() == TAG_END) {
            throw new UnsupportedOperationException("Can't add an end tag to a list");
        }
        if (list.isEmpty()) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException(
                    "Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    /** The compound at that index, or an empty compound when there is none there. */
    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    /** The type id of the elements (TAG_END while the list has never held anything). */
    int getElementType() {
        return type;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> copied = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copied.add(tag.copy());
        }
        return new ListTag(copied, type);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : list.get(0).getId());
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag tag && tag.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(list.get(i));
        }
        return text.append(']').toString();
    }
}
