/*
 * Shows a 9x3 chest-style menu where a player picks how many of one item to buy from the market:
 * one, 64, or the most that stock and free inventory space allow. rebuild fills the top 27 slots
 * with filler panes, navigation buttons and buy buttons whose names show the possible amount and
 * cost. The possible amount is the requested amount limited by stock from MarketSavedData and free
 * space from MarketManager. clicked handles button clicks on the server, runs purchases through
 * MarketManager.buyFromMarket, and then calls rebuild so the buttons show the new stock and space.
 * The back button reopens MarketBuyMenu at the page and category that were passed in.
 */
package de.garritix.cityguard.market.ui;

import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.market.MarketCategory;
import de.garritix.cityguard.market.MarketManager;
import de.garritix.cityguard.market.MarketPriceRegistry;
import de.garritix.cityguard.market.MarketSavedData;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MarketBuyAmountMenu extends AbstractContainerMenu {
    private static final int CONTAINER_ROWS = 3;
    private static final int CONTAINER_COLUMNS = 9;
    private static final int CONTAINER_SIZE = CONTAINER_ROWS * CONTAINER_COLUMNS;

    /**
     * Container slot indices run column plus row times 9. BACK_SLOT is the first and CLOSE_SLOT
     * the last slot of the bottom row, and the three buy buttons sit in the middle row at columns
     * 2, 4 and 6.
     */
    private static final int BACK_SLOT = 18;
    private static final int BUY_ONE_SLOT = 11;
    private static final int BUY_STACK_SLOT = 13;
    private static final int BUY_MAX_SLOT = 15;
    private static final int CLOSE_SLOT = 26;

    private final SimpleContainer container;
    private final Inventory playerInventory;
    private final Item item;
    private final int returnPage;
    private final MarketCategory returnCategory;

    public MarketBuyAmountMenu(int containerId, Inventory playerInventory, Item item, int returnPage) {
        this(containerId, playerInventory, item, returnPage, null);
    }

    public MarketBuyAmountMenu(int containerId, Inventory playerInventory, Item item, int returnPage, MarketCategory returnCategory) {
        super(MenuType.GENERIC_9x3, containerId);

        this.playerInventory = playerInventory;
        this.item = item;
        // A negative return page is stored as page 0.
        this.returnPage = Math.max(0, returnPage);
        this.returnCategory = returnCategory;
        this.container = new SimpleContainer(CONTAINER_SIZE);

        // Container slots are added before the player slots, so menu slot ids 0 to 26 are the
        // market buttons, 27 to 53 the main inventory and 54 to 62 the hotbar. clicked relies on
        // this order.
        addContainerSlots();
        addPlayerInventorySlots(playerInventory);
        rebuild();
    }

    public static void open(ServerPlayer player, Item item, int returnPage) {
        open(player, item, returnPage, null);
    }

    public static void open(ServerPlayer player, Item item, int returnPage, MarketCategory returnCategory) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) ->
                        new MarketBuyAmountMenu(containerId, inventory, item, returnPage, returnCategory),
                Component.literal("CityGuard Kauf")
        ));
    }

    private void addContainerSlots() {
        for (int row = 0; row < CONTAINER_ROWS; row++) {
            for (int column = 0; column < CONTAINER_COLUMNS; column++) {
                int slotIndex = column + row * CONTAINER_COLUMNS;
                int x = 8 + column * 18;
                int y = 18 + row * 18;

                // LockedSlot stops players from taking the button items or putting items into the
                // market grid.
                this.addSlot(new LockedSlot(this.container, slotIndex, x, y));
            }
        }
    }

    private void addPlayerInventorySlots(Inventory inventory) {
        int inventoryStartY = 86;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main inventory rows, and indices 0 to 8 are
                // the hotbar added below.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, inventoryStartY + row * 18));
            }
        }

        int hotbarY = 144;

        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, 8 + column * 18, hotbarY));
        }
    }

    private void rebuild() {
        this.container.clearContent();

        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            this.container.setItem(slot, createNamedItem(Items.GRAY_STAINED_GLASS_PANE, " "));
        }

        // On the client, or when there is no server or no real item, only the close button is
        // shown, because stock and price can only be read on the server.
        if (!(this.playerInventory.player instanceof ServerPlayer serverPlayer) ||
                serverPlayer.getServer() == null ||
                item == null ||
                item == Items.AIR) {
            this.container.setItem(CLOSE_SLOT, createNamedItem(Items.RED_CONCRETE, "§cSchließen"));
            return;
        }

        long stock = getStock(serverPlayer);
        // Free space is counted for this specific item, so it can limit purchases below the stock.
        int freeSpace = MarketManager.getFreeInventorySpaceFor(serverPlayer, item);
        long buyPrice = MarketPriceRegistry.getBuyPrice(serverPlayer.getServer(), item);

        this.container.setItem(BACK_SLOT, createNamedItem(Items.ARROW, "§eZurück"));
        this.container.setItem(CLOSE_SLOT, createNamedItem(Items.RED_CONCRETE, "§cSchließen"));

        this.container.setItem(BUY_ONE_SLOT, createBuyButton(
                1,
                stock,
                freeSpace,
                buyPrice,
                "§a1 kaufen"
        ));

        this.container.setItem(BUY_STACK_SLOT, createBuyButton(
                64,
                stock,
                freeSpace,
                buyPrice,
                "§a64 kaufen"
        ));

        // The Max button uses the full amount that stock and free space allow as its requested
        // amount, so it is never capped at 64.
        int maxAmount = getMaxBuyAmount(stock, freeSpace);
        this.container.setItem(BUY_MAX_SLOT, createBuyButton(
                maxAmount,
                stock,
                freeSpace,
                buyPrice,
                "§aMax kaufen"
        ));
    }

    private ItemStack createBuyButton(int requestedAmount, long stock, int freeSpace, long buyPrice, String baseName) {
        // Stock is capped at Integer.MAX_VALUE before the int comparison. For example, a request
        // of 64 with stock 40 and free space 100 gives 40, and at a price of 150 the cost shown is
        // 6000.
        int possibleAmount = Math.max(
                0,
                Math.min(
                        requestedAmount,
                        Math.min((int) Math.min(stock, Integer.MAX_VALUE), freeSpace)
                )
        );

        // Saturates at Long.MAX_VALUE instead of overflowing for very large totals.
        long totalCost = safeMultiply(buyPrice, possibleAmount);

        ItemStack stack = new ItemStack(item);

        String name;

        // A button that cannot buy anything keeps the item icon, but its name is rewritten to the
        // failure text with the base name's color code removed.
        if (possibleAmount <= 0) {
            name = "§c" + baseName.replace("§a", "") + " nicht möglich";
        } else {
            name = baseName +
                    " §7| Menge: §e" + possibleAmount +
                    " §7| Kosten: §a" + MoneyFormatter.format(totalCost);
        }

        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    private ItemStack createNamedItem(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    private long getStock(ServerPlayer player) {
        // Any missing piece gives 0 stock, which makes every buy button show as not possible.
        if (player == null || player.getServer() == null || item == null || item == Items.AIR) {
            return 0L;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);

        return MarketSavedData.get(player.getServer()).getStock(itemId);
    }

    private int getMaxBuyAmount(long stock, int freeSpace) {
        return Math.max(0, Math.min((int) Math.min(stock, Integer.MAX_VALUE), freeSpace));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Clicks that are not from a server player are ignored, so purchases only happen on the
        // server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Ids outside the menu's slots, such as clicks outside the window, go to the default
        // handling.
        if (slotId < 0 || slotId >= this.slots.size()) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        if (slotId == BACK_SLOT) {
            MarketBuyMenu.open(serverPlayer, returnPage, returnCategory);
            return;
        }

        if (slotId == CLOSE_SLOT) {
            serverPlayer.closeContainer();
            return;
        }

        if (slotId == BUY_ONE_SLOT) {
            buy(serverPlayer, 1);
            return;
        }

        if (slotId == BUY_STACK_SLOT) {
            buy(serverPlayer, 64);
            return;
        }

        if (slotId == BUY_MAX_SLOT) {
            // The maximum is worked out again at click time from current stock and space, not
            // taken from when the button was drawn, because other trades may have changed them
            // since.
            long stock = getStock(serverPlayer);
            int freeSpace = MarketManager.getFreeInventorySpaceFor(serverPlayer, item);
            int maxAmount = getMaxBuyAmount(stock, freeSpace);
            buy(serverPlayer, maxAmount);
            return;
        }

        // The other container slots are filler panes and do nothing, while player inventory slots
        // fall through to normal item handling.
        if (slotId >= 0 && slotId < CONTAINER_SIZE) {
            return;
        }

        super.clicked(slotId, button, clickType, player);
    }

    private void buy(ServerPlayer player, int requestedAmount) {
        // A zero amount, for example Max with no stock or no free space, shows an error and
        // refreshes instead of calling the market.
        if (requestedAmount <= 0) {
            player.displayClientMessage(Component.literal("§cDiese Menge ist nicht möglich."), true);
            rebuild();
            return;
        }

        // MarketManager.buyFromMarket decides success and the final amount and cost, and the
        // message below reports what it returns, not the requested amount.
        MarketManager.BuyResult result = MarketManager.buyFromMarket(player, item, requestedAmount);

        if (!result.success()) {
            player.displayClientMessage(Component.literal("§c" + result.message()), true);
            rebuild();
            return;
        }

        player.displayClientMessage(Component.literal(
                "§aGekauft: §e" + result.amount() + "x §f" + MarketManager.getDisplayName(item) +
                        " §7für §a" + MoneyFormatter.format(result.totalCostCents())
        ), true);

        // Refreshing after a successful purchase updates the amounts and costs, because stock and
        // free space have changed.
        rebuild();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    private static long safeMultiply(long value, int amount) {
        if (value <= 0L || amount <= 0) {
            return 0L;
        }

        // Checks the division before multiplying, so a product above Long.MAX_VALUE is returned as
        // Long.MAX_VALUE.
        if (Long.MAX_VALUE / value < amount) {
            return Long.MAX_VALUE;
        }

        return value * amount;
    }

    /**
     * Container slot that refuses both placing and picking up, so the button items can only be
     * clicked.
     */
    private static final class LockedSlot extends Slot {
        private LockedSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
