/*
 * Keeps two persistent, server-wide records: a set of position keys and a running count per
 * player, dimension, position and block type. Each position key stands for a block position in a
 * dimension that was marked and can be consumed once. get returns the instance stored under
 * DATA_NAME, creating it through the constructor or rebuilding it through load. m_7176_ writes
 * both collections back in the same tag layout that load reads. Every method that changes a
 * collection then calls m_77762_, and consumeIfPlaced does so only when a key was really removed.
 */
package de.garritix.cityguard.jobs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Merkt sich markierte Blockpositionen pro Dimension und zählt
 * Bauplatzierungen pro Spieler, Position und Blocktyp.
 */
public class PlacedBlockTrackerSavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_placed_reward_blocks";
    private static final String TAG_POSITIONS = "Positions";
    private static final String TAG_BUILDER_PLACEMENTS = "BuilderPlacements";
    private static final String TAG_KEY = "Key";
    private static final String TAG_COUNT = "Count";

    /**
     * Keys come from createPositionKey; because this is a set, marking the same block twice stores
     * one entry, so a single consumeIfPlaced clears it.
     */
    private final Set<String> positions = new HashSet<>();
    /**
     * Keys come from createBuilderPlacementKey; the code here only adds or raises entries and
     * never removes them.
     */
    private final Map<String, Integer> builderPlacementCounts = new HashMap<>();

    public static PlacedBlockTrackerSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                PlacedBlockTrackerSavedData::load,
                PlacedBlockTrackerSavedData::new,
                DATA_NAME
        );
    }

    public static PlacedBlockTrackerSavedData load(CompoundTag tag) {
        PlacedBlockTrackerSavedData data = new PlacedBlockTrackerSavedData();
        ListTag positionsTag = tag.m_128437_(TAG_POSITIONS, 8);
        for (int i = 0; i < positionsTag.size(); i++) {
            data.positions.add(positionsTag.m_128778_(i));
        }

        ListTag builderPlacementsTag = tag.m_128437_(TAG_BUILDER_PLACEMENTS, 10);
        for (int i = 0; i < builderPlacementsTag.size(); i++) {
            CompoundTag placementTag = builderPlacementsTag.m_128728_(i);
            String key = placementTag.m_128461_(TAG_KEY);
            // Negative stored counts become 0, and those are dropped together with blank keys, so
            // the map only ever holds positive counts.
            int count = Math.max(0, placementTag.m_128451_(TAG_COUNT));
            if (!key.isBlank() && count > 0) {
                data.builderPlacementCounts.put(key, count);
            }
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag positionsTag = new ListTag();
        for (String position : positions) {
            positionsTag.add(StringTag.m_129297_(position));
        }
        tag.m_128365_(TAG_POSITIONS, positionsTag);

        ListTag builderPlacementsTag = new ListTag();
        for (Map.Entry<String, Integer> entry : builderPlacementCounts.entrySet()) {
            CompoundTag placementTag = new CompoundTag();
            placementTag.m_128359_(TAG_KEY, entry.getKey());
            placementTag.m_128405_(TAG_COUNT, Math.max(0, entry.getValue()));
            builderPlacementsTag.add(placementTag);
        }
        tag.m_128365_(TAG_BUILDER_PLACEMENTS, builderPlacementsTag);
        return tag;
    }

    public void markPlaced(ServerLevel level, BlockPos pos) {
        positions.add(createPositionKey(level, pos));
        m_77762_();
    }

    public boolean consumeIfPlaced(ServerLevel level, BlockPos pos) {
        // Returns true once per mark; a second call for the same block, or a call for an unmarked
        // block, finds no key and returns false.
        boolean removed = positions.remove(createPositionKey(level, pos));
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    public int incrementAndGetBuilderPlacementCount(ServerLevel level, BlockPos pos, BlockState state, UUID playerId) {
        String key = createBuilderPlacementKey(level, pos, state, playerId);
        // A key not seen before counts from 0, so the first placement returns 1 and the next one
        // returns 2.
        int newCount = builderPlacementCounts.getOrDefault(key, 0) + 1;
        builderPlacementCounts.put(key, newCount);
        m_77762_();
        return newCount;
    }

    private static String createPositionKey(ServerLevel level, BlockPos pos) {
        ResourceLocation dimensionId = level.m_46472_().m_135782_();
        // For example, a dimension id with position (10, 64, -3) gives "<dimension>|10|64|-3"; the
        // dimension part keeps equal coordinates in different dimensions apart.
        return dimensionId + "|" + pos.m_123341_() + "|" + pos.m_123342_() + "|" + pos.m_123343_();
    }

    private static String createBuilderPlacementKey(ServerLevel level, BlockPos pos, BlockState state, UUID playerId) {
        ResourceLocation dimensionId = level.m_46472_().m_135782_();
        ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        // Uses the same layout as the position key with the player UUID in front and the block
        // registry id at the end, so the same spot is counted separately per player and per block
        // type.
        return playerId + "|" + dimensionId + "|" + pos.m_123341_() + "|" + pos.m_123342_() + "|" + pos.m_123343_() + "|" + blockId;
    }
}
