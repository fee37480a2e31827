/*
 * Gives each item a menu category by matching substrings of its registry path, and supplies each
 * category's label and icon item. fromItem frames the path in underscores and scans MATCH_ORDER,
 * returning the first category that has a matching part. The scan order, not the declaration
 * order, settles overlaps.
 */
package de.garritix.cityguard.market;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Market menu categories. Every item falls into exactly one: fromItem checks the categories in the
 * order tools, ores, building, nature by the item's registry path, and MISC takes the rest.
 */
public enum MarketCategory {
    BUILDING("Baublöcke", List.of("planks", "stone", "brick", "stairs", "slab", "_wall", "fence",
            "glass", "concrete", "terracotta", "_wool", "deepslate", "tiles", "pillar", "prismarine", "purpur")),
    NATURE("Natur", List.of("_log", "_wood", "leaves", "sapling", "_stem", "hyphae", "seeds", "dirt", "grass",
            "sand", "gravel", "clay", "mud", "moss", "mushroom", "flower", "tulip", "wheat", "carrot", "potato",
            "beetroot", "melon", "pumpkin", "sugar_cane", "bamboo", "cactus", "kelp", "vine", "berries", "apple")),
    ORES("Erze", List.of("_ore", "raw_", "ingot", "nugget", "diamond", "emerald", "coal", "lapis_lazuli",
            "redstone", "quartz", "amethyst", "netherite_scrap", "ancient_debris")),
    TOOLS("Werkzeuge", List.of("_pickaxe", "_axe", "_shovel", "_hoe", "_sword", "_helmet", "_chestplate",
            "_leggings", "_boots", "_bow_", "crossbow", "trident", "mace", "shield", "fishing_rod", "shears", "flint_and_steel")),
    /**
     * MISC has no parts, so it is never matched directly and is only reached as the fallback.
     */
    MISC("Sonstiges", List.of());

    /**
     * Checking TOOLS and ORES first makes "stone_pickaxe" a tool although it contains "stone", and
     * "deepslate_iron_ore" an ore although it contains "deepslate". NATURE last makes "sandstone"
     * building rather than nature through "sand".
     */
    private static final MarketCategory[] MATCH_ORDER = {TOOLS, ORES, BUILDING, NATURE};

    private final String displayName;
    private final List<String> pathParts;

    MarketCategory(String displayName, List<String> pathParts) {
        this.displayName = displayName;
        this.pathParts = pathParts;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The switch has no default, so adding a constant needs a new case here or this method no
     * longer compiles.
     */
    public Item getIcon() {
        return switch (this) {
            case BUILDING -> Items.BRICKS;
            case NATURE -> Items.OAK_SAPLING;
            case ORES -> Items.IRON_ORE;
            case TOOLS -> Items.IRON_PICKAXE;
            case MISC -> Items.CHEST;
        };
    }

    public static MarketCategory fromItem(Item item) {
        // A null item or a missing registry key both fall back to MISC instead of failing.
        ResourceLocation itemId = item == null ? null : BuiltInRegistries.ITEM.getKey(item);

        if (itemId == null) {
            return MISC;
        }

        // Framed by underscores, so a part such as "_bow_" matches the whole word "bow" and not "bowl".
        String path = "_" + itemId.getPath().toLowerCase(Locale.ROOT) + "_";

        for (MarketCategory category : MATCH_ORDER) {
            for (String part : category.pathParts) {
                if (path.contains(part)) {
                    return category;
                }
            }
        }

        return MISC;
    }
}
