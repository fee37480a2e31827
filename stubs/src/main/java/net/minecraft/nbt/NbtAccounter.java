// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtAccounter (only the members CityGuard and the stand-in use).
package net.minecraft.nbt;

/** Read quota for NBT input. The stand-in only offers the unlimited accounter, so it tracks nothing. */
public class NbtAccounter {
    private NbtAccounter() {
    }

    /**
     * Tracks nothing; the game's unlimited accounter still caps nesting depth.
     */
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
