// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.component.ItemLore (only the members CityGuard calls).
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public ItemLore(List<Component> lines) {
        // Both lists hold the same plain lines here, while the game applies its lore style to the
        // styled lines.
        this(List.copyOf(lines), List.copyOf(lines));
    }
}
