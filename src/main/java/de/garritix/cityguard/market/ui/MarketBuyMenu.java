/*
 * Shows a paged, category-filtered chest screen of market items that are in stock, and routes each
 * click to filtering, paging, closing or the amount selection for one item. Each change of page or
 * category goes through rebuild, which clears the 54 display slots, redraws the category column
 * and bottom control row, and fills the remaining 40 item slots from getEntries. getEntries reads
 * the server's market data, drops items with no stock, no registry entry, the wrong category or no
 * buy price, and sorts the rest by name. Slot ids 0 to 53 are the display grid and 54 onward are
 * the player's own inventory.
 */
package de.garritix.cityguard.market.ui;

import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.market.MarketCategory;
import de.garritix.cityguard.market.MarketManager;
import de.garritix.cityguard.market.MarketPriceRegistry;
import de.garritix.cityguard.market.MarketSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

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

public class MarketBuyMenu extends AbstractContainerMenu {
    private static final int CONTAINER_ROWS = 6;
    private static final int CONTAINER_COLUMNS = 9;
    private static final int CONTAINER_SIZE = CONTAINER_ROWS * CONTAINER_COLUMNS;
    /**
     * Slots 45 to 53 form the bottom control row; 45 also holds the misc category button, so it is
     * both a category slot and a system-row slot.
     */
    private static final int SYSTEM_ROW_START = 45;
    private static final int SYSTEM_ROW_END_EXCLUSIVE = CONTAINER_SIZE;

    /**
     * The category buttons sit down the first column: 0, 9, 18, 27, 36 and 45 are column 0 of rows
     * 0 to 5.
     */
    private static final int CATEGORY_ALL_SLOT = 0;
    private static final int CATEGORY_BUILDING_SLOT = 9;
    private static final int CATEGORY_NATURE_SLOT = 18;
    private static final int CATEGORY_ORES_SLOT = 27;
    private static final int CATEGORY_TOOLS_SLOT = 36;
    private static final int CATEGORY_MISC_SLOT = 45;
    private static final int CLOSE_SLOT = 46;
    private static final int PREVIOUS_PAGE_SLOT = 52;
    private static final int NEXT_PAGE_SLOT = 53;

    /**
     * Holds 40 grid indices: slots 0 to 44 minus the five category slots in that range. One page
     * therefore shows 40 entries.
     */
    private static final int[] ITEM_SLOTS = createItemSlots();

    private final SimpleContainer container;
    private final Inventory playerInventory;

    /**
     * Zero-based page, never negative; rebuild lowers it to the last page that still has entries.
     */
    private int page;
    /**
     * Null means no filter, matching the "Alle" button.
     */
    private MarketCategory selectedCategory;

    public MarketBuyMenu(int containerId, Inventory playerInventory, int page) {
        this(containerId, playerInventory, page, null);
    }

    public MarketBuyMenu(int containerId, Inventory playerInventory, int page, MarketCategory selectedCategory) {
        super(MenuType.GENERIC_9x6, containerId);
        this.playerInventory = playerInventory;
        this.container = new SimpleContainer(CONTAINER_SIZE);
        // A negative page from the caller is treated as the first page.
        this.page = Math.max(0, page);
        this.selectedCategory = selectedCategory;

        // Container slots must be added before the player slots so that menu slot ids 0 to 53
        // equal the container indices used by the slot constants and by clicked.
        addContainerSlots();
        addPlayerInventorySlots(playerInventory);
        rebuild();
    }

    public static void open(ServerPlayer player, int page) {
        open(player, page, null);
    }

