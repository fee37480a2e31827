/*
 * Builds a server-side six-row chest menu that lists the items a player can buy, with category
 * buttons down the left column, controls in the bottom row and paged item tiles in the other
 * slots. Every slot of the menu's own container is locked, so nothing there can be taken or
 * placed. Clicks on those slots are caught in clicked, which changes the selected category or page
 * and calls rebuild to repaint the container from CMarketManager's item list and prices. Clicking
 * an item tile opens CMarketBuyAmountMenu and passes along the current page and category.
 */
package de.garritix.cityguard.cmarket;

import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.market.MarketCategory;
import de.garritix.cityguard.market.MarketManager;

import java.util.ArrayList;
import java.util.List;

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

public class CMarketBuyMenu extends AbstractContainerMenu {
    private static final int CONTAINER_ROWS = 6;
    private static final int CONTAINER_COLUMNS = 9;
    private static final int CONTAINER_SIZE = CONTAINER_ROWS * CONTAINER_COLUMNS;
    /**
     * The bottom row starts at index 45 (54 - 9) and holds the controls; slot 45 is also the MISC
     * category button.
     */
    private static final int SYSTEM_ROW_START = CONTAINER_SIZE - CONTAINER_COLUMNS;
    private static final int SYSTEM_ROW_END_EXCLUSIVE = CONTAINER_SIZE;

    /**
     * The category buttons fill column 0 of each row: 0, 9, 18, 27, 36 and 45.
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
     * There are 40 tile positions in reading order (rows 0-4 without column 0). Entry i is the
     * i-th item shown on a page, so each page holds 40 items.
     */
    private static final int[] ITEM_SLOTS = createItemSlots();

    private final SimpleContainer container;
    private final Inventory playerInventory;
    /**
     * Zero-based page index. It is clamped to at least 0 here and to at most the last page in
     * rebuild.
     */
    private int page;
    /**
     * Null means no filter, and the "Alle" button is then highlighted.
     */
    private MarketCategory selectedCategory;

    /**
     * Opens without a category filter, which is the same as selecting "Alle".
     */
    public CMarketBuyMenu(int containerId, Inventory playerInventory, int page) {
        this(containerId, playerInventory, page, null);
    }

    public CMarketBuyMenu(int containerId, Inventory playerInventory, int page, MarketCategory selectedCategory) {
        super(MenuType.GENERIC_9x6, containerId);
        this.playerInventory = playerInventory;
        this.container = new SimpleContainer(CONTAINER_SIZE);
        // The upper bound is unknown until the item count is read, so rebuild clamps it later.
        this.page = Math.max(0, page);
        this.selectedCategory = selectedCategory;

        // Container slots are added first, so menu slot ids 0-53 equal container indexes; clicked
        // and the slot constants rely on this.
        addContainerSlots();
        addPlayerInventorySlots(playerInventory);

        rebuild();
    }

    public static void open(ServerPlayer player, int page) {
        open(player, page, null);
    }

