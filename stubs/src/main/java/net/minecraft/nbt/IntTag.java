// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.IntTag (only the members the stand-in uses).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /**
     * Makes a new tag on every call and compares by identity; the game caches small ints and
     * compares by value.
     */
    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    static IntTag read(DataInput input) throws IOException {
        return new IntTag(input.readInt());
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public long getAsLong() {
        return (long) data;
    }

    @Override
    public int getAsInt() {
        return data;
    }

    @Override
    public byte getAsByte() {
        return (byte) getAsInt();
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return (float) data;
    }
}
