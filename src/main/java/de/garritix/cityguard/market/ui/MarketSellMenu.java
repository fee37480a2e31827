/*
 * Server-side sell screen: players put stacks into the 45 upper slots and press the sell button,
 * which hands each stack to MarketManager and reports the earnings in chat. The menu owns its own
 * 54-slot SimpleContainer, whose bottom row is filled with button and filler items in the
 * constructor. clicked intercepts that row before vanilla handling, and removed returns unsold
 * stacks so nothing left in the container is lost when the screen closes.
 */
package de.garritix.cityguard.market.ui;

import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.market.MarketManager;

import java.util.LinkedHashMap;
import java.util.Map;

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

/**
 * Chest-style 9x6 sell screen. Slots 0-44 take the stacks the player wants to sell, the bottom row
 * (45-53) holds the buttons. Player inventory slots follow from 54.
 */
public class MarketSellMenu extends AbstractContainerMenu {
    private static final int CONTAINER_ROWS = 6;
    private static final int CONTAINER_COLUMNS = 9;
    /**
     * 54 slots, matching the GENERIC_9x6 menu type passed to super.
     */
    private static final int CONTAINER_SIZE = CONTAINER_ROWS * CONTAINER_COLUMNS;

    /**
     * Slots below this index are sell slots; the bottom row from here on is locked.
     */
    private static final int SYSTEM_ROW_START = 45;
    /**
     * Leftmost and centre of the bottom row: 45 = 0 + 5·9 and 49 = 4 + 5·9.
     */
    private static final int CLOSE_SLOT = 45;
    private static final int SELL_SLOT = 49;

    private final SimpleContainer container;

