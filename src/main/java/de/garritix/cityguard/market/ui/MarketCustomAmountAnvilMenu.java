/*
 * Lets a player type a buy amount into the rename field of an anvil screen and then click the
 * result slot to continue to MarketBuyConfirmMenu. The constructor puts a named paper in the input
 * slot and builds the result button. Each text change goes through setItemName, which trims and
 * stores the text and rebuilds the button. A result click parses the stored text with parseAmount
 * and, once it finds a positive amount, opens the confirm menu with the item and the remembered
 * page; a latch stops a second opening.
 */
package de.garritix.cityguard.market.ui;

import de.garritix.cityguard.market.MarketManager;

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

/**
 * Vanilla-Amboss für freie Mengeneingabe. Der Anwender tippt die Menge in das Amboss-
 * Umbenennungsfeld und klickt danach auf die automatisch entstehende Ergebnisschaltfläche.
 */
public class MarketCustomAmountAnvilMenu extends AnvilMenu {
    private static final Component TITLE = Component.literal("Menge eingeben");

    private static final int INPUT_SLOT = 0;
    private static final int ADDITIONAL_INPUT_SLOT = 1;
    private static final int RESULT_SLOT = 2;
    /**
     * Typed values above this limit are capped to it rather than rejected.
     */
    private static final int MAX_CUSTOM_AMOUNT = 1_000_000;

    private final Item marketItem;
    private final int previousPage;

    /**
     * Starts as "1", so clicking the result without typing continues with an amount of 1.
     */
    private String enteredText = "1";
    /**
     * Set only after a valid amount, so a rejected entry can be corrected and clicked again.
     */
    private boolean handledResult = false;

    public MarketCustomAmountAnvilMenu(int containerId, Inventory playerInventory, Item marketItem, int previousPage) {
        super(containerId, playerInventory, ContainerLevelAccess.NULL);
        this.marketItem = marketItem;
        this.previousPage = Math.max(0, previousPage);

        ItemStack inputStack = MarketMenuUtil.namedItem(Items.PAPER, "1");
        MarketMenuUtil.addLore(inputStack,
                "§7Gib die gewünschte Kaufmenge ein.",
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
        // Null becomes empty text, which parseAmount later rejects; returning true accepts any
        // text.
        this.enteredText = itemName == null ? "" : itemName.trim();
        this.createResult();
        return true;
    }

    @Override
    public void createResult() {
        // Blank text shows the placeholder "Menge" on the button instead of an empty label.
        String visibleText = enteredText == null || enteredText.isBlank() ? "Menge" : enteredText.trim();
        ItemStack resultStack = MarketMenuUtil.namedItem(Items.LIME_CONCRETE, "§aMenge übernehmen: §f" + visibleText);
        MarketMenuUtil.addLore(resultStack,
                "§7Item: §f" + MarketManager.getDisplayName(marketItem),
                "§7Klicke hier, um zur Bestätigung zu gehen.",
                "§7Es entstehen keine XP-Kosten."
        );
        this.getSlot(RESULT_SLOT).set(resultStack);
        try {
            this.setData(0, 0);
        } catch (Exception ignored) {
            // XP-Kosten auf 0 setzen; Fehler dabei werden ignoriert.
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Other slots, including the paper input, ignore clicks because the base click handling is
        // never called.
        if (slotId == RESULT_SLOT) {
            handleResultClick(serverPlayer);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        // The paper and the button exist only for this screen; emptying the slots before the base
        // close logic runs leaves nothing in them for it to hand back.
        this.getSlot(INPUT_SLOT).set(ItemStack.EMPTY);
        this.getSlot(ADDITIONAL_INPUT_SLOT).set(ItemStack.EMPTY);
        this.getSlot(RESULT_SLOT).set(ItemStack.EMPTY);
        super.removed(player);
    }

    private void handleResultClick(ServerPlayer player) {
        if (handledResult) {
            return;
        }

        int amount = parseAmount(enteredText);
        if (amount <= 0) {
            player.displayClientMessage(Component.literal("§cBitte gib eine positive ganze Zahl ein. Beispiel: 37"), true);
            return;
        }

        handledResult = true;
        MarketBuyConfirmMenu.open(player, marketItem, amount, previousPage);
    }

    private static int parseAmount(String input) {
        if (input == null) {
            return -1;
        }

        // Spaces are removed anywhere in the text, so " 1 500 " becomes "1500" and parses to 1500.
        String cleaned = input.trim().replace(" ", "");
        if (cleaned.isEmpty()) {
            return -1;
        }

        for (int index = 0; index < cleaned.length(); index++) {
            // Any other character, such as a minus sign, a plus sign or a decimal point, makes the
            // input invalid, so "-5" and "3.5" both return -1.
            if (!Character.isDigit(cleaned.charAt(index))) {
                return -1;
            }
        }

        try {
            // Since every character is a digit, a string too long for a long is what lands in the
            // catch and returns -1; "2000000" is capped to 1000000 below, and "0" returns -1.
            long parsed = Long.parseLong(cleaned);
            if (parsed <= 0L) {
                return -1;
            }
            if (parsed > MAX_CUSTOM_AMOUNT) {
                return MAX_CUSTOM_AMOUNT;
            }
            return (int) parsed;
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    private record Provider(Item item, int previousPage) implements MenuProvider {
        @Override
        public Component getDisplayName() {
            return TITLE;
        }

        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
            return new MarketCustomAmountAnvilMenu(containerId, playerInventory, item, previousPage);
        }
    }
}
