/*
 * Server-side buy logic for the CMarkt: it lists the allowed items, derives per-item and total
 * prices from the normal market's buy price, and runs purchases. getBuyPreview and buyFromCMarket
 * run the same checks in the same order: player and server, item and amount, unlock flag, allowed
 * item, inventory space, price, balance. The first check that fails decides the message. The
 * preview only reports. The purchase caps the amount, withdraws the money and inserts the items,
 * and undoes both if the insert is only partial. Prices are long cent amounts, as BuyResult's
 * totalCostCents shows.
 */
package de.garritix.cityguard.cmarket;

import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.market.MarketCategory;
import de.garritix.cityguard.market.MarketManager;
import de.garritix.cityguard.market.MarketPriceRegistry;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Buy logic of the CMarkt. Stock is unlimited, so the market's stock in MarketSavedData is never
 * read or changed, and nothing can be sold here. A purchase either takes the money and gives the
 * items, or changes nothing.
 */
public final class CMarketManager {
    private CMarketManager() {}

    /**
     * Sorted by registry id (see CMarketItemRegistry), so pages and clicks resolve the same way.
     */
    public static List<Item> getAvailableItems() {
        return CMarketItemRegistry.getSortedBuyableItems();
    }

    /**
     * Filters the full sorted list, so the order within a category stays the registry order.
     * MarketCategory.fromItem gives each item exactly one category, so the categories together
     * cover every offered item once.
     */
    public static List<Item> getAvailableItems(MarketCategory category) {
        return getAvailableItems().stream()
                .filter(item -> MarketCategory.fromItem(item) == category)
                .toList();
    }

    public static boolean isAllowedCMarketItem(Item item) {
        return CMarketItemRegistry.isAllowed(item);
    }

    public static long getBuyPrice(ServerPlayer player, Item item) {
        // A missing player counts as "not for sale", the same as any other 0 price.
        if (player == null) {
            return 0L;
        }

        return getCMarketBuyPrice(player.getServer(), item);
    }

    /**
     * CMarkt price per item, derived from the market's current buy price. 0 means not for sale.
     */
    public static long getCMarketBuyPrice(MinecraftServer server, Item item) {
        if (server == null || !isAllowedCMarketItem(item)) {
            return 0L;
        }

        // The CMarkt price is computed from the normal market's buy price at call time, so it
        // follows market price changes; the tests see a market price of 1,50 € become 3,00 €.
        return CMarketRules.getCMarketBuyPrice(MarketPriceRegistry.getBuyPrice(server, item));
    }

    /**
     * Invalid input or an item that is not for sale gives 0.
     */
    public static long getTotalBuyPrice(MinecraftServer server, Item item, int amount) {
        // For example, 64 items at 3,50 € each (350 cents) give 22400 cents, shown as 224,00 €.
        return MarketManager.safeMultiply(getCMarketBuyPrice(server, item), amount);
    }

    public static int getFreeInventorySpaceFor(ServerPlayer player, Item item) {
        return MarketManager.getFreeInventorySpaceFor(player, item);
    }

    /**
     * The stock is unlimited, so the most a player can buy is exactly the free inventory space.
     */
    public static int getMaxBuyAmount(ServerPlayer player, Item item) {
        return getFreeInventorySpaceFor(player, item);
    }

    /**
     * Checks the exact amount: unlike buyFromCMarket it does not lower the amount to the free space,
     * so a confirmed preview buys exactly the shown amount for the shown price.
     */
    public static BuyPreview getBuyPreview(ServerPlayer player, Item item, int amount) {
        if (player == null || player.getServer() == null) {
            return BuyPreview.failure("Ungültiger Kauf.");
        }

        if (item == null || item == Items.AIR || amount <= 0) {
            return BuyPreview.failure("Ungültiger Kauf.");
        }

        MinecraftServer server = player.getServer();

        // The unlock flag is stored per player UUID in CMarketSavedData, so it applies to the
        // player and not to a name or session.
        if (!CMarketSavedData.get(server).isUnlocked(player.getUUID())) {
            return BuyPreview.failure("CMarkt nicht freigeschaltet.");
        }

        if (!isAllowedCMarketItem(item)) {
            return BuyPreview.failure("Im CMarkt nicht verfügbar.");
        }

        int freeSpace = getFreeInventorySpaceFor(player, item);
        if (freeSpace <= 0) {
            return BuyPreview.failure("Kein Inventarplatz.");
        }

        // Unlike the purchase, the preview refuses here instead of capping, so a shown amount of
        // 64 with 10 free slots is reported as not possible.
        if (freeSpace < amount) {
            return BuyPreview.failure("Nicht genug Inventarplatz (frei: " + freeSpace + ").");
        }

        long totalCost = getTotalBuyPrice(server, item, amount);
        if (totalCost <= 0L) {
            return BuyPreview.failure("Kein Preis verfügbar.");
        }

        // Only the balance is checked and nothing is withdrawn; the balance can change before
        // confirmation, which is why buyFromCMarket repeats every check.
        if (!EconomyManager.hasEnough(server, player.getUUID(), totalCost)) {
            return BuyPreview.failure("Nicht genug Geld.");
        }

        return BuyPreview.success();
    }

