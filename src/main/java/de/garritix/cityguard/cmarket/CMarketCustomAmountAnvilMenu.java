/*
 * Lets a player type a buy amount into the rename field of an anvil screen and then opens the buy
 * confirmation with that amount. The input slot holds a paper named "1", and each rename sent to
 * setItemName stores the trimmed text and rebuilds the green result button showing it. A click on
 * the result slot parses the text into a positive whole number, capped at 1,000,000, and opens
 * CMarketBuyConfirmMenu once. Invalid text leaves the screen open with an error. Other clicks and
 * shift-clicks do nothing, and closing empties all three anvil slots.
 */
package de.garritix.cityguard.cmarket;

import de.garritix.cityguard.market.ui.MarketMenuUtil;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CMarketCustomAmountAnvilMenu extends AnvilMenu {
    private static final Component TITLE = Component.literal("CMarkt Menge");

    private static final int INPUT_SLOT = 0;
    private static final int ADDITIONAL_INPUT_SLOT = 1;
    private static final int RESULT_SLOT = 2;
    /**
     * Larger typed amounts are reduced to this cap rather than rejected.
     */
    private static final int MAX_CUSTOM_AMOUNT = 1_000_000;

    private final Item marketItem;
    private final int previousPage;
    /**
     * Starts as "1", matching the paper's name, so clicking the result without typing buys 1.
     */
    private String enteredText = "1";
    /**
     * Set once the confirmation has been opened, so repeated clicks cannot open it again.
     */
    private boolean handledResult = false;

    public CMarketCustomAmountAnvilMenu(int containerId,
                                        Inventory playerInventory,
                                        Item item,
                                        int previousPage) {
        // ContainerLevelAccess.NULL ties the screen to no anvil block in the world.
        super(containerId, playerInventory, ContainerLevelAccess.NULL);

        this.marketItem = item;
        this.previousPage = Math.max(0, previousPage);

        ItemStack inputStack = MarketMenuUtil.namedItem(Items.PAPER, "1");
        MarketMenuUtil.addLore(
                inputStack,
                "§7Gib die gewünschte CMarkt-Kaufmenge ein.",
                "§7Beispiel: §f37"
        );

        this.getSlot(INPUT_SLOT).set(inputStack);
        this.getSlot(ADDITIONAL_INPUT_SLOT).set(ItemStack.EMPTY);
        this.createResult();
    }

    public static void open(ServerPlayer player, Item item, int previousPage) {
        if (player == null || item == null || item == Items.AIR) {
            return;
        }

        player.openMenu(new Provider(item, Math.max(0, previousPage)));
    }

    @Override
    public boolean setItemName(String itemName) {
        // A null name becomes an empty string, which parseAmount later rejects.
        this.enteredText = itemName == null ? "" : itemName.trim();
        this.createResult();
        return true;
    }

    @Override
    public void createResult() {
        // Blank text shows the placeholder "Menge" on the button instead of an empty label.
        String displayText = enteredText == null || enteredText.isBlank()
                ? "Menge"
                : enteredText.trim();

        ItemStack resultStack = MarketMenuUtil.namedItem(
                Items.LIME_CONCRETE,
                "§aMenge übernehmen: §f" + displayText
        );

        MarketMenuUtil.addLore(
                resultStack,
                "§7Klicke hier, um zur Bestätigung zu gehen.",
                "§7Es entstehen keine XP-Kosten."
        );

        this.getSlot(RESULT_SLOT).set(resultStack);

        // Anvil-Kosten auf 0 setzen.
        try {
            // Any exception from setting the cost is swallowed so the result button stays usable.
            this.setData(0, 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (slotId == RESULT_SLOT) {
            handleResultClick(serverPlayer);
        }

        // Alle anderen Slots bewusst ignorieren.
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Kein Shift-Klick
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        // Slots vor dem Schließen leeren.
        this.getSlot(INPUT_SLOT).set(ItemStack.EMPTY);
        // All slots are emptied before super.removed, so the base class has no paper or button
        // left to hand back to the player.
        this.getSlot(ADDITIONAL_INPUT_SLOT).set(ItemStack.EMPTY);
        this.getSlot(RESULT_SLOT).set(ItemStack.EMPTY);

        super.removed(player);
    }

    private void handleResultClick(ServerPlayer player) {
        if (handledResult) {
            return;
        }

        // parseAmount signals any invalid input with -1, so one check covers every rejection.
        int amount = parseAmount(this.enteredText);

        if (amount <= 0) {
            player.displayClientMessage(
                    Component.literal("§cBitte gib eine positive ganze Zahl ein. Beispiel: 37"),
                    true
            );
            return;
        }

        // The flag is set before opening so that a click arriving during the switch is ignored.
        handledResult = true;

        CMarketBuyConfirmMenu.open(
                player,
                marketItem,
                amount,
                previousPage
        );
    }

    /**
     * Spaces are removed and only digits are accepted. "1 000" gives 1000, "-5" or "3.5" give -1,
     * "0" gives -1, "2000000" gives 1000000, and a number beyond the long range fails parseLong
     * and gives -1.
     */
    private static int parseAmount(String input) {
        if (input == null) {
            return -1;
        }

        String cleaned = input.trim().replace(" ", "");

        if (cleaned.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < cleaned.length(); i++) {
            if (!Character.isDigit(cleaned.charAt(i))) {
                return -1;
            }
        }

        long parsed;

        try {
            parsed = Long.parseLong(cleaned);
        } catch (NumberFormatException exception) {
            return -1;
        }

        if (parsed <= 0) {
            return -1;
        }

        if (parsed > MAX_CUSTOM_AMOUNT) {
            return MAX_CUSTOM_AMOUNT;
        }

        return (int) parsed;
    }

    private record Provider(Item item, int previousPage) implements MenuProvider {
        @Override
        public Component getDisplayName() {
            return TITLE;
        }

        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
            return new CMarketCustomAmountAnvilMenu(containerId, playerInventory, item, previousPage);
        }
    }
}
