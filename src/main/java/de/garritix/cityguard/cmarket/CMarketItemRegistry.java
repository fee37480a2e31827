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

/**
 * Decides which items the CMarket offers for purchase.
 */
public final class CMarketItemRegistry {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Set<Item> FORBIDDEN_ITEMS = new HashSet<>();

    static {
        // Offensichtliche Admin-/Nicht-Handelsitems blockieren.
        FORBIDDEN_ITEMS.add(Items.f_41852_);
        FORBIDDEN_ITEMS.add(Items.f_41829_);
        FORBIDDEN_ITEMS.add(Items.f_42127_);
        FORBIDDEN_ITEMS.add(Items.f_42116_);
        FORBIDDEN_ITEMS.add(Items.f_42257_);
        FORBIDDEN_ITEMS.add(Items.f_42256_);
        FORBIDDEN_ITEMS.add(Items.f_42657_);
        FORBIDDEN_ITEMS.add(Items.f_42352_);
        FORBIDDEN_ITEMS.add(Items.f_42263_);
        FORBIDDEN_ITEMS.add(Items.f_42353_);
        FORBIDDEN_ITEMS.add(Items.f_42751_);
        FORBIDDEN_ITEMS.add(Items.f_42750_);
        FORBIDDEN_ITEMS.add(Items.f_151033_);
        FORBIDDEN_ITEMS.add(Items.f_42007_);
    }

    private CMarketItemRegistry() {
    }

    /**
     * Checks run in order: null or excluded item, namespace, forbidden set, spawn egg, price. The
     * first failing check rejects the item.
     */
    public static boolean isAllowed(Item item) {
        if (item == null || item == Items.f_41852_) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);

        // Items outside the "minecraft" namespace are never offered.
        if (id == null || !"minecraft".equals(id.m_135827_())) {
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
     * Sorted by full id string, so the order is the same on every call, e.g. "minecraft:apple"
     * before "minecraft:stone".
     */
    public static List<Item> getSortedBuyableItems() {
        return BuiltInRegistries.f_257033_.m_123024_()
                .filter(CMarketItemRegistry::isAllowed)
                .sorted(Comparator.comparing(item -> BuiltInRegistries.f_257033_.m_7981_(item).toString()))
                .toList();
    }
}