    /**
     * Like MarketManager#buyFromMarket, the amount is lowered to the free inventory space (the
     * amount buttons show that capped amount), but no stock is checked or removed.
     */
    public static BuyResult buyFromCMarket(ServerPlayer player, Item item, int requestedAmount) {
        if (player == null || player.getServer() == null) {
            return BuyResult.failure("Ungültiger Kauf.");
        }

        if (item == null || item == Items.AIR || requestedAmount <= 0) {
            return BuyResult.failure("Ungültiger Kauf.");
        }

        MinecraftServer server = player.getServer();

        if (!CMarketSavedData.get(server).isUnlocked(player.getUUID())) {
            return BuyResult.failure("Du hast den CMarkt noch nicht freigeschaltet.");
        }

        if (!isAllowedCMarketItem(item)) {
            return BuyResult.failure("Dieses Item ist im CMarkt nicht verfügbar.");
        }

        int freeSpace = getFreeInventorySpaceFor(player, item);
        if (freeSpace <= 0) {
            return BuyResult.failure("Dein Inventar hat keinen freien Platz für dieses Item.");
        }

        // For example, requesting 64 with 10 free slots buys 10, and the price below is computed
        // for those 10.
        int amount = Math.min(requestedAmount, freeSpace);
        long totalCost = getTotalBuyPrice(server, item, amount);

        if (totalCost <= 0L) {
            return BuyResult.failure("Für dieses Item konnte kein Kaufpreis berechnet werden.");
        }

        // Checking the balance first gives a message that includes the needed amount; withdraw can
        // still fail and has its own message.
        if (!EconomyManager.hasEnough(server, player.getUUID(), totalCost)) {
            return BuyResult.failure("Du hast nicht genug Geld. Benötigt: " + MoneyFormatter.format(totalCost) + ".");
        }

        if (!EconomyManager.withdraw(server, player.getUUID(), totalCost)) {
            return BuyResult.failure("Zahlung fehlgeschlagen.");
        }

        // The amount never exceeds the free space counted above, yet the insert result is still
        // checked below.
        ItemStack boughtStack = new ItemStack(item, amount);
        boolean inserted = player.getInventory().add(boughtStack);

        // Inventory#add shrinks boughtStack by what it placed. If anything is left, the money is
        // refunded and the placed part taken back, so the purchase changes nothing.
        if (!inserted || !boughtStack.isEmpty()) {
            EconomyManager.deposit(server, player.getUUID(), totalCost);
            // amount minus the leftover count is what was actually placed: with 64 bought and 4
            // left over, 60 are taken back.
            removeItems(player, item, amount - boughtStack.getCount());
            return BuyResult.failure("Das Item konnte nicht vollständig in dein Inventar gelegt werden.");
        }

        return BuyResult.success(amount, totalCost);
    }

    /**
     * Removes up to count plain stacks of the item from the main inventory.
     */
    public static void removeItems(ServerPlayer player, Item item, int count) {
        // Comparing against a fresh stack means stacks with extra components, such as a custom
        // name, never match, so only plain copies like the bought ones are removed.
        ItemStack cleanStack = new ItemStack(item);

        // Only the main items list is scanned, not armor or offhand; the loop stops as soon as
        // count reaches 0.
        for (ItemStack stack : player.getInventory().items) {
            if (count <= 0) {
                return;
            }

            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, cleanStack)) {
                int taken = Math.min(count, stack.getCount());
                stack.setCount(stack.getCount() - taken);
                count -= taken;
            }
        }
    }

    public record BuyResult(boolean success, int amount, long totalCostCents, String message) {
        public static BuyResult success(int amount, long totalCostCents) {
            return new BuyResult(true, amount, totalCostCents, "Kauf erfolgreich.");
        }

        /**
         * A failure always carries amount 0 and cost 0, so callers can read those fields without
         * checking success first.
         */
        public static BuyResult failure(String message) {
            return new BuyResult(false, 0, 0L, message);
        }
    }

    public record BuyPreview(boolean possible, String message) {
        public static BuyPreview success() {
            return new BuyPreview(true, "Kauf möglich.");
        }

        public static BuyPreview failure(String message) {
            return new BuyPreview(false, message);
        }
    }
}
