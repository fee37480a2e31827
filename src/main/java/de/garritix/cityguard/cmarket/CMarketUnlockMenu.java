/*
 * Shows a three-row menu with the player's average job level, the unlock cost and a button that
 * pays the cost and records the unlock in CMarketSavedData. rebuild draws an info book and a green
 * or red button from the current level and balance. clicked sends button presses to tryUnlock,
 * which checks each requirement again before withdrawing money and saving the unlock. The
 * container slots are locked, while the player-inventory slots below them use the standard
 * handling.
 */
package de.garritix.cityguard.cmarket;

import de.garritix.cityguard.economy.EconomyManager;
import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.jobs.JobManager;

import java.util.Locale;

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

public class CMarketUnlockMenu extends AbstractContainerMenu {
    private static final int CONTAINER_SIZE = 27;

    /**
     * The three buttons sit at the centre of the middle row, two slots apart.
     */
    private static final int INFO_SLOT = 11;
    private static final int UNLOCK_SLOT = 13;
    private static final int CLOSE_SLOT = 15;

    private final SimpleContainer container;
    private final Inventory playerInventory;

    public CMarketUnlockMenu(int containerId, Inventory playerInventory) {
        super(MenuType.GENERIC_9x3, containerId);

        this.playerInventory = playerInventory;
        this.container = new SimpleContainer(CONTAINER_SIZE);

        addContainerSlots();
        addPlayerInventorySlots(playerInventory);

        rebuild();
    }

    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) -> new CMarketUnlockMenu(containerId, inventory),
                Component.literal("CityGuard CMarkt")
        ));
    }

    private void addContainerSlots() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                int slotIndex = column + row * 9;
                int x = 8 + column * 18;
                int y = 18 + row * 18;

                this.addSlot(new LockedSlot(container, slotIndex, x, y));
            }
        }
    }

    /**
     * Main-inventory indexes 9-35 become menu slots 27-53 and the hotbar becomes 54-62. The y
     * offsets 86 and 144 place them below the three container rows.
     */
    private void addPlayerInventorySlots(Inventory inventory) {
        int inventoryStartY = 86;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(
                        inventory,
                        column + row * 9 + 9,
                        8 + column * 18,
                        inventoryStartY + row * 18
                ));
            }
        }

        int hotbarY = 144;

        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(
                    inventory,
                    column,
                    8 + column * 18,
                    hotbarY
            ));
        }
    }

    /**
     * Fills all 27 slots with blank panes first, so only the three button slots stand out.
     */
    private void rebuild() {
        container.clearContent();

        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.setItem(slot, createNamedItem(Items.GRAY_STAINED_GLASS_PANE, " "));
        }

        // Without a server-side player and server, the level and balance cannot be read, so only a
        // close button is shown.
        if (!(playerInventory.player instanceof ServerPlayer player) || player.getServer() == null) {
            container.setItem(CLOSE_SLOT, createNamedItem(Items.RED_CONCRETE, "§cSchließen"));
            return;
        }

        double averageLevel = JobManager.getAverageJobLevel(player.getServer(), player.getUUID());
        long balance = EconomyManager.getBalance(player.getServer(), player.getUUID());
        // These checks only set the button colour; tryUnlock runs the checks again when clicked.
        boolean levelOk = averageLevel >= CMarketRules.getRequiredAverageJobLevel();
        boolean moneyOk = balance >= CMarketRules.getUnlockCostCents();

        // Locale.ROOT keeps '.' as the decimal mark, so 12.5 shows as "12.50".
        String infoName = "§eCMarkt Freischaltung §7| Level: §f"
                + String.format(Locale.ROOT, "%.2f", averageLevel)
                + "/"
                + String.format(Locale.ROOT, "%.2f", CMarketRules.getRequiredAverageJobLevel())
                + " §7| Kosten: §a"
                + MoneyFormatter.format(CMarketRules.getUnlockCostCents());

        container.setItem(INFO_SLOT, createNamedItem(Items.BOOK, infoName));

        if (levelOk && moneyOk) {
            container.setItem(UNLOCK_SLOT, createNamedItem(Items.LIME_CONCRETE, "§aCMarkt freischalten"));
        } else {
            container.setItem(UNLOCK_SLOT, createNamedItem(Items.RED_CONCRETE, "§cVoraussetzungen nicht erfüllt"));
        }

        container.setItem(CLOSE_SLOT, createNamedItem(Items.BARRIER, "§cSchließen"));
    }

    private ItemStack createNamedItem(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // All handling runs on the server; clicks from any other Player do nothing here.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (slotId == CLOSE_SLOT) {
            serverPlayer.closeContainer();
            return;
        }

        if (slotId == UNLOCK_SLOT) {
            tryUnlock(serverPlayer);
            return;
        }

        // Other container slots take no action. Player-inventory ids (27 and up) and out-of-range
        // ids go to the standard handling.
        if (slotId >= 0 && slotId < CONTAINER_SIZE) {
            return;
        }

        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Checks in order: already unlocked, average job level, balance, then a successful withdrawal.
     * Each failure shows a message and returns before the unlock is recorded.
     */
    private void tryUnlock(ServerPlayer player) {
        if (player.getServer() == null) {
            return;
        }

        CMarketSavedData data = CMarketSavedData.get(player.getServer());

        // A player who has already unlocked is told so and the menu closes without any charge.
        if (data.isUnlocked(player.getUUID())) {
            player.displayClientMessage(Component.literal("§aDu hast den CMarkt bereits freigeschaltet."), true);
            player.closeContainer();
            return;
        }

        double averageLevel = JobManager.getAverageJobLevel(player.getServer(), player.getUUID());

        if (averageLevel < CMarketRules.getRequiredAverageJobLevel()) {
            player.displayClientMessage(Component.literal("§cDu brauchst Durchschnittslevel "
                    + String.format(Locale.ROOT, "%.2f", CMarketRules.getRequiredAverageJobLevel())
                    + "."), true);
            rebuild();
            return;
        }

        // hasEnough gives a clear message early, but the result of withdraw below is still checked
        // because the payment itself can fail.
        if (!EconomyManager.hasEnough(player.getServer(), player.getUUID(), CMarketRules.getUnlockCostCents())) {
            player.displayClientMessage(Component.literal("§cDu brauchst "
                    + MoneyFormatter.format(CMarketRules.getUnlockCostCents())
                    + "."), true);
            rebuild();
            return;
        }

        boolean paid = EconomyManager.withdraw(
                player.getServer(),
                player.getUUID(),
                CMarketRules.getUnlockCostCents()
        );

        if (!paid) {
            player.displayClientMessage(Component.literal("§cZahlung fehlgeschlagen."), true);
            rebuild();
            return;
        }

        // The unlock is recorded only after withdraw reports success.
        data.setUnlocked(player.getUUID(), true);

        player.displayClientMessage(Component.literal("§aCMarkt erfolgreich freigeschaltet."), true);
        // An action-bar notice and a chat message stating the cost are both sent before the menu
        // closes.
        player.sendSystemMessage(Component.literal("CMarkt freigeschaltet. Kosten: "
                + MoneyFormatter.format(CMarketRules.getUnlockCostCents())));

        player.closeContainer();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Container slot that accepts no placement and allows no pickup, so the display items cannot
     * be taken or changed.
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