    public MarketSellMenu(int containerId, Inventory playerInventory) {
        super(MenuType.GENERIC_9x6, containerId);
        // Each menu gets a fresh container, so placed items belong to this one screen and only
        // exist while it is open.
        this.container = new SimpleContainer(CONTAINER_SIZE);

        // Container slots first, so menu slot ids 0-53 match container indices.
        addContainerSlots();
        addPlayerInventorySlots(playerInventory);
        setupSystemRow();
    }

    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) -> new MarketSellMenu(containerId, inventory),
                Component.literal("CityGuard Verkauf")
        ));
    }

    private void addContainerSlots() {
        for (int row = 0; row < CONTAINER_ROWS; row++) {
            for (int column = 0; column < CONTAINER_COLUMNS; column++) {
                // For example, row 5, column 2 gives index 47 at x = 8 + 2·18 = 44 and y = 18 +
                // 5·18 = 108.
                int slotIndex = column + row * CONTAINER_COLUMNS;
                int x = 8 + column * 18;
                int y = 18 + row * 18;
                if (slotIndex < SYSTEM_ROW_START) {
                    this.addSlot(new Slot(this.container, slotIndex, x, y));
                } else {
                    // Indexes 45-53 become LockedSlots, so the button row cannot be changed even
                    // through vanilla slot logic.
                    this.addSlot(new LockedSlot(this.container, slotIndex, x, y));
                }
            }
        }
    }

    private void addPlayerInventorySlots(Inventory inventory) {
        // Below the last container row, which sits at y 108.
        int inventoryStartY = 140;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9-35 are the main rows. The hotbar (0-8) goes below them.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, inventoryStartY + row * 18));
            }
        }

        // The hotbar sits at 198 = 140 + 3·18 + 4 and takes menu slots 81-89, after the 27 main
        // slots 54-80.
        int hotbarY = 198;
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, 8 + column * 18, hotbarY));
        }
    }

    private void setupSystemRow() {
        for (int slot = SYSTEM_ROW_START; slot < CONTAINER_SIZE; slot++) {
            // All nine bottom slots get a filler pane first; the two buttons then overwrite their
            // slots.
            this.container.setItem(slot, MarketMenuUtil.namedItem(Items.GRAY_STAINED_GLASS_PANE, " "));
        }

        this.container.setItem(CLOSE_SLOT, MarketMenuUtil.namedItem(Items.RED_CONCRETE, "§cSchließen"));
        this.container.setItem(SELL_SLOT, MarketMenuUtil.namedItemWithLore(
                Items.LIME_CONCRETE,
                "§aAlles verkaufen",
                "§7Lege die Items in die oberen Slots.",
                "§7Nicht verkaufbare Items bleiben liegen.",
                "§eKlicken zum Verkaufen"
        ));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only the server handles clicks.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (slotId == CLOSE_SLOT) {
            serverPlayer.closeContainer();
            return;
        }

        if (slotId == SELL_SLOT) {
            // Returning here keeps super.clicked from treating the button as a normal slot.
            sellAll(serverPlayer);
            return;
        }

        // The other button-row slots are filler and ignore clicks.
        if (slotId >= SYSTEM_ROW_START && slotId < CONTAINER_SIZE) {
            return;
        }

        // Sell slots and player inventory slots get normal vanilla click behaviour.
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing in either direction.
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        // Unsold stacks are handed back only on the server side; the client copy of the menu has
        // nothing to return.
        super.removed(player);
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Whatever is still in the sell slots goes back to the player.
        for (int slot = 0; slot < SYSTEM_ROW_START; slot++) {
            ItemStack stack = this.container.getItem(slot);
            if (!stack.isEmpty()) {
                MarketMenuUtil.giveOrDrop(serverPlayer, stack);
                // Clearing the slot after handing the stack over keeps it from also staying in the
                // container.
                this.container.setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Sells every sellable stack in the sell slots. Stacks that are not sellable, or whose sale
     * fails, stay where they are.
     */
    private void sellAll(ServerPlayer player) {
        // Per item: sold amount and total cents, in the order first sold.
        Map<Item, long[]> sold = new LinkedHashMap<>();
        // Sum of every successful sale, used only for the final total line.
        long totalCents = 0L;
        int keptStacks = 0;

        for (int slot = 0; slot < SYSTEM_ROW_START; slot++) {
            ItemStack stack = this.container.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // Unsellable stacks stay in their slot, so the player can take them out or gets them
            // back on close.
            if (!MarketManager.isSellable(stack)) {
                keptStacks++;
                continue;
            }

            MarketManager.SellResult result = MarketManager.sellToMarket(player, stack);
            if (!result.success()) {
                keptStacks++;
                continue;
            }

            // Keyed by item, so stacks of 64 and 10 wheat in two slots merge into one entry [74,
            // both cent totals] and one chat line.
            long[] entry = sold.computeIfAbsent(stack.getItem(), item -> new long[2]);
            entry[0] += result.amount();
            entry[1] += result.totalCents();
            totalCents += result.totalCents();
            // The slot is emptied only after a successful sale; failed stacks keep their place.
            this.container.setItem(slot, ItemStack.EMPTY);
        }

        // With nothing sold, only this message is shown and keptStacks is not reported.
        if (sold.isEmpty()) {
            player.displayClientMessage(Component.literal("§cEs wurde nichts verkauft. Lege verkaufbare Items in die oberen Slots."), false);
            return;
        }

        for (Map.Entry<Item, long[]> entry : sold.entrySet()) {
            player.displayClientMessage(Component.literal(
                    "§a" + entry.getValue()[0] + "x " + MarketManager.getDisplayName(entry.getKey())
                            + " §7für §f" + MoneyFormatter.format(entry.getValue()[1])
            ), false);
        }
        player.displayClientMessage(Component.literal("§aVerkauft für insgesamt §f" + MoneyFormatter.format(totalCents)), false);

        if (keptStacks > 0) {
            player.displayClientMessage(Component.literal("§e" + keptStacks + " Stack(s) konnten nicht verkauft werden und bleiben liegen."), false);
        }
    }

    // Button slot: items can neither be placed into nor taken out of it.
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
