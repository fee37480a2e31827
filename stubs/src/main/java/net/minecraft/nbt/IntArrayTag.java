// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.IntArrayTag (only the members the stand-in uses).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class IntArrayTag implements Tag {
    private final int[] data;

    /**
     * Has no equals override, so comparison is by identity; the game's IntArrayTag compares array
     * contents.
     */
    public IntArrayTag(int[] data) {
        this.data = data;
    }

    static IntArrayTag read(DataInput input) throws IOException {
        int[] values = new int[input.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = input.readInt();
        }
        return new IntArrayTag(values);
    }

    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (int value : data) {
            output.writeInt(value);
        }
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }
}
