// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NumericTag (only the members the stand-in uses).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract byte getAsByte();

    public abstract double getAsDouble();

    public abstract float getAsFloat();
}
