// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items (only the constants CityGuard names).
// Each constant is the entry of BuiltInRegistries.ITEM with that id; add one with a new get("id") line.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = get("air");
    public static final Item ARROW = get("arrow");
    public static final Item BARRIER = get("barrier");
    public static final Item BEDROCK = get("bedrock");
    public static final Item BOOK = get("book");
    public static final Item BRICKS = get("bricks");
    public static final Item CHAIN_COMMAND_BLOCK = get("chain_command_block");
    public static final Item CHEST = get("chest");
    public static final Item COMMAND_BLOCK = get("command_block");
    public static final Item COMMAND_BLOCK_MINECART = get("command_block_minecart");
    public static final Item COMPASS = get("compass");
    public static final Item DEBUG_STICK = get("debug_stick");
    public static final Item GRAY_STAINED_GLASS_PANE = get("gray_stained_glass_pane");
    public static final Item IRON_ORE = get("iron_ore");
    public static final Item IRON_PICKAXE = get("iron_pickaxe");
    public static final Item JIGSAW = get("jigsaw");
    public static final Item KNOWLEDGE_BOOK = get("knowledge_book");
    public static final Item LIGHT = get("light");
    public static final Item LIME_CONCRETE = get("lime_concrete");
    public static final Item OAK_SAPLING = get("oak_sapling");
    public static final Item PAPER = get("paper");
    public static final Item RED_CONCRETE = get("red_concrete");
    public static final Item REPEATING_COMMAND_BLOCK = get("repeating_command_block");
    public static final Item SPAWNER = get("spawner");
    public static final Item STRUCTURE_BLOCK = get("structure_block");
    public static final Item STRUCTURE_VOID = get("structure_void");

    private Items() {
    }

    /**
     * Looks the id up in an already filled registry and throws IllegalStateException when it is
     * missing, whereas the game's Items creates and registers each item itself.
     */
    private static Item get(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalStateException("Stand-in item registry has no " + id);
        }
        return BuiltInRegistries.ITEM.get(id);
    }
}
