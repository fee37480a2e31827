/*
 * Small shared helpers for the market menus: namedItem builds a stack of an item with a literal
 * custom name, and namedItemWithLore adds lore lines on top of that. giveOrDrop hands a stack to a
 * player and drops whatever does not fit.
 */
package de.garritix.cityguard.market.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Gemeinsame kleine Helfer für den Marktplatz.
 */
public final class MarketMenuUtil {
    private MarketMenuUtil() {
    }

    public static ItemStack namedItem(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    public static ItemStack namedItemWithLore(Item item, String name, String... loreLines) {
        ItemStack stack = namedItem(item, name);
        addLore(stack, loreLines);
        return stack;
    }

    public static ItemStack addLore(ItemStack stack, String... loreLines) {
        if (stack == null || stack.isEmpty() || loreLines == null || loreLines.length == 0) {
            // Null or empty stacks and missing lines return the stack unchanged; otherwise any
            // existing lore is replaced by these lines, not extended.
            return stack;
        }

        List<Component> lines = new ArrayList<>();
        for (String line : loreLines) {
            // Each line is stored as one text component of the lore.
            lines.add(Component.literal(line));
        }
        stack.set(DataComponents.LORE, new ItemLore(lines));
        return stack;
    }

    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) {
            return;
        }

        // Works on a copy so the caller's stack is left as it was; add shrinks the copy by what it
        // stores.
        ItemStack remaining = stack.copy();
        boolean added = player.getInventory().add(remaining);
        // Whatever add could not store, whether it reported failure or left a partial remainder,
        // is dropped at the player.
        if (!added || !remaining.isEmpty()) {
            player.drop(remaining, false);
        }
        player.getInventory().setChanged();
    }
}
