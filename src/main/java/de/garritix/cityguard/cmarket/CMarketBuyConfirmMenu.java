/*
 * Shows a six-row chest screen that confirms buying a chosen amount of one item from the CMarket.
 * It puts an info item in the middle of the third row and a row of buttons at the bottom. open
 * hands a Provider with a fresh 54-slot container to the server, and the constructor draws the
 * contents at once. Every broadcastChanges call first redraws, but only when a state key built
 * from amount, prices, free space and the preview outcome has changed. Clicks never move items:
 * they close, go back to amount selection, or confirm, which redraws on failure and closes on
 * success.
 */
package de.garritix.cityguard.cmarket;

import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.market.MarketPriceRegistry;
import de.garritix.cityguard.market.ui.MarketMenuUtil;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CMarketBuyConfirmMenu extends ChestMenu {
    private static final Component TITLE = Component.literal("CMarkt Kauf bestätigen");
    /**
     * 54 slots are 9 columns by 6 rows, matching GENERIC_9x6 and the row count 6 given to the
     * super constructor.
     */
    private static final int CONTAINER_SIZE = 54;

    /**
     * Index 22 is row 2, column 4 counted from zero, which is the centre of the third row.
     */
    private static final int ITEM_INFO_SLOT = 22;

    /**
     * Slots 45 to 53 form the last row, so 45 is its left end and 48 and 49 sit next to each other
     * near its middle.
     */
    private static final int CLOSE_SLOT = 45;
    private static final int BACK_SLOT = 48;
    private static final int CONFIRM_SLOT = 49;

    private static final int SYSTEM_ROW_START = 45;
    private static final int SYSTEM_ROW_END_EXCLUSIVE = CONTAINER_SIZE;

    private final Container container;
    private final ServerPlayer viewer;
    private final Item item;
    private final int amount;
    private final int previousPage;
    /**
     * Key of the last drawn state, compared in refreshMenu to skip redraws that would produce
     * identical contents.
     */
    private String lastState = "";

    public CMarketBuyConfirmMenu(int containerId,
                                 Inventory playerInventory,
                                 Container container,
                                 Item item,
                                 int amount,
                                 int previousPage) {
        super(MenuType.GENERIC_9x6, containerId, playerInventory, container, 6);
        this.container = container;
        // Without a ServerPlayer, viewer stays null and refreshMenu draws nothing.
        this.viewer = playerInventory.player instanceof ServerPlayer serverPlayer
                ? serverPlayer
                : null;
        this.item = item;
        // The amount is clamped to at least 1 and the page to at least 0, so an amount of 0 from a
        // caller becomes 1.
        this.amount = Math.max(1, amount);
        this.previousPage = Math.max(0, previousPage);
        // A forced draw fills the slots before the first broadcast, regardless of the empty
        // lastState.
        this.refreshMenu(true);
    }

    public static void open(ServerPlayer player, Item item, int amount, int previousPage) {
        // open refuses bad input silently, while the constructor only clamps, so an amount of 0
        // reaches the screen only through direct construction.
        if (player == null || item == null || item == Items.AIR || amount <= 0) {
            return;
        }

        player.openMenu(new Provider(
                new SimpleContainer(CONTAINER_SIZE),
                item,
                amount,
                Math.max(0, previousPage)
        ));
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // super.clicked is never called, so no slot, including the player's own inventory, can be
        // picked up or swapped here.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (slotId == CLOSE_SLOT) {
            serverPlayer.closeContainer();
            return;
        }

        if (slotId == BACK_SLOT) {
            CMarketBuyAmountMenu.open(serverPlayer, item, previousPage);
            return;
        }

        // Clicks on any other slot fall through and do nothing.
        if (slotId == CONFIRM_SLOT) {
            confirmBuy(serverPlayer);
        }
        // Kein normaler ChestMenu-Klick.
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Kein Shift-Klick
        return ItemStack.EMPTY;
    }

    @Override
    public void broadcastChanges() {
        // The refresh runs before super so that slots changed by it go out in this same broadcast.
        this.refreshMenu(false);
        super.broadcastChanges();
    }

    private void confirmBuy(ServerPlayer player) {
        // The preview is checked first, and a failing one shows its message in the action bar and
        // forces a redraw so the confirm button shows the current reason.
        CMarketManager.BuyPreview preview = CMarketManager.getBuyPreview(player, item, amount);

        if (!preview.possible()) {
            player.displayClientMessage(Component.literal("§c" + preview.message()), true);
            refreshMenu(true);
            return;
        }

        // The buy can still fail after a passing preview; then its message is shown and the menu
        // stays open.
        CMarketManager.BuyResult result = CMarketManager.buyFromCMarket(player, item, amount);

        if (result.success()) {
            // The message uses result.amount() rather than the requested amount, with the cost in
            // red after a minus sign and the gain in green.
            player.displayClientMessage(Component.literal(
                    "§c-" + MoneyFormatter.formatCompact(result.totalCostCents())
                            + " §7| §a+" + result.amount() + "x "
                            + new ItemStack(item).getHoverName().getString()
                            + " §7(CMarkt)"
            ), true);

            player.closeContainer();
            return;
        }

        player.displayClientMessage(Component.literal("§c" + result.message()), true);
        refreshMenu(true);
    }

    /**
     * Carries the open parameters until the server calls createMenu with the container id it
     * assigned.
     */
    private record Provider(Container container, Item item, int amount, int previousPage) implements MenuProvider {
        @Override
        public Component getDisplayName() {
            return TITLE;
        }

        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
            return new CMarketBuyConfirmMenu(containerId, playerInventory, container, item, amount, previousPage);
        }
    }

    private void refreshMenu(boolean force) {
        if (viewer == null || viewer.getServer() == null) {
            return;
        }

        MinecraftServer server = viewer.getServer();

        // These five values are read on every broadcast and make up the state key below.
        long normalBuyPrice = MarketPriceRegistry.getBuyPrice(server, item);
        long cMarketBuyPrice = CMarketManager.getCMarketBuyPrice(server, item);
        long totalCost = CMarketManager.getTotalBuyPrice(server, item, amount);
        int freeSpace = CMarketManager.getFreeInventorySpaceFor(viewer, item);
        CMarketManager.BuyPreview preview = CMarketManager.getBuyPreview(viewer, item, amount);

        // A key like "5|100|120|600|64|true" is stored, and a change in any one field, e.g. free
        // space dropping to 63, triggers a full redraw.
        String currentState = amount
                + "|"
                + normalBuyPrice
                + "|"
                + cMarketBuyPrice
                + "|"
                + totalCost
                + "|"
                + freeSpace
                + "|"
                + preview.possible();

        if (!force && currentState.equals(lastState)) {
            return;
        }

        lastState = currentState;

        // Every slot is emptied first so nothing from a previous draw is left behind.
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.setItem(slot, ItemStack.EMPTY);
        }

        ItemStack infoStack = new ItemStack(item);
        // The shown count is capped at the stack size: buying 200 of a 64-stack item shows 64,
        // while the lore gives the real 200.
        infoStack.setCount(Math.min(Math.max(1, amount), infoStack.getMaxStackSize()));

        MarketMenuUtil.addLore(
                infoStack,
                "§7Verfügbarkeit: §aunendlich",
                "§7Gewählte Menge: §f" + amount,
                "§7Freier Inventarplatz: §f" + freeSpace,
                "§7Normaler Marktpreis: §f" + MoneyFormatter.formatCompact(normalBuyPrice),
                "§7CMarkt-Preis pro Item: §f" + MoneyFormatter.formatCompact(cMarketBuyPrice),
                "§7Gesamtpreis: §f" + MoneyFormatter.format(totalCost),
                "§cVerkaufen im CMarkt nicht möglich"
        );

        container.setItem(ITEM_INFO_SLOT, infoStack);

        fillSystemRow(preview, totalCost);

        container.setChanged();
    }

    private void fillSystemRow(CMarketManager.BuyPreview preview, long totalCost) {
        // The whole bottom row gets grey panes first, then the three buttons overwrite their
        // slots, so this order matters.
        for (int slot = SYSTEM_ROW_START; slot < SYSTEM_ROW_END_EXCLUSIVE; slot++) {
            container.setItem(slot, MarketMenuUtil.namedItem(Items.GRAY_STAINED_GLASS_PANE, " "));
        }

        container.setItem(CLOSE_SLOT, MarketMenuUtil.namedItem(Items.RED_CONCRETE, "§cSchließen"));
        container.setItem(BACK_SLOT, MarketMenuUtil.namedItem(Items.ARROW, "§eZurück zur Mengenauswahl"));

        // A possible purchase shows a green button with amount and price, otherwise a red one
        // carrying the preview's message.
        if (preview.possible()) {
            container.setItem(CONFIRM_SLOT, MarketMenuUtil.namedItemWithLore(
                    Items.LIME_CONCRETE,
                    "§aKaufen: " + amount + "x für " + MoneyFormatter.formatCompact(totalCost),
                    "§7Menge: §f" + amount,
                    "§7Kosten: §f" + MoneyFormatter.format(totalCost),
                    "§eKlicken zum Bestätigen"
            ));
        } else {
            container.setItem(CONFIRM_SLOT, MarketMenuUtil.namedItemWithLore(
                    Items.RED_CONCRETE,
                    "§cKauf nicht möglich",
                    "§7Menge: §f" + amount,
                    "§7Kosten: §f" + MoneyFormatter.format(totalCost),
                    "§c" + preview.message()
            ));
        }
    }
}