    /**
     * The page and category are captured by the lambda, so the reopened screen starts where the
     * caller asks.
     */
    public static void open(ServerPlayer player, int page, MarketCategory selectedCategory) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) -> new MarketBuyMenu(containerId, inventory, page, selectedCategory),
                Component.literal("CityGuard Markt")
        ));
    }

    // All slots above the system row that are not used by category buttons show market items.
    private static int[] createItemSlots() {
        // Runs once during static initialisation, after the category constants above are already
        // set.
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < SYSTEM_ROW_START; slot++) {
            if (!isCategorySlot(slot)) {
                slots.add(slot);
            }
        }

        int[] result = new int[slots.size()];
        for (int i = 0; i < slots.size(); i++) {
            result[i] = slots.get(i);
        }
        return result;
    }

    private static boolean isCategorySlot(int slot) {
        return slot == CATEGORY_ALL_SLOT
                || slot == CATEGORY_BUILDING_SLOT
                || slot == CATEGORY_NATURE_SLOT
                || slot == CATEGORY_ORES_SLOT
                || slot == CATEGORY_TOOLS_SLOT
                || slot == CATEGORY_MISC_SLOT;
    }

    /**
     * Maps a grid slot to its position within a page, or -1 for slots that are not item slots,
     * such as category buttons and the control row. Example: slot 10 gives 5, because 0 and 9 are
     * skipped.
     */
    private static int getVisibleIndexForSlot(int slotId) {
        for (int i = 0; i < ITEM_SLOTS.length; i++) {
            if (ITEM_SLOTS[i] == slotId) {
                return i;
            }
        }
        return -1;
    }

    private void addContainerSlots() {
        for (int row = 0; row < CONTAINER_ROWS; row++) {
            for (int column = 0; column < CONTAINER_COLUMNS; column++) {
                // Row-major index, for example row 2 column 3 gives 21; the pixel offsets step 18
                // per slot.
                int slotIndex = column + row * CONTAINER_COLUMNS;
                int x = 8 + column * 18;
                int y = 18 + row * 18;
                this.addSlot(new LockedSlot(this.container, slotIndex, x, y));
            }
        }
    }

    private void addPlayerInventorySlots(Inventory inventory) {
        int inventoryStartY = 140;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main rows; the hotbar, indices 0 to 8, is
                // placed separately below them.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, inventoryStartY + row * 18));
            }
        }

        int hotbarY = 198;
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, 8 + column * 18, hotbarY));
        }
    }

    private void rebuild() {
        this.container.clearContent();
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            this.container.setItem(slot, ItemStack.EMPTY);
        }

        // Categories are drawn before the system row, and setupSystemRow leaves slot 45 alone so
        // the misc button is not covered by a filler pane.
        setupCategories();
        setupSystemRow();

        List<MarketEntry> entries = getEntries();
        int maxPage = getMaxPage(entries.size());
        // Keeps the page valid when entries vanish between views. Example: on page 2 with only 50
        // entries left, maxPage is 1, so page 1 is shown.
        if (this.page > maxPage) {
            this.page = maxPage;
        }

        // Entries for page p start at p times 40, so page 1 shows entries 40 to 79.
        int startIndex = this.page * ITEM_SLOTS.length;
        for (int visibleIndex = 0; visibleIndex < ITEM_SLOTS.length; visibleIndex++) {
            int entryIndex = startIndex + visibleIndex;
            if (entryIndex >= entries.size()) {
                break;
            }

            MarketEntry entry = entries.get(entryIndex);
            ItemStack displayStack = new ItemStack(entry.item());
            // The section-sign codes colour the name white, separators gray, the price green and
            // the stock yellow.
            String name = "§f" + MarketManager.getDisplayName(entry.item())
                    + " §7| §a" + MoneyFormatter.format(entry.buyPriceCents())
                    + " §7| Lager: §e" + entry.stock();
            displayStack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            this.container.setItem(ITEM_SLOTS[visibleIndex], displayStack);
        }
    }

    private void setupCategories() {
        this.container.setItem(CATEGORY_ALL_SLOT, createCategoryItem(Items.COMPASS, "Alle", selectedCategory == null));
        this.container.setItem(CATEGORY_BUILDING_SLOT, createCategoryItem(MarketCategory.BUILDING.getIcon(), MarketCategory.BUILDING.getDisplayName(), selectedCategory == MarketCategory.BUILDING));
        this.container.setItem(CATEGORY_NATURE_SLOT, createCategoryItem(MarketCategory.NATURE.getIcon(), MarketCategory.NATURE.getDisplayName(), selectedCategory == MarketCategory.NATURE));
        this.container.setItem(CATEGORY_ORES_SLOT, createCategoryItem(MarketCategory.ORES.getIcon(), MarketCategory.ORES.getDisplayName(), selectedCategory == MarketCategory.ORES));
        this.container.setItem(CATEGORY_TOOLS_SLOT, createCategoryItem(MarketCategory.TOOLS.getIcon(), MarketCategory.TOOLS.getDisplayName(), selectedCategory == MarketCategory.TOOLS));
        this.container.setItem(CATEGORY_MISC_SLOT, createCategoryItem(MarketCategory.MISC.getIcon(), MarketCategory.MISC.getDisplayName(), selectedCategory == MarketCategory.MISC));
    }

    private ItemStack createCategoryItem(Item item, String name, boolean selected) {
        // The selected category gets a green arrow prefix and the others a plain yellow name, so
        // the active filter is visible.
        String prefix = selected ? "§a▶ " : "§e";
        return createNamedItem(item, prefix + name);
    }

    private void setupSystemRow() {
        for (int slot = SYSTEM_ROW_START; slot < SYSTEM_ROW_END_EXCLUSIVE; slot++) {
            if (slot != CATEGORY_MISC_SLOT) {
                // Fills the control row with blank-named panes; the close and page buttons below
                // then replace three of them.
                this.container.setItem(slot, createNamedItem(Items.GRAY_STAINED_GLASS_PANE, " "));
            }
        }

        this.container.setItem(CLOSE_SLOT, createNamedItem(Items.RED_CONCRETE, "§cSchließen"));
        this.container.setItem(PREVIOUS_PAGE_SLOT, createNamedItem(Items.ARROW, "§eVorherige Seite"));
        this.container.setItem(NEXT_PAGE_SLOT, createNamedItem(Items.ARROW, "§eNächste Seite"));
    }

    private List<MarketEntry> getEntries() {
        Player owner = this.playerInventory.player;
        if (owner instanceof ServerPlayer player && player.getServer() != null) {
            MarketSavedData marketData = MarketSavedData.get(player.getServer());
            // Runs the hourly price update before stock and prices are read, so the shown prices
            // reflect any update that is due.
            marketData.ensureHourlyPriceUpdate(player.getServer());

            List<MarketEntry> entries = new ArrayList<>();

            for (Map.Entry<ResourceLocation, Long> stockEntry : marketData.getAllStock().entrySet()) {
                // Negative stored stock is clamped to zero and so skipped like empty stock.
                long stock = Math.max(0L, stockEntry.getValue());
                if (stock <= 0L) {
                    continue;
                }

                Item item = BuiltInRegistries.ITEM.get(stockEntry.getKey());
                if (item == null || item == Items.AIR) {
                    continue;
                }

                // With a filter set, only items whose category derived from the item equals it are
                // kept.
                if (selectedCategory != null && MarketCategory.fromItem(item) != selectedCategory) {
                    continue;
                }

                long buyPrice = MarketPriceRegistry.getBuyPrice(player.getServer(), item);
                // Items without a positive buy price are not offered, even with stock.
                if (buyPrice <= 0L) {
                    continue;
                }

                entries.add(new MarketEntry(stockEntry.getKey(), item, stock, buyPrice));
            }

            // Case-insensitive name order gives a stable page layout; the item id breaks ties
            // between equal display names.
            entries.sort(Comparator
                    .comparing((MarketEntry entry) -> MarketManager.getDisplayName(entry.item()), String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(entry -> entry.itemId().toString()));
            return entries;
        }

        // Returns an empty list when the owner is not a server player or has no server, so the
        // grid stays empty.
        return List.of();
    }

    private int getMaxPage(int entryCount) {
        if (entryCount <= 0) {
            return 0;
        }
        // Last zero-based page index. Example: 40 entries give (39)/40 = 0, one page; 41 entries
        // give 40/40 = 1, two pages.
        return Math.max(0, (entryCount - 1) / ITEM_SLOTS.length);
    }

    private ItemStack createNamedItem(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Never closes the menu by itself; it stays open until the player or the close button
        // closes it.
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Client-side clicks do nothing here; all handling runs on the server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Ids outside the slot list, such as clicks outside the window, use the default handling.
        if (slotId < 0 || slotId >= this.slots.size()) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        // Each category button resets to page 0, since the old page may not exist in the new
        // filtered list.
        if (slotId == CATEGORY_ALL_SLOT) {
            this.selectedCategory = null;
            this.page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_BUILDING_SLOT) {
            this.selectedCategory = MarketCategory.BUILDING;
            this.page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_NATURE_SLOT) {
            this.selectedCategory = MarketCategory.NATURE;
            this.page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_ORES_SLOT) {
            this.selectedCategory = MarketCategory.ORES;
            this.page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_TOOLS_SLOT) {
            this.selectedCategory = MarketCategory.TOOLS;
            this.page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_MISC_SLOT) {
            this.selectedCategory = MarketCategory.MISC;
            this.page = 0;
            rebuild();
            return;
        }

        if (slotId == CLOSE_SLOT) {
            serverPlayer.closeContainer();
            return;
        }

        if (slotId == PREVIOUS_PAGE_SLOT) {
            if (this.page > 0) {
                this.page--;
                rebuild();
            }
            return;
        }

        if (slotId == NEXT_PAGE_SLOT) {
            // Entries are fetched again because stock may have changed since the last rebuild;
            // this avoids stepping past the last page.
            List<MarketEntry> entries = getEntries();
            int maxPage = getMaxPage(entries.size());
            if (this.page < maxPage) {
                this.page++;
                rebuild();
            }
            return;
        }

        // Item slots are resolved before the control-row check, but no item slot lies in that row,
        // so the two never overlap.
        int visibleIndex = getVisibleIndexForSlot(slotId);
        if (visibleIndex >= 0) {
            // The clicked slot is mapped to an entry in a freshly fetched list, so the chosen item
            // is the one at that position now, which may differ from what was drawn if the market
            // changed.
            List<MarketEntry> entries = getEntries();
            // Example: page 1, slot 10 (visible index 5) gives entry 45.
            int entryIndex = this.page * ITEM_SLOTS.length + visibleIndex;
            // Empty item slots beyond the last entry do nothing.
            if (entryIndex < 0 || entryIndex >= entries.size()) {
                return;
            }

            MarketEntry entry = entries.get(entryIndex);
            if (entry.stock() <= 0L) {
                serverPlayer.displayClientMessage(Component.literal("§cDieses Item ist nicht mehr verfügbar."), true);
                rebuild();
                return;
            }

            // Current page and filter are passed along with the item.
            MarketBuyAmountMenu.open(serverPlayer, entry.item(), this.page, this.selectedCategory);
            return;
        }

        // Filler panes in the control row ignore clicks; only player inventory slots reach the
        // default handling.
        if (slotId >= SYSTEM_ROW_START && slotId < SYSTEM_ROW_END_EXCLUSIVE) {
            return;
        }

        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing, for display slots and the player's own inventory alike.
        return ItemStack.EMPTY;
    }

    // Display-only slot: items can neither be placed into nor taken out of it.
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

    /**
     * The item id is kept next to the item for the tie-break sort; the price is in cents as passed
     * to MoneyFormatter.
     */
    private record MarketEntry(ResourceLocation itemId, Item item, long stock, long buyPriceCents) {
    }
}
