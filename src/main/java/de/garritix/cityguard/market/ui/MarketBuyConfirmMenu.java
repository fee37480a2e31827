/*
 * Shows a six-row chest screen that confirms buying a chosen amount of one market item. Slot 22
 * shows the item with stock, price and free space, and the bottom row holds close, back and buy
 * buttons. open wraps a fresh container in Provider, whose createMenu builds the menu; the
 * constructor fills it once, and broadcastChanges rebuilds it whenever the shown market or
 * inventory figures change. Clicks never move items: they close the screen, return to
 * MarketBuyAmountMenu with the remembered page, or run confirmBuy, which checks MarketManager's
 * preview before calling buyFromMarket.
 */
package de.garritix.cityguard.market.ui;

import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.market.MarketManager;
import de.garritix.cityguard.market.MarketPriceRegistry;
import de.garritix.cityguard.market.MarketSavedData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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

/**
 * Vanilla-Kiste mit großem Itemfeld und direktem Kaufbutton.
 */
public class MarketBuyConfirmMenu extends ChestMenu {
    private static final Component TITLE = Component.literal("Kauf bestätigen");
    private static final int CONTAINER_SIZE = 54;

    private static final int ITEM_INFO_SLOT = 22;
    private static final int CLOSE_SLOT = 45;
    private static final int BACK_SLOT = 48;
    private static final int CONFIRM_SLOT = 49;
    /**
     * The last of the six nine-slot rows covers slots 45 to 53, and fillSystemRow writes every one
     * of them.
     */
    private static final int SYSTEM_ROW_START = 45;
    private static final int SYSTEM_ROW_END_EXCLUSIVE = CONTAINER_SIZE;

    private final Container container;
    private final ServerPlayer viewer;
    private final Item item;
    private final int amount;
    private final int previousPage;

    /**
     * Holds the last snapshot built in refreshMenu; because it starts empty, the first unforced
     * refresh always rebuilds the slots.
     */
    private String lastState = "";

    public MarketBuyConfirmMenu(int containerId, Inventory playerInventory, Container container, Item item, int amount, int previousPage) {
        super(MenuType.GENERIC_9x6, containerId, playerInventory, container, 6);
        this.container = container;
        // Stays null when the menu is built for a player that is not a ServerPlayer; refreshMenu
        // then does nothing, so that menu keeps an empty container.
        this.viewer = playerInventory.player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        this.item = item;
        this.amount = Math.max(1, amount);
        this.previousPage = Math.max(0, previousPage);

        refreshMenu(true);
    }

    public static void open(ServerPlayer player, Item item, int amount, int previousPage) {
        // Rejects missing players or items, air and non-positive amounts before any menu is
        // created.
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
        // There is no super call here, so no click takes or places items; only the three button
        // slots react, and negative ids from clicks outside the grid are ignored.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (slotId < 0) {
            return;
        }

        if (slotId == CLOSE_SLOT) {
            serverPlayer.closeContainer();
            return;
        }

        if (slotId == BACK_SLOT) {
            MarketBuyAmountMenu.open(serverPlayer, item, previousPage);
            return;
        }

        if (slotId == CONFIRM_SLOT) {
            confirmBuy(serverPlayer);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        return ItemStack.EMPTY;
    }

    @Override
    public void broadcastChanges() {
        // Rebuilds the slots before the base class sends changes, so stock or price updates reach
        // the viewer in the same sync; the state check inside refreshMenu keeps this cheap when
        // nothing changed.
        refreshMenu(false);
        super.broadcastChanges();
    }

    private void confirmBuy(ServerPlayer player) {
        // The preview is checked first so that a refused buy shows its reason without calling
        // buyFromMarket.
        MarketManager.BuyPreview preview = MarketManager.getBuyPreview(player, item, amount);
        if (!preview.possible()) {
            player.displayClientMessage(Component.literal("§c" + preview.message()), true);
            refreshMenu(true);
            return;
        }

        MarketManager.BuyResult result = MarketManager.buyFromMarket(player, item, amount);
        if (result.success()) {
            player.displayClientMessage(Component.literal(
                    "§c-" + MoneyFormatter.formatCompact(result.totalCostCents())
                            + " §7| §a+"
                            + result.amount()
                            + "x "
                            + MarketManager.getDisplayName(item)
            ), true);
            player.closeContainer();
            return;
        }

        player.displayClientMessage(Component.literal("§c" + result.message()), true);
        // The buy can still fail after a positive preview; the forced refresh then redraws the
        // button from the current preview.
        refreshMenu(true);
    }

