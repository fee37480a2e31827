// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtIo (only the members the stand-in uses).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT files: gzip-compressed, big-endian, one root compound named "". */
public class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream output = new DataOutputStream(
                new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            output.writeByte(Tag.TAG_COMPOUND);
            output.writeUTF("");
            tag.write(output);
        }
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream input = new DataInputStream(
                new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            if (input.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a named compound tag");
            }
            input.readUTF();
            return CompoundTag.read(input);
        }
    }

    /** Reads one payload of the given type id; each tag class reads its own payload. */
    static Tag readPayload(byte id, DataInput input) throws IOException {
        return switch (id) {
            case Tag.TAG_BYTE -> ByteTag.read(input);
            case Tag.TAG_INT -> IntTag.read(input);
            case Tag.TAG_LONG -> LongTag.read(input);
            case Tag.TAG_FLOAT -> FloatTag.read(input);
            case Tag.TAG_DOUBLE -> DoubleTag.read(input);
            case Tag.TAG_STRING -> StringTag.read(input);
            case Tag.TAG_LIST -> ListTag.read(input);
            case Tag.TAG_COMPOUND -> CompoundTag.read(input);
            case Tag.TAG_INT_ARRAY -> IntArrayTag.read(input);
            // Tag types with no case above, such as short, byte array and long array, end here;
            // the game reads every NBT tag type.
            default -> throw new IOException("Unsupported NBT tag type in stand-in: " + id);
        };
    }
}
