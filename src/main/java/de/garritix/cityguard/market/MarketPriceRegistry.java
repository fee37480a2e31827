/*
 * Prices vanilla Minecraft items for a server market, in integer price units. getBuyPrice first
 * rejects items that isSurvivalTradableItem refuses, then asks MarketSavedData to apply its hourly
 * update and scales the item's base price by the market percentage it stores for that item.
 * getSellPrice reuses getBuyPrice and keeps the result strictly below it. getBaseBuyPrice takes a
 * fixed price when the item's path exactly matches an entry in getDirectSpecialPrice. Otherwise it
 * multiplies a material value by four factors, each found by substring tests on the lowercased
 * item path. The only changing state lives in MarketSavedData; this class holds only constants.
 */
package de.garritix.cityguard.market;

import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class MarketPriceRegistry {

    /**
     * Returned by getBaseBuyPrice only for a null id. getMaterialValue's own fallback of 500 is a
     * separate literal, so changing this constant does not move it.
     */
    private static final long DEFAULT_BUY_PRICE_CENTS = 500;
    /**
     * Used as a percentage of the buy price before rounding; for example, a buy price of 1000
     * gives round(600.0) = 600.
     */
    private static final int SELL_PERCENT_OF_BUY = 60;

    /**
     * Matched against the full namespaced id string, so each entry needs its "minecraft:" prefix.
     * The path-based substring rules in isSurvivalTradableItem run after this exact check.
     */
    private static final Set<String> BLOCKED_ITEM_IDS = Set.of(
            "minecraft:air",
            "minecraft:barrier",
            "minecraft:light",
            "minecraft:structure_void",
            "minecraft:structure_block",
            "minecraft:jigsaw",
            "minecraft:command_block",
            "minecraft:chain_command_block",
            "minecraft:repeating_command_block",
            "minecraft:command_block_minecart",
            "minecraft:debug_stick",
            "minecraft:knowledge_book",
            "minecraft:spawner",
            "minecraft:trial_spawner",
            "minecraft:vault"
    );

    /**
     * Prevents instantiation; every member is static.
     */
    private MarketPriceRegistry() {
    }

    /**
     * Returns 0 to mean "not for sale" (null server, null item, air or an item that is not
     * tradable). Every other call returns at least 1.
     */
    public static long getBuyPrice(MinecraftServer server, Item item) {
        if (server == null || item == null || item == Items.AIR) {
            return 0;
        }

        if (!isSurvivalTradableItem(item)) {
            return 0;
        }

        // The hourly update has to run before getBuyPricePercent, so the percentage read below
        // belongs to the current update period and not to a stale one.
        MarketSavedData marketData = MarketSavedData.get(server);
        marketData.ensureHourlyPriceUpdate(server);

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        long basePrice = getBaseBuyPrice(itemId);
        // The base price and the percentage are computed separately: the base comes from the
        // static tables in this class, and the percentage comes from saved market state.
        int dynamicPercent = marketData.getBuyPricePercent(itemId);

        // Base price scaled by the current market percentage
        long price = Math.round(basePrice * (dynamicPercent / 100.0));

        // The floor keeps a tradable item from reading as free, since 0 is reserved for "not for
        // sale". For example, a base of 50 at 0 percent rounds to 0 and becomes 1.
        return Math.max(1, price);
    }

    /**
     * Returns 0 whenever getBuyPrice returns 0 or 1, so no priced item can be sold back for a
     * profit.
     */
    public static long getSellPrice(MinecraftServer server, Item item) {
        long buyPrice = getBuyPrice(server, item);

        // A buy price of 1 is the floor value. The only sell price strictly below it would be 0,
        // so the item is treated as not sellable at all.
        if (buyPrice <= 1) {
            return 0;
        }

        // Worked cases: buy 2 gives round(1.2) = 1, then min(1, 1) = 1. Buy 3 gives round(1.8) =
        // 2, then min(2, 2) = 2. Buy 1000 gives 600.
        long sellPrice = Math.round(buyPrice * (SELL_PERCENT_OF_BUY / 100.0));

        // Selling always yields strictly less than buying
        return Math.max(1, Math.min(sellPrice, buyPrice - 1));
    }

    /**
     * The checks run from cheapest to broadest. Air and null come first, then the missing registry
     * key, then the namespace, then the exact blocklist, and finally the substring rules on the
     * path.
     */
    public static boolean isSurvivalTradableItem(Item item) {
        if (item == null || item == Items.AIR) {
            return false;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);

        // Guards the getNamespace and getPath calls below against a missing key.
        if (itemId == null) {
            return false;
        }

        // Items from any namespace other than "minecraft" are refused, so modded items never get a
        // price.
        if (!"minecraft".equals(itemId.getNamespace())) {
            return false;
        }

        String id = itemId.toString();
        // The full id is used for the exact blocklist. The lowercased path is used for the
        // substring rules, which match anywhere in the path.
        String path = itemId.getPath().toLowerCase(Locale.ROOT);

        if (BLOCKED_ITEM_IDS.contains(id)) {
            return false;
        }

        // Catches every spawn egg by suffix, so new egg items need no entries in the blocklist.
        if (path.endsWith("_spawn_egg")) {
            return false;
        }

        // Substring match: any path containing "creative" anywhere is refused.
        if (path.contains("creative")) {
            return false;
        }

        // Also a substring match, so it refuses any path containing "command", including command
        // items that are not in the exact blocklist.
        if (path.contains("command")) {
            return false;
        }

        return true;
    }

    /**
     * True when the item is tradable and has a positive base buy price, i.e. getBuyPrice prices it.
     */
    public static boolean hasPrice(Item item) {
        // getBaseBuyPrice returns at least 50 for a non-null id and 500 for a null one. In the
        // shown code, the second condition therefore holds whenever the item is tradable.
        return isSurvivalTradableItem(item) && getBaseBuyPrice(BuiltInRegistries.ITEM.getKey(item)) > 0;
    }

    /**
     * The id's namespace is ignored; only its lowercased path decides the price. The result is
     * never below 50.
     */
    public static long getBaseBuyPrice(ResourceLocation itemId) {
        if (itemId == null) {
            return DEFAULT_BUY_PRICE_CENTS;
        }

        String path = itemId.getPath().toLowerCase(Locale.ROOT);

        // An exact entry in the special table replaces the whole formula below. A return of 0
        // means the path has no entry.
        long directSpecialPrice = getDirectSpecialPrice(path);

        if (directSpecialPrice > 0) {
            return directSpecialPrice;
        }

        // Each lookup reads the same path on its own, and the results are multiplied. For example,
        // "stone_pickaxe" gets material 300 from "stone". Its crafting factor is 3.2 × 3.2 =
        // 10.24, because the path contains both "pickaxe" and "axe". The other factors are 1.0,
        // which gives 3072. Likewise, "oak_stairs" matches no material rule, so it takes the
        // fallback 500; times 1.5 for "stairs", that gives 750.
        long materialValue = getMaterialValue(path);
        double craftingFactor = getCraftingFactor(path);
        double rarityFactor = getRarityFactor(path);
        double utilityFactor = getUtilityFactor(path);
        double combatFactor = getCombatFactor(path);

        long calculated = Math.round(
                materialValue
                        * craftingFactor
                        * rarityFactor
                        * utilityFactor
                        * combatFactor
        );

        // The floor of 50 lifts cheap combinations. For example, a computed 28 becomes 50.
        return Math.max(50, calculated);
    }

    /**
     * Uses exact equality, not substring tests, so only these precise paths take a fixed price.
     * For them, the material table and all four factors are never consulted.
     */
    private static long getDirectSpecialPrice(String path) {
        if (path.equals("mace")) {
            return 250_000;
        }

        if (path.equals("trident")) {
            return 180_000;
        }

        if (path.equals("elytra")) {
            return 600_000;
        }

        if (path.equals("totem_of_undying")) {
            return 180_000;
        }

        if (path.equals("nether_star")) {
            return 400_000;
        }

        if (path.equals("heart_of_the_sea")) {
            return 120_000;
        }

        if (path.equals("dragon_head")) {
            return 300_000;
        }

        if (path.equals("echo_shard")) {
            return 40_000;
        }

        if (path.equals("disc_fragment_5")) {
            return 35_000;
        }

        if (path.equals("netherite_sword")) {
            return 220_000;
        }

        if (path.equals("netherite_pickaxe")) {
            return 240_000;
        }

        if (path.equals("netherite_axe")) {
            return 230_000;
        }

        if (path.equals("netherite_shovel")) {
            return 190_000;
        }

        if (path.equals("netherite_hoe")) {
            return 190_000;
        }

        if (path.equals("netherite_helmet")) {
            return 260_000;
        }

        if (path.equals("netherite_chestplate")) {
            return 340_000;
        }

        if (path.equals("netherite_leggings")) {
            return 310_000;
        }

        if (path.equals("netherite_boots")) {
            return 240_000;
        }

        if (path.equals("diamond_sword")) {
            return 80_000;
        }

        if (path.equals("diamond_pickaxe")) {
            return 90_000;
        }

        if (path.equals("diamond_axe")) {
            return 85_000;
        }

        if (path.equals("diamond_shovel")) {
            return 55_000;
        }

        if (path.equals("diamond_hoe")) {
            return 60_000;
        }

        if (path.equals("diamond_helmet")) {
            return 130_000;
        }

        if (path.equals("diamond_chestplate")) {
            return 200_000;
        }

        if (path.equals("diamond_leggings")) {
            return 175_000;
        }

        if (path.equals("diamond_boots")) {
            return 110_000;
        }

        if (path.equals("iron_sword")) {
            return 20_000;
        }

        if (path.equals("iron_pickaxe")) {
            return 24_000;
        }

        if (path.equals("iron_axe")) {
            return 24_000;
        }

        if (path.equals("iron_shovel")) {
            return 10_000;
        }

        if (path.equals("iron_hoe")) {
            return 16_000;
        }

        if (path.equals("iron_helmet")) {
            return 40_000;
        }

        if (path.equals("iron_chestplate")) {
            return 64_000;
        }

        if (path.equals("iron_leggings")) {
            return 56_000;
        }

        if (path.equals("iron_boots")) {
            return 32_000;
        }

        if (path.equals("bow")) {
            return 12_000;
        }

        if (path.equals("crossbow")) {
            return 18_000;
        }

        if (path.equals("shield")) {
            return 16_000;
        }

        if (path.equals("end_crystal")) {
            return 60_000;
        }

        if (path.equals("golden_apple")) {
            return 45_000;
        }

        if (path.equals("enchanted_golden_apple")) {
            return 500_000;
        }

        return 0;
    }

    /**
     * The first matching substring wins, so order matters. More specific keys come before general
     * ones: "diamond_block" before "diamond", "crying_obsidian" before "obsidian", "cobblestone"
     * before "stone" and "red_sand" before "sand". A path such as "redstone_block" stops at the
     * redstone rule before the stone rules are reached.
     */
    private static long getMaterialValue(String path) {
        if (path.contains("netherite_block")) {
            return 810_000;
        }

        if (path.contains("netherite_ingot")) {
            return 90_000;
        }

        if (path.contains("netherite_scrap")) {
            return 22_500;
        }

        if (path.contains("ancient_debris")) {
            return 25_000;
        }

        if (path.contains("diamond_block")) {
            return 450_000;
        }

        if (path.contains("diamond")) {
            return 50_000;
        }

        if (path.contains("emerald_block")) {
            return 360_000;
        }

        if (path.contains("emerald")) {
            return 40_000;
        }

        if (path.contains("gold_block")) {
            return 135_000;
        }

        if (path.contains("gold_ingot")) {
            return 15_000;
        }

        if (path.contains("raw_gold")) {
            return 12_000;
        }

        if (path.contains("gold_nugget")) {
            return 1_700;
        }

        if (path.contains("gold_ore")) {
            return 18_000;
        }

        if (path.contains("iron_block")) {
            return 72_000;
        }

        if (path.contains("iron_ingot")) {
            return 8_000;
        }

        if (path.contains("raw_iron")) {
            return 6_500;
        }

        if (path.contains("iron_nugget")) {
            return 900;
        }

        if (path.contains("iron_ore")) {
            return 9_000;
        }

        if (path.contains("copper_block")) {
            return 36_000;
        }

        if (path.contains("copper_ingot")) {
            return 4_000;
        }

        if (path.contains("raw_copper")) {
            return 3_200;
        }

        if (path.contains("copper_ore")) {
            return 4_500;
        }

        if (path.contains("coal_block")) {
            return 18_000;
        }

        // Any path containing "coal" that was not caught by "coal_block" above gets this value.
        if (path.contains("coal") || path.contains("charcoal")) {
            return 2_000;
        }

        if (path.contains("lapis_block")) {
            return 27_000;
        }

        if (path.contains("lapis")) {
            return 3_000;
        }

        if (path.contains("redstone_block")) {
            return 18_000;
        }

        if (path.contains("redstone")) {
            return 2_000;
        }

        if (path.contains("quartz_block")) {
            return 7_200;
        }

        if (path.contains("quartz")) {
            return 1_800;
        }

        if (path.contains("amethyst")) {
            return 2_500;
        }

        if (path.contains("echo_shard")) {
            return 30_000;
        }

        if (path.contains("disc_fragment")) {
            return 20_000;
        }

        if (path.contains("heart_of_the_sea")) {
            return 75_000;
        }

        if (path.contains("totem_of_undying")) {
            return 120_000;
        }

        if (path.contains("elytra")) {
            return 500_000;
        }

        if (path.contains("dragon_head")) {
            return 250_000;
        }

        if (path.contains("nether_star")) {
            return 300_000;
        }

        // The stone-family rules come after the ore and metal rules. For example,
        // "deepslate_diamond_ore" is priced by "diamond" at 50,000 and never reaches "deepslate".
        if (path.contains("blackstone")) {
            return 800;
        }

        if (path.contains("basalt")) {
            return 700;
        }

        if (path.contains("end_stone")) {
            return 1_200;
        }

        if (path.contains("purpur")) {
            return 1_500;
        }

        if (path.contains("crying_obsidian")) {
            return 8_000;
        }

        if (path.contains("obsidian")) {
            return 5_000;
        }

        if (path.contains("deepslate")) {
            return 500;
        }

        if (path.contains("tuff")) {
            return 450;
        }

        if (path.contains("calcite")) {
            return 700;
        }

        if (path.contains("dripstone")) {
            return 500;
        }

        if (path.contains("cobblestone")) {
            return 200;
        }

        // Broad fallback for any remaining path containing "stone", such as stone bricks or stone
        // slabs. Only the more specific stone rules above come before it.
        if (path.contains("stone")) {
            return 300;
        }

        if (path.contains("granite") || path.contains("diorite") || path.contains("andesite")) {
            return 300;
        }

        if (path.contains("brick")) {
            return 900;
        }

        if (path.contains("terracotta")) {
            return 700;
        }

        if (path.contains("concrete")) {
            return 600;
        }

        if (path.contains("glass")) {
            return 500;
        }

        // "log", "wood", "stem" and "hyphae" all share one value and are tested before "planks". A
        // path containing both a wood word and "planks" therefore gets 500, not 150.
        if (path.contains("log") || path.contains("wood") || path.contains("stem") || path.contains("hyphae")) {
            return 500;
        }

        if (path.contains("planks")) {
            return 150;
        }

        if (path.contains("wool")) {
            return 450;
        }

        if (path.contains("leather")) {
            return 1_200;
        }

        if (path.contains("string")) {
            return 600;
        }

        if (path.contains("feather")) {
            return 500;
        }

        if (path.contains("gunpowder")) {
            return 1_500;
        }

        if (path.contains("slime")) {
            return 2_500;
        }

        if (path.contains("blaze")) {
            return 3_500;
        }

        if (path.contains("ender_pearl")) {
            return 4_000;
        }

        if (path.contains("ghast_tear")) {
            return 8_000;
        }

        if (path.contains("phantom_membrane")) {
            return 6_000;
        }

        if (path.contains("breeze_rod")) {
            return 10_000;
        }

        if (path.contains("heavy_core")) {
            return 160_000;
        }

        if (path.contains("wheat") || path.contains("carrot") || path.contains("potato") || path.contains("beetroot")) {
            return 350;
        }

        if (path.contains("pumpkin") || path.contains("melon")) {
            return 600;
        }

        if (path.contains("apple")) {
            return 800;
        }

        if (path.contains("bread")) {
            return 1_200;
        }

        if (path.contains("cooked")) {
            return 1_500;
        }

        if (path.contains("beef") || path.contains("porkchop") || path.contains("chicken") || path.contains("mutton") || path.contains("rabbit")) {
            return 900;
        }

        if (path.contains("cod") || path.contains("salmon") || path.contains("tropical_fish") || path.contains("pufferfish")) {
            return 700;
        }

        if (path.contains("seed")) {
            return 120;
        }

        if (path.contains("dirt")) {
            return 80;
        }

        if (path.contains("red_sand")) {
            return 180;
        }

        if (path.contains("sand")) {
            return 120;
        }

        if (path.contains("gravel")) {
            return 120;
        }

        if (path.contains("clay")) {
            return 250;
        }

        if (path.contains("mud")) {
            return 180;
        }

        // Fallback for any path that matches no rule above.
        return 500;
    }

    /**
     * Unlike the other lookups, every matching test applies, and the factors multiply. Overlapping
     * words compound: "fence_gate" gets 1.25 × 1.6 = 2.0, "trapdoor" gets 1.5 × 1.35 = 2.025, and
     * "pickaxe" gets 3.2 × 3.2.
     */
    private static double getCraftingFactor(String path) {
        double factor = 1.0;

        if (path.contains("polished")) {
            factor *= 1.25;
        }

        if (path.contains("cut")) {
            factor *= 1.15;
        }

        if (path.contains("smooth")) {
            factor *= 1.2;
        }

        if (path.contains("chiseled")) {
            factor *= 1.35;
        }

        if (path.contains("cracked")) {
            factor *= 1.2;
        }

        if (path.contains("mossy")) {
            factor *= 1.3;
        }

        // Matches only the plural "bricks". A path containing just "brick" gets the material value
        // 900 from getMaterialValue but no crafting boost here.
        if (path.contains("bricks")) {
            factor *= 1.35;
        }

        if (path.contains("tiles")) {
            factor *= 1.35;
        }

        if (path.contains("stairs")) {
            factor *= 1.5;
        }

        // Factors below 1.0, here and for buttons and pressure plates, lower the price. The floor
        // of 50 in getBaseBuyPrice still applies after all factors.
        if (path.contains("slab")) {
            factor *= 0.75;
        }

        if (path.contains("wall")) {
            factor *= 1.1;
        }

        if (path.contains("fence")) {
            factor *= 1.25;
        }

        if (path.contains("fence_gate")) {
            factor *= 1.6;
        }

        if (path.contains("door")) {
            factor *= 1.5;
        }

        if (path.contains("trapdoor")) {
            factor *= 1.35;
        }

        if (path.contains("button")) {
            factor *= 0.35;
        }

        if (path.contains("pressure_plate")) {
            factor *= 0.75;
        }

        if (path.contains("pickaxe")) {
            factor *= 3.2;
        }

        if (path.contains("axe")) {
            factor *= 3.2;
        }

        if (path.contains("shovel")) {
            factor *= 1.4;
        }

        if (path.contains("hoe")) {
            factor *= 2.2;
        }

        if (path.contains("sword")) {
            factor *= 2.8;
        }

        if (path.contains("mace")) {
            factor *= 6.0;
        }

        if (path.contains("trident")) {
            factor *= 5.0;
        }

        if (path.contains("helmet")) {
            factor *= 5.0;
        }

        if (path.contains("chestplate")) {
            factor *= 8.0;
        }

        if (path.contains("leggings")) {
            factor *= 7.0;
        }

        if (path.contains("boots")) {
            factor *= 4.0;
        }

        return factor;
    }

    /**
     * Returns the first matching factor only, so the order of tests decides overlaps. For example,
     * any path containing "netherite" gets 2.4 even if it also contains another listed word.
     */
    private static double getRarityFactor(String path) {
        if (path.contains("heavy_core")) {
            return 3.2;
        }

        if (path.contains("breeze_rod")) {
            return 2.0;
        }

        if (path.contains("netherite") || path.contains("ancient_debris")) {
            return 2.4;
        }

        if (path.contains("elytra") || path.contains("dragon") || path.contains("nether_star")) {
            return 3.0;
        }

        if (path.contains("totem") || path.contains("heart_of_the_sea")) {
            return 2.5;
        }

        if (path.contains("echo_shard") || path.contains("disc_fragment")) {
            return 2.25;
        }

        if (path.contains("mace")) {
            return 3.0;
        }

        if (path.contains("trident")) {
            return 2.5;
        }

        if (path.contains("diamond")) {
            return 1.8;
        }

        if (path.contains("emerald")) {
            return 1.7;
        }

        // Matches any path containing "gold", which includes every "golden_" item that is not
        // priced directly.
        if (path.contains("gold")) {
            return 1.35;
        }

        if (path.contains("amethyst")) {
            return 1.25;
        }

        if (path.contains("obsidian")) {
            return 1.5;
        }

        if (path.contains("end_stone") || path.contains("purpur")) {
            return 1.6;
        }

        if (path.contains("blackstone") || path.contains("basalt")) {
            return 1.35;
        }

        if (path.contains("quartz")) {
            return 1.3;
        }

        if (path.contains("deepslate")) {
            return 1.15;
        }

        return 1.0;
    }

    /**
     * First match wins. Items without any listed word keep the neutral 1.0.
     */
    private static double getUtilityFactor(String path) {
        if (path.contains("shulker_box")) {
            return 4.0;
        }

        if (path.contains("beacon")) {
            return 5.0;
        }

        if (path.contains("anvil")) {
            return 2.0;
        }

        if (path.contains("enchanting_table")) {
            return 3.0;
        }

        if (path.contains("ender_chest")) {
            return 3.0;
        }

        if (path.contains("brewing_stand")) {
            return 1.8;
        }

        if (path.contains("hopper")) {
            return 1.8;
        }

        if (path.contains("piston")) {
            return 1.5;
        }

        if (path.contains("rail")) {
            return 1.3;
        }

        if (path.contains("minecart")) {
            return 1.4;
        }

        if (path.contains("boat")) {
            return 1.2;
        }

        if (path.contains("mace")) {
            return 4.0;
        }

        if (path.contains("trident")) {
            return 3.5;
        }

        if (path.contains("elytra")) {
            return 5.0;
        }

        if (path.contains("totem")) {
            return 4.0;
        }

        return 1.0;
    }

    /**
     * First match wins. The sword and axe tiers are tested before the armor tiers, and a neutral
     * 1.0 leaves the price unchanged.
     */
    private static double getCombatFactor(String path) {
        if (path.contains("mace")) {
            return 5.0;
        }

        if (path.contains("trident")) {
            return 4.0;
        }

        if (path.contains("netherite_sword") || path.contains("netherite_axe")) {
            return 3.0;
        }

        if (path.contains("diamond_sword") || path.contains("diamond_axe")) {
            return 2.4;
        }

        if (path.contains("iron_sword") || path.contains("iron_axe")) {
            return 1.8;
        }

        // Any path containing "bow" gets 1.8, and this covers "crossbow" too.
        if (path.contains("bow") || path.contains("crossbow")) {
            return 1.8;
        }

        if (path.contains("shield")) {
            return 1.5;
        }

        if (path.contains("netherite_helmet") || path.contains("netherite_chestplate") || path.contains("netherite_leggings") || path.contains("netherite_boots")) {
            return 2.8;
        }

        if (path.contains("diamond_helmet") || path.contains("diamond_chestplate") || path.contains("diamond_leggings") || path.contains("diamond_boots")) {
            return 2.2;
        }

        if (path.contains("iron_helmet") || path.contains("iron_chestplate") || path.contains("iron_leggings") || path.contains("iron_boots")) {
            return 1.5;
        }

        return 1.0;
    }
}
