// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ByteTag (only the members the stand-in uses).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    /**
     * Makes a new tag on every call and, with no equals override, compares by identity; the game
     * caches byte tags and compares them by value.
     */
    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return new ByteTag((byte) (data ? 1 : 0));
    }

    static ByteTag read(DataInput input) throws IOException {
        return new ByteTag(input.readByte());
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(data);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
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
