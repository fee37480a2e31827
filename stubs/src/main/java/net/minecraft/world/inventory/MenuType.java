// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.MenuType (only the members CityGuard calls).
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("minecraft:generic_9x3");
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("minecraft:generic_9x6");
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>("minecraft:anvil");

    private final String id;

    private MenuType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
