// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.StringTag (only the members CityGuard and the stand-in use).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = Objects.requireNonNull(data, "Null string not allowed");
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    /**
     * Charges no NbtAccounter here, whereas the game's StringTag.TYPE.load counts the string
     * against a size limit.
     */
    static StringTag read(DataInput input) throws IOException {
        return new StringTag(input.readUTF());
    }

    public String getAsString() {
        return data;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeUTF(data);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }
}
