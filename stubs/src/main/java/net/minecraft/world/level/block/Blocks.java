// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks (only the constants CityGuard names).
// Each constant is the entry of BuiltInRegistries.BLOCK with that id; add one with a new get("id") line.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = get("air");
    public static final Block ANCIENT_DEBRIS = get("ancient_debris");
    public static final Block BEDROCK = get("bedrock");
    public static final Block CLAY = get("clay");
    public static final Block COAL_ORE = get("coal_ore");
    public static final Block COARSE_DIRT = get("coarse_dirt");
    public static final Block COPPER_ORE = get("copper_ore");
    public static final Block DEEPSLATE_COAL_ORE = get("deepslate_coal_ore");
    public static final Block DEEPSLATE_COPPER_ORE = get("deepslate_copper_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = get("deepslate_diamond_ore");
    public static final Block DEEPSLATE_EMERALD_ORE = get("deepslate_emerald_ore");
    public static final Block DEEPSLATE_GOLD_ORE = get("deepslate_gold_ore");
    public static final Block DEEPSLATE_IRON_ORE = get("deepslate_iron_ore");
    public static final Block DEEPSLATE_LAPIS_ORE = get("deepslate_lapis_ore");
    public static final Block DEEPSLATE_REDSTONE_ORE = get("deepslate_redstone_ore");
    public static final Block DIAMOND_ORE = get("diamond_ore");
    public static final Block DIRT = get("dirt");
    public static final Block EMERALD_ORE = get("emerald_ore");
    public static final Block GOLD_ORE = get("gold_ore");
    public static final Block GRASS_BLOCK = get("grass_block");
    public static final Block GRAVEL = get("gravel");
    public static final Block IRON_ORE = get("iron_ore");
    public static final Block LAPIS_ORE = get("lapis_ore");
    public static final Block MUD = get("mud");
    public static final Block NETHER_GOLD_ORE = get("nether_gold_ore");
    public static final Block NETHER_QUARTZ_ORE = get("nether_quartz_ore");
    public static final Block RED_SAND = get("red_sand");
    public static final Block REDSTONE_ORE = get("redstone_ore");
    public static final Block ROOTED_DIRT = get("rooted_dirt");
    public static final Block SAND = get("sand");
    public static final Block SOUL_SAND = get("soul_sand");
    public static final Block SOUL_SOIL = get("soul_soil");
    public static final Block STONE = get("stone");

    private Blocks() {
    }

    /**
     * Looks the id up in an already filled registry and throws IllegalStateException when it is
     * missing, whereas the game's Blocks creates and registers each block itself.
     */
    private static Block get(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            throw new IllegalStateException("Stand-in block registry has no " + id);
        }
        return BuiltInRegistries.BLOCK.get(id);
    }
}