    public static void open(ServerPlayer player, int page, MarketCategory selectedCategory) {
        // The factory captures the page and category from this call, and the opening player comes
        // in through the inventory argument.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) -> new CMarketBuyMenu(containerId, inventory, page,
                        selectedCategory),
                Component.literal("CityGuard CMarkt")
        ));
    }

    /**
     * Collects slots 0-44 except the category column, giving 1-8, 10-17, 19-26, 28-35 and 37-44.
     */
    private static int[] createItemSlots() {
        List<Integer> slots = new ArrayList<>();

        for (int slot = 0; slot < SYSTEM_ROW_START; slot++) {
            if (isCategorySlot(slot)) {
                continue;
            }

            slots.add(slot);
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
     * Linear search that maps a menu slot id to its tile position. Category slots, bottom-row
     * slots and player-inventory ids (54 and up) give -1.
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
                int slotIndex = column + row * CONTAINER_COLUMNS;
                // Uses the standard chest grid of 18 px per slot, offset 8 px across and 18 px
                // down.
                int x = 8 + column * 18;
                int y = 18 + row * 18;

                this.addSlot(new LockedSlot(container, slotIndex, x, y));
            }
        }
    }

    /**
     * Main-inventory indexes 9-35 become menu slots 54-80 and the hotbar 0-8 becomes 81-89. The y
     * offsets 140 and 198 place them below the six container rows.
     */
    private void addPlayerInventorySlots(Inventory inventory) {
        int inventoryStartY = 140;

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

        int hotbarY = 198;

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
     * Redraws the whole container from the current page and category, and is called after every
     * state change.
     */
    private void rebuild() {
        container.clearContent();

        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.setItem(slot, ItemStack.EMPTY);
        }

        setupCategories();
        setupSystemRow();

        // Without a ServerPlayer (for example, a client-side instance) only categories and
        // controls are drawn, because prices need the server player.
        if (!(playerInventory.player instanceof ServerPlayer player)) {
            return;
        }

        List<Item> items = getFilteredItems();
        // Clamps the page if the list has shrunk. For example, 85 items give a last page of 2, so
        // a stored page of 5 becomes 2.
        int maxPage = getMaxPage(items.size());

        if (page > maxPage) {
            page = maxPage;
        }

        // Page 2 starts at item 80 (2 * 40).
        int startIndex = page * ITEM_SLOTS.length;

        for (int visibleIndex = 0; visibleIndex < ITEM_SLOTS.length; visibleIndex++) {
            int itemIndex = startIndex + visibleIndex;

            if (itemIndex >= items.size()) {
                break;
            }

            Item item = items.get(itemIndex);
            long price = CMarketManager.getBuyPrice(player, item);

            // Items priced at zero or less leave their tile empty instead of moving later items
            // forward, so tile i still matches item page * 40 + i, as clicked expects.
            if (price <= 0L) {
                continue;
            }

            ItemStack displayStack = new ItemStack(item);

            // The § codes set Minecraft text colours. The name shows the display name, the
            // formatted CMarkt price and the "Unendlich" tag.
            String name = "§f"
                    + MarketManager.getDisplayName(item)
                    + " §7| CMarkt: §a"
                    + MoneyFormatter.format(price)
                    + " §7| §eUnendlich";

            displayStack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            container.setItem(ITEM_SLOTS[visibleIndex], displayStack);
        }
    }

    /**
     * Each button shows a green arrow prefix when its category is selected; "Alle" is highlighted
     * when selectedCategory is null.
     */
    private void setupCategories() {
        container.setItem(
                CATEGORY_ALL_SLOT,
                createCategoryItem(Items.COMPASS, "Alle", selectedCategory == null)
        );

        container.setItem(
                CATEGORY_BUILDING_SLOT,
                createCategoryItem(
                        MarketCategory.BUILDING.getIcon(),
                        MarketCategory.BUILDING.getDisplayName(),
                        selectedCategory == MarketCategory.BUILDING
                )
        );

        container.setItem(
                CATEGORY_NATURE_SLOT,
                createCategoryItem(
                        MarketCategory.NATURE.getIcon(),
                        MarketCategory.NATURE.getDisplayName(),
                        selectedCategory == MarketCategory.NATURE
                )
        );

        container.setItem(
                CATEGORY_ORES_SLOT,
                createCategoryItem(
                        MarketCategory.ORES.getIcon(),
                        MarketCategory.ORES.getDisplayName(),
                        selectedCategory == MarketCategory.ORES
                )
        );

        container.setItem(
                CATEGORY_TOOLS_SLOT,
                createCategoryItem(
                        MarketCategory.TOOLS.getIcon(),
                        MarketCategory.TOOLS.getDisplayName(),
                        selectedCategory == MarketCategory.TOOLS
                )
        );

        container.setItem(
                CATEGORY_MISC_SLOT,
                createCategoryItem(
                        MarketCategory.MISC.getIcon(),
                        MarketCategory.MISC.getDisplayName(),
                        selectedCategory == MarketCategory.MISC
                )
        );
    }

    private ItemStack createCategoryItem(Item item, String name, boolean selected) {
        String prefix = selected ? "§a▶ " : "§e";
        return createNamedItem(item, prefix + name);
    }

    /**
     * Fills slots 46-53 with blank panes but skips 45, so the MISC button placed by
     * setupCategories stays. It then puts the close button on 46 and the arrows on 52 and 53.
     */
    private void setupSystemRow() {
        for (int slot = SYSTEM_ROW_START; slot < SYSTEM_ROW_END_EXCLUSIVE; slot++) {
            if (slot == CATEGORY_MISC_SLOT) {
                continue;
            }

            container.setItem(
                    slot,
                    createNamedItem(Items.GRAY_STAINED_GLASS_PANE, " ")
            );
        }

        container.setItem(
                CLOSE_SLOT,
                createNamedItem(Items.RED_CONCRETE, "§cSchließen")
        );

        container.setItem(
                PREVIOUS_PAGE_SLOT,
                createNamedItem(Items.ARROW, "§eVorherige Seite")
        );

        container.setItem(
                NEXT_PAGE_SLOT,
                createNamedItem(Items.ARROW, "§eNächste Seite")
        );
    }

    private List<Item> getFilteredItems() {
        if (selectedCategory == null) {
            return CMarketManager.getAvailableItems();
        }

        return CMarketManager.getAvailableItems(selectedCategory);
    }

    /**
     * Returns the zero-based last page. For example, 40 items give (39)/40 = 0 and 41 items give
     * 1; an empty list gives 0.
     */
    private int getMaxPage(int itemCount) {
        if (itemCount <= 0) {
            return 0;
        }

        return Math.max(0, (itemCount - 1) / ITEM_SLOTS.length);
    }

    private ItemStack createNamedItem(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true, so the menu stays open until it is closed on purpose.
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // All handling runs on the server; clicks from any other Player do nothing here.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Ids outside the slot list, such as clicks outside the window, go to the standard
        // handling.
        if (slotId < 0 || slotId >= slots.size()) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        // Each category button resets to page 0, because the old page may not exist in the new
        // filtered list.
        if (slotId == CATEGORY_ALL_SLOT) {
            selectedCategory = null;
            page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_BUILDING_SLOT) {
            selectedCategory = MarketCategory.BUILDING;
            page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_NATURE_SLOT) {
            selectedCategory = MarketCategory.NATURE;
            page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_ORES_SLOT) {
            selectedCategory = MarketCategory.ORES;
            page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_TOOLS_SLOT) {
            selectedCategory = MarketCategory.TOOLS;
            page = 0;
            rebuild();
            return;
        }

        if (slotId == CATEGORY_MISC_SLOT) {
            selectedCategory = MarketCategory.MISC;
            page = 0;
            rebuild();
            return;
        }

        if (slotId == CLOSE_SLOT) {
            serverPlayer.closeContainer();
            return;
        }

        if (slotId == PREVIOUS_PAGE_SLOT) {
            if (page > 0) {
                page--;
                rebuild();
            }

            return;
        }

        if (slotId == NEXT_PAGE_SLOT) {
            // The last page is worked out again from the current list, so the next-page arrow
            // stops at the real last page.
            int maxPage = getMaxPage(getFilteredItems().size());

            if (page < maxPage) {
                page++;
                rebuild();
            }

            return;
        }

        int visibleIndex = getVisibleIndexForSlot(slotId);

        if (visibleIndex >= 0) {
            List<Item> items = getFilteredItems();
            // Uses the same formula as rebuild, so the clicked tile maps to the item drawn there.
            int itemIndex = page * ITEM_SLOTS.length + visibleIndex;

            // Empty tiles past the end of the list do nothing.
            if (itemIndex < 0 || itemIndex >= items.size()) {
                return;
            }

            Item item = items.get(itemIndex);

            // Checks again at click time whether the item is allowed. If not, it shows an
            // action-bar message and redraws the page.
            if (!CMarketManager.isAllowedCMarketItem(item)) {
                serverPlayer.displayClientMessage(Component.literal("§cDieses Item ist im CMarkt nicht verfügbar."), true);
                rebuild();
                return;
            }

            CMarketBuyAmountMenu.open(serverPlayer, item, page, selectedCategory);
            return;
        }

        // The remaining bottom-row slots are blank panes, and clicks on them do nothing.
        if (slotId >= SYSTEM_ROW_START && slotId < SYSTEM_ROW_END_EXCLUSIVE) {
            return;
        }

        // Only player-inventory slots (54-89) reach this point, so they work as in a normal
        // inventory.
        super.clicked(slotId, button, clickType, player);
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
