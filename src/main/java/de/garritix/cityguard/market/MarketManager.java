/*
 * Handles server-side buying and selling of plain items against a shared market stock, with
 * payment through EconomyManager. A sale checks isSellable, prices the stack with
 * MarketPriceRegistry, pays the player and then adds the items to the stock in MarketSavedData. A
 * purchase clamps the requested amount to the stock and free inventory space, removes stock,
 * withdraws money and inserts the items, and undoes those steps if the insert is incomplete.
 * getBuyPreview mirrors the purchase checks without changing stock, money or inventory. Totals go
 * through safeMultiply, and each operation returns a success or failure record carrying a
 * player-facing message.
 */
package de.garritix.cityguard.market;

import de.garritix.cityguard.cmarket.CMarketManager;
import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Static-only utility; the private constructor prevents instances.
 */
public final class MarketManager {
    private MarketManager() {}

    /**
     * The item is accepted only if every check passes: a non-empty, non-air, survival-tradable
     * stack that is undamaged, unenchanted, unnamed and has no component differing from a fresh
     * stack of the same item.
     */
    public static boolean isSellable(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        if (stack.getItem() == Items.AIR) {
            return false;
        }

        if (!MarketPriceRegistry.isSurvivalTradableItem(stack.getItem())) {
            return false;
        }

        if (stack.isDamaged()) {
            return false;
        }

        if (stack.isEnchanted()) {
            return false;
        }

        if (stack.has(DataComponents.CUSTOM_NAME)) {
            return false;
        }

        if (hasNonDefaultComponents(stack)) {
            return false;
        }

        return true;
    }

    /**
     * The fresh stack keeps the original count, but isSameItemSameComponents compares only the
     * item and its components, so count never makes this return true.
     */
    private static boolean hasNonDefaultComponents(ItemStack stack) {
        /*
         * Dieser Vergleich nutzt ItemStack#isSameItemSameComponents(...).
         *
         * Ablauf:
         * - Wir bauen einen normalen, unveränderten Stack desselben Items.
         * - Wenn der echte Stack vom sauberen Stack abweicht, hat er irgendeine
         *   Extra-Information.
         */
        ItemStack cleanStack = new ItemStack(stack.getItem(), stack.getCount());
        return !ItemStack.isSameItemSameComponents(stack, cleanStack);
    }

    /**
     * The passed stack is only read here and its count is not changed by this method; the whole
     * stack count is sold at once.
     */
    public static SellResult sellToMarket(ServerPlayer player, ItemStack stack) {
        if (player == null || player.getServer() == null) {
            return SellResult.failure("Ungültiger Verkauf.");
        }

        if (stack == null || stack.isEmpty()) {
            return SellResult.failure("Ungültiger Verkauf.");
        }

        if (!isSellable(stack)) {
            return SellResult.failure("Dieses Item kann nicht verkauft werden.");
        }

        MinecraftServer server = player.getServer();
        Item item = stack.getItem();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        int amount = stack.getCount();

        long sellPrice = MarketPriceRegistry.getSellPrice(server, item);
        // For example, a sell price of 5 and a stack of 32 gives 160. A sell price of zero or less
        // yields 0 here and ends in the failure below.
        long total = safeMultiply(sellPrice, amount);

        if (total <= 0L) {
            return SellResult.failure("Für dieses Item konnte kein Verkaufspreis berechnet werden.");
        }

        // Payment happens before the market data is touched, so a failed deposit returns early
        // with stock and statistics unchanged.
        boolean paid = EconomyManager.deposit(server, player.getUUID(), total);
        if (!paid) {
            return SellResult.failure("Die Auszahlung konnte nicht durchgeführt werden.");
        }

        MarketSavedData marketData = MarketSavedData.get(server);
        // The hourly update is triggered before the stock changes, but the price above was already
        // read before this call.
        marketData.ensureHourlyPriceUpdate(server);
        marketData.addStock(itemId, amount);
        marketData.recordSoldToMarket(itemId, amount);

        return SellResult.success(amount, total);
    }

