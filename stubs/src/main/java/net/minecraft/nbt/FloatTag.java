// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.FloatTag (only the members the stand-in uses).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    /**
     * Makes a new tag on every call and compares by identity; the game's FloatTag compares by
     * value.
     */
    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    static FloatTag read(DataInput input) throws IOException {
        return new FloatTag(input.readFloat());
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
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
        return data;
    }
}
