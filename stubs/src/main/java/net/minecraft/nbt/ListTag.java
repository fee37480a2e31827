// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ListTag (only the members CityGuard and the stand-in use).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all share one type id; the element type is fixed by the first element added. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {
    }

    static ListTag read(DataInput input) throws IOException {
        byte elementType = input.readByte();
        int count = input.readInt();
        if (elementType == TAG_END && count > 0) {
            throw new IOException("Missing element type for non-empty list tag");
        }
        ListTag result = new ListTag();
        for (int i = 0; i < count; i++) {
            result.add(NbtIo.readPayload(elementType, input));
        }
        return result;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public byte getElementType() {
        return type;
    }

    @Override
    public int size() {
        return list.size();
    }

    /**
     * set and remove are not overridden, so the AbstractList defaults throw
     * UnsupportedOperationException; the game's ListTag supports both.
     */
    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public void add(int index, Tag tag) {
        byte id = tag.getId();
        if (id == TAG_END || (!list.isEmpty() && id != type)) {
            throw new UnsupportedOperationException("Cannot add tag of type " + id + " to list of type " + type);
        }
        type = id;
        list.add(index, tag);
    }

    /** Returns the compound at {@code index}, or a new empty one if out of range or not a compound. */
    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    /** Returns the string at {@code index}, or "" if out of range or not a string. */
    public String getString(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof StringTag string) {
            return string.getAsString();
        }
        return "";
    }
}
