// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponents (only the members CityGuard calls).
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<ItemLore> LORE = register("lore");
    /** Damage taken; ItemStack.isDamaged() is true while it is above 0. */
    public static final DataComponentType<Integer> DAMAGE = register("damage");

    private DataComponents() {
    }

    /**
     * These types carry no codec and are registered nowhere, unlike the game's.
     */
    private static <T> DataComponentType<T> register(String name) {
        return new DataComponentType<>() {
            @Override
            public String toString() {
                return "minecraft:" + name;
            }
        };
    }
}
