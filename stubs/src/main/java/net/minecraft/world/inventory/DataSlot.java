// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.DataSlot (only the members CityGuard calls).
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override
            public int get() {
                return value;
            }

            @Override
            public void set(int value) {
                this.value = value;
            }
        };
    }

    public abstract int get();

    public abstract void set(int value);
}
