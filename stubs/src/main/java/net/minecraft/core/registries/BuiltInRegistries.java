// Stand-in for Minecraft 1.21.1's net.minecraft.core.registries.BuiltInRegistries (only the members CityGuard calls).
// The vanilla ids come from the data file vanilla_registry.txt beside this class (its header explains the format).
package net.minecraft.core.registries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.BeetrootBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> BLOCK =
            new DefaultedMappedRegistry<>("air", Registries.BLOCK, Block::builtInRegistryHolder);
    public static final DefaultedRegistry<Item> ITEM =
            new DefaultedMappedRegistry<>("air", Registries.ITEM, Item::builtInRegistryHolder);

    static {
        bootstrap();
    }

    private BuiltInRegistries() {
    }

    private static void bootstrap() {
        List<String[]> entries = new ArrayList<>(); // {flags, token}
        try (InputStream in = BuiltInRegistries.class.getResourceAsStream("vanilla_registry.txt")) {
            if (in == null) {
                throw new IllegalStateException("vanilla_registry.txt missing from the classpath");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
                if (line.isBlank() || line.startsWith("#") || colon < 0) {
                    continue;
                }
                for (String token : line.substring(colon + 1).trim().split("\\s+")) {
                    entries.add(new String[] {line.substring(0, colon), token});
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        Map<TagKey<Block>, List<Holder<Block>>> tags = new HashMap<>();
        for (String[] entry : entries) {
            String flags = entry[0];
            if (has(flags, 'b') || has(flags, 'x')) {
                // Only CropBlock and BeetrootBlock get their own class here; every other block is
                // a plain Block.
                Block block = has(flags, '7') ? new CropBlock() : has(flags, '3') ? new BeetrootBlock() : new Block();
                Registry.register(BLOCK, id(entry[1]), block);
                tag(tags, flags, 'l', BlockTags.LOGS, block);
                tag(tags, flags, 'p', BlockTags.MINEABLE_WITH_PICKAXE, block);
                tag(tags, flags, 'a', BlockTags.MINEABLE_WITH_AXE, block);
                tag(tags, flags, 's', BlockTags.MINEABLE_WITH_SHOVEL, block);
            }
        }
        // Tags are bound once, at class load, from the file's flags; the game fills block tags
        // from data packs when a server loads.
        BLOCK.bindTags(tags);

        for (String[] entry : entries) {
            String flags = entry[0];
            String[] itemAndBlock = entry[1].split("=");
            boolean blockItem = has(flags, 'b') || itemAndBlock.length > 1;
            if (!blockItem && !has(flags, 'i')) {
                continue;
            }
            String path = itemAndBlock[0];
            Item.Properties properties = new Item.Properties().stacksTo(has(flags, '1') ? 1 : has(flags, '6') ? 16 : 64);
            Item item;
            if (blockItem) {
                BlockItem created = new BlockItem(BLOCK.get(id(itemAndBlock[itemAndBlock.length - 1])), properties);
                created.registerBlocks(Item.BY_BLOCK, created);
                item = created;
            } else {
                // Apart from spawn eggs and block items, every item is a plain Item here, where
                // the game uses many Item subclasses.
                item = path.endsWith("_spawn_egg") ? new SpawnEggItem(properties) : new Item(properties);
            }
            Registry.register(ITEM, id(path), item);
        }
    }

    private static boolean has(String flags, char flag) {
        return flags.indexOf(flag) >= 0;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    private static void tag(Map<TagKey<Block>, List<Holder<Block>>> tags, String flags, char flag, TagKey<Block> tag, Block block) {
        if (has(flags, flag)) {
            tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(block.builtInRegistryHolder());
        }
    }
}
