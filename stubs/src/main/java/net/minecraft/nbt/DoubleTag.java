// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.DoubleTag (only the members the stand-in uses).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    /**
     * Makes a new tag on every call and compares by identity; the game's DoubleTag compares by
     * value.
     */
    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    static DoubleTag read(DataInput input) throws IOException {
        return new DoubleTag(input.readDouble());
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public long getAsLong() {
        return (long) data;
    }

    @Override
    public int getAsInt() {
        return (int) Math.floor(data);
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