    /**
     * The amount actually bought can be smaller than requestedAmount because it is limited by
     * stock and free inventory space; the returned BuyResult carries the amount really delivered.
     */
    public static BuyResult buyFromMarket(ServerPlayer player, Item item, int requestedAmount) {
        if (player == null || player.getServer() == null) {
            return BuyResult.failure("Ungültiger Kauf.");
        }

        if (item == null || item == Items.AIR || requestedAmount <= 0) {
            return BuyResult.failure("Ungültiger Kauf.");
        }

        /*
         * Zusätzlicher Schutz:
         * Nicht handelbare Items werden hier blockiert.
         */
        if (!MarketPriceRegistry.isSurvivalTradableItem(item)) {
            return BuyResult.failure("Dieses Item ist nicht handelbar.");
        }

        MinecraftServer server = player.getServer();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        MarketSavedData marketData = MarketSavedData.get(server);
        marketData.ensureHourlyPriceUpdate(server);

        long stock = marketData.getStock(itemId);
        if (stock <= 0L) {
            return BuyResult.failure("Dieses Item ist aktuell nicht im Markt verfügbar.");
        }

        // Stock is a long, so it is capped at Integer.MAX_VALUE before the cast. For example,
        // requesting 100 with stock 40 gives 40.
        int amount = (int) Math.min(requestedAmount, Math.min(stock, Integer.MAX_VALUE));
        int freeSpace = getFreeInventorySpaceFor(player, item);

        if (freeSpace <= 0) {
            return BuyResult.failure("Dein Inventar hat keinen freien Platz für dieses Item.");
        }

        // A further clamp to free space: with 40 from stock but only 30 free, 30 are bought.
        amount = Math.min(amount, freeSpace);

        if (amount <= 0) {
            return BuyResult.failure("Du kannst diese Menge nicht tragen.");
        }

        // Cost is computed for the clamped amount, not the requested one.
        long totalCost = getTotalBuyPrice(server, item, amount);

        if (!EconomyManager.hasEnough(server, player.getUUID(), totalCost)) {
            return BuyResult.failure("Du hast nicht genug Geld. Benötigt: " + MoneyFormatter.format(totalCost) + ".");
        }

        /*
         * Reihenfolge:
         * 1. Bestand prüfen/entfernen
         * 2. Geld abziehen
         * 3. Item ins Inventar geben
         *
         * Falls das Geben fehlschlägt, wird Bestand und Geld zurückgebaut.
         */
        if (!marketData.removeStock(itemId, amount)) {
            return BuyResult.failure("Der Marktbestand hat sich geändert.");
        }

        // Stock was already removed above, so a failed withdrawal must put it back before
        // returning.
        boolean paid = EconomyManager.withdraw(server, player.getUUID(), totalCost);
        if (!paid) {
            marketData.addStock(itemId, amount);
            return BuyResult.failure("Zahlung fehlgeschlagen.");
        }

        ItemStack boughtStack = new ItemStack(item, amount);
        boolean inserted = player.getInventory().add(boughtStack);

        // Inventory#add shrinks boughtStack by whatever it placed, so a leftover count means the
        // insert was incomplete; in that case the placed part is taken back, the full cost is
        // deposited back and the full amount returned to stock.
        if (!inserted || !boughtStack.isEmpty()) {
            CMarketManager.removeItems(player, item, amount - boughtStack.getCount());
            EconomyManager.deposit(server, player.getUUID(), totalCost);
            marketData.addStock(itemId, amount);
            return BuyResult.failure("Das Item konnte nicht vollständig in dein Inventar gelegt werden.");
        }

        // Only a fully completed purchase is recorded in the market statistics.
        marketData.recordBoughtFromMarket(itemId, amount);
        return BuyResult.success(amount, totalCost);
    }

    /**
     * Performs no writes. It reads the stock without the hourly price update and clamps in a
     * single step to stock and free space, then checks the balance against the cost of that
     * clamped amount.
     */
    public static BuyPreview getBuyPreview(ServerPlayer player, Item item, int requestedAmount) {
        if (player == null || player.getServer() == null) {
            return BuyPreview.failure("Ungültiger Kauf.");
        }

        if (item == null || item == Items.AIR || requestedAmount <= 0) {
            return BuyPreview.failure("Ungültiger Kauf.");
        }

        if (!MarketPriceRegistry.isSurvivalTradableItem(item)) {
            return BuyPreview.failure("Nicht handelbar.");
        }

        MinecraftServer server = player.getServer();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        MarketSavedData marketData = MarketSavedData.get(server);

        long stock = marketData.getStock(itemId);
        if (stock <= 0L) {
            return BuyPreview.failure("Nicht auf Lager.");
        }

        int freeSpace = getFreeInventorySpaceFor(player, item);
        if (freeSpace <= 0) {
            return BuyPreview.failure("Kein Inventarplatz.");
        }

        int amount = (int) Math.min(requestedAmount, Math.min(stock, freeSpace));
        if (amount <= 0) {
            return BuyPreview.failure("Menge nicht möglich.");
        }

        long totalCost = getTotalBuyPrice(server, item, amount);
        if (!EconomyManager.hasEnough(server, player.getUUID(), totalCost)) {
            return BuyPreview.failure("Nicht genug Geld.");
        }

        return BuyPreview.success(amount, totalCost);
    }

