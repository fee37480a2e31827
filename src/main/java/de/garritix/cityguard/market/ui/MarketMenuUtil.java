package de.garritix.cityguard.market.ui;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Gemeinsame kleine Helfer für den Marktplatz.
 */
public final class MarketMenuUtil {
    private MarketMenuUtil() {
    }

    public static ItemStack namedItem(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.m_41714_(Component.m_237113_(name));
        return stack;
    }

    public static ItemStack namedItemWithLore(Item item, String name, String... loreLines) {
        ItemStack stack = namedItem(item, name);
        addLore(stack, loreLines);
        return stack;
    }

    /**
     * Replaces any existing lore instead of appending to it. Returns the same stack, unchanged
     * when it is empty or no lines are given.
     */
    public static ItemStack addLore(ItemStack stack, String... loreLines) {
        if (stack == null || stack.m_41619_() || loreLines == null || loreLines.length == 0) {
            return stack;
        }

        CompoundTag displayTag = stack.m_41698_("display");
        ListTag loreTag = new ListTag();
        for (String line : loreLines) {
            // Each line is stored as a serialized text component string.
            loreTag.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(line))));
        }
        displayTag.m_128365_("Lore", loreTag);
        return stack;
    }

    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) {
            return;
        }

        // Works on a copy, so the caller's stack is never changed. Whatever is not fully added
        // goes to the drop call.
        ItemStack remaining = stack.m_41777_();
        boolean added = player.m_150109_().m_36054_(remaining);
        if (!added || !remaining.m_41619_()) {
            player.m_36176_(remaining, false);
        }
        player.m_150109_().m_6596_();
    }
}
