/*
 * Decides which items the CMarket may offer and lists them in a stable order. isAllowed admits
 * only items in the "minecraft" namespace that are not air, not in a fixed blocklist of technical
 * and admin items, not spawn eggs, and have a price in MarketPriceRegistry. getSortedBuyableItems
 * applies that test to every registered item and sorts the result by registry id.
 */
package de.garritix.cityguard.cmarket;

import de.garritix.cityguard.market.MarketPriceRegistry;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

public final class CMarketItemRegistry {
    /**
     * Filled once by the static block and only read afterwards.
     */
    private static final Set<Item> FORBIDDEN_ITEMS = new HashSet<>();

    static {
        // Offensichtliche Admin-/Nicht-Handelsitems blockieren.
        FORBIDDEN_ITEMS.add(Items.AIR);
        FORBIDDEN_ITEMS.add(Items.BEDROCK);
        FORBIDDEN_ITEMS.add(Items.BARRIER);
        FORBIDDEN_ITEMS.add(Items.LIGHT);
        FORBIDDEN_ITEMS.add(Items.STRUCTURE_VOID);
        FORBIDDEN_ITEMS.add(Items.STRUCTURE_BLOCK);
        FORBIDDEN_ITEMS.add(Items.JIGSAW);
        FORBIDDEN_ITEMS.add(Items.COMMAND_BLOCK);
        FORBIDDEN_ITEMS.add(Items.CHAIN_COMMAND_BLOCK);
        FORBIDDEN_ITEMS.add(Items.REPEATING_COMMAND_BLOCK);
        FORBIDDEN_ITEMS.add(Items.COMMAND_BLOCK_MINECART);
        FORBIDDEN_ITEMS.add(Items.DEBUG_STICK);
        FORBIDDEN_ITEMS.add(Items.KNOWLEDGE_BOOK);
        FORBIDDEN_ITEMS.add(Items.SPAWNER);
    }

    private CMarketItemRegistry() {
    }

    public static boolean isAllowed(Item item) {
        if (item == null || item == Items.AIR) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);

        // Requiring the "minecraft" namespace excludes every item added by other mods.
        if (id == null || !"minecraft".equals(id.getNamespace())) {
            return false;
        }

        if (FORBIDDEN_ITEMS.contains(item)) {
            return false;
        }

        // Spawn Eggs nicht automatisch erlauben.
        if (item instanceof SpawnEggItem) {
            return false;
        }

        // Nur Items mit hinterlegtem Marktpreis.
        return MarketPriceRegistry.hasPrice(item);
    }

    /**
     * Sorting compares full id strings, e.g. "minecraft:acacia_boat" before "minecraft:stone". All
     * allowed ids share one namespace, so this amounts to alphabetical order by path. The result
     * comes from Stream.toList, so it cannot be modified.
     */
    public static List<Item> getSortedBuyableItems() {
        return BuiltInRegistries.ITEM.stream()
                .filter(CMarketItemRegistry::isAllowed)
                .sorted(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()))
                .toList();
    }
}
