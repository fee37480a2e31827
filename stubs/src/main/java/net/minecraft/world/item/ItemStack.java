// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemStack (only the members CityGuard calls).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;

/** An item, a count and the components set on this stack (none means the item's defaults). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    private ItemStack(Void unused) {
        this.item = null;
        this.components = new HashMap<>();
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new HashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        // Unlike the game, which reads the stack's own max stack size component so one stack can
        // override its item's limit, this stub always uses the item's default.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isDamaged() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage != null && damage > 0;
    }

    /** The stand-in has no enchantment component, so no stack is enchanted. */
    public boolean isEnchanted() {
        return false;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** Takes up to amount items off this stack and returns them as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        return customName != null ? customName : getItem().getName(this);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        // Text components are reduced to plain strings, so two names with the same text but
        // different styles count as equal here, unlike the game, which compares them in full,
        // style included.
        return a.isEmpty() && b.isEmpty() || a.comparableComponents().equals(b.comparableComponents());
    }

    /** Components with text values reduced to their strings, since chat components compare by content. */
    private Map<DataComponentType<?>, Object> comparableComponents() {
        Map<DataComponentType<?>, Object> result = new HashMap<>();
        components.forEach((type, value) -> result.put(type,
                value instanceof Component c ? c.getString()
                        : value instanceof ItemLore lore ? lore.lines().stream().map(Component::getString).toList()
                        : value));
        return result;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
