// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongTag (only the members the stand-in uses).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * Makes a new tag on every call and compares by identity; the game's LongTag compares by
     * value.
     */
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    static LongTag read(DataInput input) throws IOException {
        return new LongTag(input.readLong());
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(data);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public int getAsInt() {
        return (int) data;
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