    /**
     * Returns 0 for a null server, a null or air item, or a non-positive amount. Otherwise the
     * result is the unit buy price times amount, capped at Long.MAX_VALUE.
     */
    public static long getTotalBuyPrice(MinecraftServer server, Item item, int amount) {
        if (server == null || item == null || item == Items.AIR || amount <= 0) {
            return 0L;
        }

        long buyPrice = MarketPriceRegistry.getBuyPrice(server, item);
        return safeMultiply(buyPrice, amount);
    }

    /**
     * Sums the capacity across the main inventory list only. For example, two empty slots and one
     * plain stack of 50 of an item that stacks to 64 give 64 + 64 + 14 = 142.
     */
    public static int getFreeInventorySpaceFor(ServerPlayer player, Item item) {
        if (player == null || item == null || item == Items.AIR) {
            return 0;
        }

        /*
         * Minecraft-like Inventar:
         * - leere Slots können komplett vom Item gefüllt werden
         * - vorhandene Stacks zählen nur, wenn sie komponentengleich sind
         */
        int freeSpace = 0;

        ItemStack cleanStack = new ItemStack(item);
        // Empty slots are credited with the item's own max stack size, so an unstackable item
        // counts 1 per empty slot.
        int maxStackSize = cleanStack.getMaxStackSize();

        for (ItemStack stack : player.getInventory().items) {
            if (stack.isEmpty()) {
                freeSpace += maxStackSize;
                continue;
            }

            // Only stacks with exactly the default components of the item count, so named or
            // otherwise modified stacks of the same item add no room.
            if (ItemStack.isSameItemSameComponents(stack, cleanStack)) {
                freeSpace += Math.max(0, stack.getMaxStackSize() - stack.getCount());
            }
        }

        return freeSpace;
    }

    public static String getDisplayName(Item item) {
        if (item == null || item == Items.AIR) {
            return "Unbekannt";
        }

        // Uses the hover name of a fresh stack, so the result is the item's default display name
        // rather than any custom name.
        return new ItemStack(item).getHoverName().getString();
    }

    public static Item parseItem(String rawItemId) {
        if (rawItemId == null || rawItemId.isBlank()) {
            return Items.AIR;
        }

        String normalized = rawItemId.trim();
        // An id without a namespace is given the minecraft namespace, so "stone" becomes
        // "minecraft:stone".
        if (!normalized.contains(":")) {
            normalized = "minecraft:" + normalized;
        }

        try {
            ResourceLocation itemId = ResourceLocation.parse(normalized);
            Item item = BuiltInRegistries.ITEM.get(itemId);
            // A parse error or a null lookup result both map to AIR, which every caller above
            // treats as an invalid item.
            return item == null ? Items.AIR : item;
        } catch (Exception exception) {
            return Items.AIR;
        }
    }

    /**
     * Non-positive inputs give 0 rather than a negative or zero product. The check divides instead
     * of multiplying so it cannot overflow: with value 2^62 and amount 2, Long.MAX_VALUE / value
     * is 1, which is less than 2, so the result saturates at Long.MAX_VALUE.
     */
    public static long safeMultiply(long value, int amount) {
        if (value <= 0L || amount <= 0) {
            return 0L;
        }

        if (Long.MAX_VALUE / value < amount) {
            return Long.MAX_VALUE;
        }

        return value * amount;
    }

    /**
     * Outcome of sellToMarket. A failure always carries amount 0 and total 0, so callers should
     * read success before the numbers.
     */
    public record SellResult(boolean success, int amount, long totalCents, String message) {
        public static SellResult success(int amount, long totalCents) {
            return new SellResult(true, amount, totalCents, "Verkauf erfolgreich.");
        }

        public static SellResult failure(String message) {
            return new SellResult(false, 0, 0L, message);
        }
    }

    /**
     * Outcome of buyFromMarket; amount is the delivered count, which can be below the requested
     * one. A failure carries zero amount and cost.
     */
    public record BuyResult(boolean success, int amount, long totalCostCents, String message) {
        public static BuyResult success(int amount, long totalCostCents) {
            return new BuyResult(true, amount, totalCostCents, "Kauf erfolgreich.");
        }

        public static BuyResult failure(String message) {
            return new BuyResult(false, 0, 0L, message);
        }
    }

    /**
     * Outcome of getBuyPreview. possible is true when a purchase of amount would currently pass
     * the stock, space and balance checks.
     */
    public record BuyPreview(boolean possible, int amount, long totalCostCents, String message) {
        public static BuyPreview success(int amount, long totalCostCents) {
            return new BuyPreview(true, amount, totalCostCents, "Kauf möglich.");
        }

        public static BuyPreview failure(String message) {
            return new BuyPreview(false, 0, 0L, message);
        }
    }
}
