// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Inventory (only the members CityGuard calls).
// Only the 36 main slots (0-8 hotbar, 9-35 main rows) are modelled; armor and offhand are not.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;

    public final List<ItemStack> items = new ArrayList<>(INVENTORY_SIZE);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            items.add(ItemStack.EMPTY);
        }
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** Adds as much of the stack as fits (merging first, then free slots) and shrinks it by that. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (slot >= 0) {
            ItemStack target = items.get(slot);
            if (target.isEmpty()) {
                items.set(slot, stack.split(getMaxStackSize(stack)));
            } else if (ItemStack.isSameItemSameComponents(target, stack)) {
                int amount = Math.min(stack.getCount(), getMaxStackSize(target) - target.getCount());
                if (amount > 0) {
                    target.grow(amount);
                    stack.shrink(amount);
                }
            }
        } else {
            mergeInto(selected, stack);
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                mergeInto(i, stack);
            }
            int free;
            while (!stack.isEmpty() && (free = getFreeSlot()) >= 0) {
                items.set(free, stack.split(getMaxStackSize(stack)));
            }
        }
        setChanged();
        if (!stack.isEmpty() && player != null && player.isCreative()) {
            stack.setCount(0);
        }
        return stack.isEmpty();
    }

    private void mergeInto(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) {
            return;
        }
        ItemStack target = items.get(slot);
        if (!target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack)) {
            int amount = Math.min(stack.getCount(), getMaxStackSize(target) - target.getCount());
            if (amount > 0) {
                target.grow(amount);
                stack.shrink(amount);
            }
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= items.size() || amount <= 0 || items.get(slot).isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = items.get(slot).split(amount);
        if (items.get(slot).isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (!stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public int getContainerSize() {
        // The game counts 41 slots here (main, four armor, offhand); this stub counts only the 36
        // main ones.
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setChanged() {
        // The game counts changes here for client sync; the stand-in has no client.
    }

    @Override
    public boolean stillValid(Player player) {
        // The game refuses when this inventory's player is removed or the other player is out of
        // reach; this stub always accepts.
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.EMPTY);
        }
    }
}