    private void refreshMenu(boolean force) {
        if (viewer == null || viewer.getServer() == null) {
            return;
        }

        MinecraftServer server = viewer.getServer();
        MarketSavedData marketData = MarketSavedData.get(server);
        // This is called before any price below is read, so the shown prices come after this
        // check.
        marketData.ensureHourlyPriceUpdate(server);

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        long stock = marketData.getStock(itemId);
        long buyPrice = MarketPriceRegistry.getBuyPrice(server, item);
        long totalCost = MarketManager.getTotalBuyPrice(server, item, amount);
        int freeSpace = MarketManager.getFreeInventorySpaceFor(viewer, item);
        MarketManager.BuyPreview preview = MarketManager.getBuyPreview(viewer, item, amount);

        // Every shown figure is part of this string, for example "<item>|37|120|250|9250|64|true";
        // if none changed since the last call and force is false, the slots are left as they are.
        String currentState = itemId + "|" + amount + "|" + stock + "|" + buyPrice + "|" + totalCost + "|" + freeSpace + "|" + preview.possible();
        if (!force && currentState.equals(lastState)) {
            return;
        }
        lastState = currentState;

        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.setItem(slot, ItemStack.EMPTY);
        }

        ItemStack infoStack = new ItemStack(item);
        // The shown stack is capped at the item's stack limit, so 37 shows as 37, while 100 of an
        // item that stacks to 64 shows as 64; the lore still gives the full amount.
        infoStack.setCount(Math.min(Math.max(1, amount), infoStack.getMaxStackSize()));
        MarketMenuUtil.addLore(infoStack,
                "§7Bestand: §f" + stock,
                "§7Gewählte Menge: §f" + amount,
                "§7Freier Inventarplatz: §f" + freeSpace,
                "§7Preis pro Item: §f" + MoneyFormatter.formatCompact(buyPrice),
                "§7Gesamtpreis: §f" + MoneyFormatter.format(totalCost)
        );
        container.setItem(ITEM_INFO_SLOT, infoStack);

        fillSystemRow(preview, totalCost);
        container.setChanged();
    }

    private void fillSystemRow(MarketManager.BuyPreview preview, long totalCost) {
        for (int slot = SYSTEM_ROW_START; slot < SYSTEM_ROW_END_EXCLUSIVE; slot++) {
            // Every bottom slot is set to a filler pane first, and the buttons below then
            // overwrite slots 45, 48 and 49, leaving the rest as panes.
            container.setItem(slot, MarketMenuUtil.namedItem(Items.GRAY_STAINED_GLASS_PANE, " "));
        }

        container.setItem(CLOSE_SLOT, MarketMenuUtil.namedItem(Items.RED_CONCRETE, "§cSchließen"));
        container.setItem(BACK_SLOT, MarketMenuUtil.namedItem(Items.ARROW, "§eZurück zur Mengenauswahl"));

        // The button's colour and text follow the preview: green with the price when the buy is
        // possible, red with the preview's message otherwise.
        if (preview.possible()) {
            container.setItem(CONFIRM_SLOT, MarketMenuUtil.namedItemWithLore(
                    Items.LIME_CONCRETE,
                    "§aKaufen: " + amount + "x für " + MoneyFormatter.formatCompact(totalCost),
                    "§7Item: §f" + MarketManager.getDisplayName(item),
                    "§7Menge: §f" + amount,
                    "§7Kosten: §f" + MoneyFormatter.format(totalCost),
                    "§eKlicken zum Bestätigen"
            ));
        } else {
            container.setItem(CONFIRM_SLOT, MarketMenuUtil.namedItemWithLore(
                    Items.RED_CONCRETE,
                    "§cKauf nicht möglich",
                    "§7Item: §f" + MarketManager.getDisplayName(item),
                    "§7Menge: §f" + amount,
                    "§7Kosten: §f" + MoneyFormatter.format(totalCost),
                    "§c" + preview.message()
            ));
        }
    }

    /**
     * Carries the container and purchase details from open to createMenu, where the menu receives
     * the same container instance.
     */
    private record Provider(Container container, Item item, int amount, int previousPage) implements MenuProvider {
        @Override
        public Component getDisplayName() {
            return TITLE;
        }

        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
            return new MarketBuyConfirmMenu(containerId, playerInventory, container, item, amount, previousPage);
        }
    }
}
