// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.AnvilMenu (only the members CityGuard calls).
// Only renaming is modelled: the result is the input with the typed name, at a cost of 1 level
// (no experience is charged in the stand-in). Repairs and enchantment merging are not modelled.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends ItemCombinerMenu {
    public static final int MAX_NAME_LENGTH = 50;

    private final DataSlot cost = DataSlot.standalone();
    private String itemName;
    public int repairItemCountCost;

    public AnvilMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, playerInventory, access);
        addDataSlot(cost);
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        // Unlike the game, which also needs the player to have at least cost levels unless in
        // creative, this stub lets any set cost allow taking.
        return cost.get() > 0;
    }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        inputSlots.setItem(0, ItemStack.EMPTY);
        if (repairItemCountCost > 0) {
            ItemStack additional = inputSlots.getItem(1);
            additional.shrink(repairItemCountCost);
            inputSlots.setItem(1, additional.isEmpty() ? ItemStack.EMPTY : additional);
        } else {
            inputSlots.setItem(1, ItemStack.EMPTY);
        }
        cost.set(0);
    }

    @Override
    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        repairItemCountCost = 0;
        if (input.isEmpty() || itemName == null || itemName.isBlank()
                || itemName.equals(input.getHoverName().getString())) {
            getSlot(2).set(ItemStack.EMPTY);
            cost.set(0);
            return;
        }
        ItemStack result = input.copy();
        result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
        getSlot(2).set(result);
        cost.set(1);
    }

    public boolean setItemName(String name) {
        // Unlike the game, which filters out disallowed characters and rejects names over 50
        // instead of cutting them, this stub truncates.
        String validated = name == null ? "" : name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH) : name;
        if (validated.equals(itemName)) {
            return false;
        }
        itemName = validated;
        createResult();
        return true;
    }
}
