/*
 * Shows a server-side 9x3 chest-style screen where a player buys one item type from the CMarket in
 * amounts of 1, 64 or the maximum CMarketManager allows. The top 27 slots are locked display slots
 * that rebuild fills with glass panes and named buttons, and the player's inventory and hotbar sit
 * below them. clicked sends button clicks either to buy or to navigation. Every buy attempt ends
 * with rebuild, so the amounts and costs on the buttons are recomputed. The back button reopens
 * CMarketBuyMenu at the stored page and category.
 */
package de.garritix.cityguard.cmarket;

import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.market.MarketCategory;
import de.garritix.cityguard.market.MarketManager;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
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

public class CMarketBuyAmountMenu extends AbstractContainerMenu {
    private static final int CONTAINER_ROWS = 3;
    private static final int CONTAINER_COLUMNS = 9;
    private static final int CONTAINER_SIZE = CONTAINER_ROWS * CONTAINER_COLUMNS;

    /**
     * Container indices run column + row * 9. So 18 is the bottom-left cell, 26 the bottom-right,
     * and 11, 13 and 15 sit in the middle row at columns 2, 4 and 6.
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

    public CMarketBuyAmountMenu(
            int containerId,
            Inventory playerInventory,
            Item item,
            int returnPage
    ) {
        this(containerId, playerInventory, item, returnPage, null);
    }

    public CMarketBuyAmountMenu(
            int containerId,
            Inventory playerInventory,
            Item item,
            int returnPage,
            MarketCategory returnCategory
    ) {
        super(MenuType.GENERIC_9x3, containerId);

        this.playerInventory = playerInventory;
        this.item = item;
        // A negative page is clamped to 0, so the back button never asks CMarketBuyMenu for a page
        // below the first.
        this.returnPage = Math.max(0, returnPage);
        this.returnCategory = returnCategory;
        this.container = new SimpleContainer(CONTAINER_SIZE);

        // Container slots are added first so that menu slot ids 0 to 26 equal container indices,
        // which lets clicked compare slotId with the button constants. The 36 player slots then
        // take ids 27 to 62.
        addContainerSlots();
        addPlayerInventorySlots(playerInventory);

        // rebuild runs last because it reads item and playerInventory, which must already be set.
        rebuild();
    }

    public static void open(ServerPlayer player, Item item, int returnPage) {
        open(player, item, returnPage, null);
    }

    public static void open(
            ServerPlayer player,
            Item item,
            int returnPage,
            MarketCategory returnCategory
    ) {
        // The factory ignores its player argument and uses the inventory it is given, so the
        // menu's player is that inventory's owner.
        player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, ignoredPlayer) -> new CMarketBuyAmountMenu(
                        containerId,
                        playerInventory,
                        item,
                        returnPage,
                        returnCategory
                ),
                Component.literal("CityGuard CMarkt Kauf")
        ));
    }

    private void addContainerSlots() {
        for (int row = 0; row < CONTAINER_ROWS; row++) {
            for (int column = 0; column < CONTAINER_COLUMNS; column++) {
                int slotIndex = column + row * CONTAINER_COLUMNS;
                int x = 8 + column * 18;
                int y = 18 + row * 18;

                addSlot(new LockedSlot(container, slotIndex, x, y));
            }
        }
    }

    private void addPlayerInventorySlots(Inventory inventory) {
        int inventoryStartY = 86;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(
                        inventory,
                        column + row * 9 + 9,
                        8 + column * 18,
                        inventoryStartY + row * 18
                ));
            }
        }

        int hotbarY = 144;

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(
                    inventory,
                    column,
                    8 + column * 18,
                    hotbarY
            ));
        }
    }

    private void rebuild() {
        // Every cell is reset to a blank-named pane first, so no button from an earlier build is
        // left behind when a branch below returns early.
        container.clearContent();

        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.setItem(slot, createNamedItem(Items.GRAY_STAINED_GLASS_PANE, " "));
        }

        // Without a server player, a server or a real item, prices cannot be looked up, so only
        // the close button is drawn.
        if (!(playerInventory.player instanceof ServerPlayer player)) {
            container.setItem(CLOSE_SLOT, createNamedItem(Items.RED_CONCRETE, "§cSchließen"));
            return;
        }

        if (player.getServer() == null || item == null || item == Items.AIR) {
            container.setItem(CLOSE_SLOT, createNamedItem(Items.RED_CONCRETE, "§cSchließen"));
            return;
        }

        long unitPrice = CMarketManager.getBuyPrice(player, item);
        int freeSpace = CMarketManager.getMaxBuyAmount(player, item);

        container.setItem(BACK_SLOT, createNamedItem(Items.ARROW, "§eZurück"));
        container.setItem(CLOSE_SLOT, createNamedItem(Items.RED_CONCRETE, "§cSchließen"));

        container.setItem(BUY_ONE_SLOT, createBuyButton(1, freeSpace, unitPrice, "§a1 kaufen"));
        container.setItem(BUY_STACK_SLOT, createBuyButton(64, freeSpace, unitPrice, "§a64 kaufen"));
        container.setItem(BUY_MAX_SLOT, createBuyButton(freeSpace, freeSpace, unitPrice, "§aMax kaufen"));
    }

    private ItemStack createBuyButton(
            int requestedAmount,
            int freeSpace,
            long unitPrice,
            String baseName
    ) {
        // The shown amount is the request capped by freeSpace and floored at 0. For example, the
        // 64 button with freeSpace 20 shows 20 and costs 20 times unitPrice.
        int possibleAmount = Math.max(0, Math.min(requestedAmount, freeSpace));
        long totalCost = safeMultiply(unitPrice, possibleAmount);

        ItemStack stack = new ItemStack(item);

        String name;

        if (possibleAmount <= 0) {
            // The green code is stripped before red is added, so '§a64 kaufen' becomes '§c64
            // kaufen nicht möglich'.
            name = "§c" + baseName.replace("§a", "") + " nicht möglich";
        } else {
            name = baseName
                    + " §7| Menge: §e"
                    + possibleAmount
                    + " §7| Kosten: §a"
                    + MoneyFormatter.format(totalCost);
        }

        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    private ItemStack createNamedItem(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true, so the vanilla validity check never closes this menu.
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only the server handles clicks. On the client nothing happens here, so no item movement
        // is predicted locally.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (slotId < 0 || slotId >= this.slots.size()) {
            // Ids out of range, such as -999, which is sent for clicks outside the window, get the
            // default handling.
            super.clicked(slotId, button, clickType, player);
            return;
        }

        if (slotId == BACK_SLOT) {
            CMarketBuyMenu.open(serverPlayer, returnPage, returnCategory);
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
            // Max recomputes the allowed amount at click time instead of using the number on the
            // button, which may be out of date.
            buy(serverPlayer, CMarketManager.getMaxBuyAmount(serverPlayer, item));
            return;
        }

        if (slotId >= 0 && slotId < CONTAINER_SIZE) {
            // Clicks on the remaining pane cells are swallowed, so only player inventory slots
            // reach the default handler.
            return;
        }

        super.clicked(slotId, button, clickType, player);
    }

    private void buy(ServerPlayer player, int requestedAmount) {
        // A zero or negative amount, such as Max when no space is free, is rejected before the
        // manager is called.
        if (requestedAmount <= 0) {
            player.displayClientMessage(
                    Component.literal("§cDiese Menge ist nicht möglich."),
                    true
            );
            rebuild();
            return;
        }

        CMarketManager.BuyResult result = CMarketManager.buyFromCMarket(
                player,
                item,
                requestedAmount
        );

        if (!result.success()) {
            // The true flag puts the manager's failure message on the action bar instead of in
            // chat.
            player.displayClientMessage(
                    Component.literal("§c" + result.message()),
                    true
            );

            rebuild();
            return;
        }

        player.displayClientMessage(
                Component.literal(
                        "§aCMarkt gekauft: §e"
                                + result.amount()
                                + "x §f"
                                + MarketManager.getDisplayName(item)
                                + " §7für §a"
                                + MoneyFormatter.format(result.totalCostCents())
                ),
                true
        );

        rebuild();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY makes shift-clicks move nothing in either direction.
        return ItemStack.EMPTY;
    }

    private static long safeMultiply(long value, int amount) {
        // Non-positive inputs give 0, which also keeps the division below from dividing by zero.
        if (value <= 0 || amount <= 0) {
            return 0L;
        }

        // Checks for overflow before multiplying and saturates. With value 10^18 and amount 10,
        // Long.MAX_VALUE / 10^18 is 9, which is less than 10, so Long.MAX_VALUE is returned.
        if (Long.MAX_VALUE / value < amount) {
            return Long.MAX_VALUE;
        }

        return value * amount;
    }

    /**
     * A display slot that refuses both placing and taking, so button items cannot be moved through
     * normal slot interaction.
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
