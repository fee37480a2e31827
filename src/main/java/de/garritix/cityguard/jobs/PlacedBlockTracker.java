package de.garritix.cityguard.jobs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Global state across all levels; each key includes the dimension so equal coordinates in
 * different worlds stay apart.
 */
public final class PlacedBlockTracker {

    /**
     * Speichert alle Positionen, die Spieler platziert haben.
     *
     * Diese Daten bleiben aktuell nur im RAM des Servers.
     * Nach einem Neustart sind sie weg.
     */
    private static final Set<String> PLACED_BLOCKS = new HashSet<>();

    /**
     * Speichert, wie oft derselbe Block am selben Ort platziert wurde.
     */
    private static final Map<String, Integer> BUILDER_REPEAT_COUNT = new HashMap<>();

    private PlacedBlockTracker() {
    }

    /**
     * Wird benutzt, wenn ein Spieler einen Block platziert.
     */
    public static void markPlaced(ServerLevel level, BlockPos pos, BlockState state) {
        if (level == null || pos == null || state == null) {
            return;
        }

        PLACED_BLOCKS.add(positionKey(level, pos));

        // Includes the block's registry id, so a different block at the same spot is counted
        // separately.
        String repeatKey = positionKey(level, pos)
                + "|"
                + state.getBlock().builtInRegistryHolder().key().location();

        // Counted on placement. removePlaced does not touch this counter, so it only grows while
        // the server runs.
        int count = BUILDER_REPEAT_COUNT.getOrDefault(repeatKey, 0) + 1;
        BUILDER_REPEAT_COUNT.put(repeatKey, count);
    }

    /**
     * Prüft, ob ein Spieler den Block an dieser Position platziert hat.
     */
    public static boolean wasPlayerPlaced(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }

        return PLACED_BLOCKS.contains(positionKey(level, pos));
    }

    /**
     * Wird nach dem Abbau aufgerufen.
     * Die Wiederholungszähler bleiben erhalten.
     */
    public static void removePlaced(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }

        PLACED_BLOCKS.remove(positionKey(level, pos));
    }

    /**
     * Entscheidet, ob ein vom Spieler platzierter Block noch Geld geben darf.
     *
     * Erlaubt:
     * - 1x Platzieren + Abbauen
     * - 2x Platzieren + Abbauen
     * - 3x Platzieren + Abbauen
     *
     * Blockiert:
     * - ab dem 4. Mal denselben Block am selben Ort platzieren
     */
    public static boolean shouldRewardBuilder(ServerLevel level, BlockPos pos, BlockState state) {
        if (level == null || pos == null || state == null) {
            return false;
        }

        String repeatKey = positionKey(level, pos)
                + "|"
                + state.getBlock().builtInRegistryHolder().key().location();

        // Positions that were never placed read as 0 and are allowed.
        int count = BUILDER_REPEAT_COUNT.getOrDefault(repeatKey, 0);

        // The count is already raised when the block is placed, so the 4th placement sees 4 and
        // is blocked.
        return count <= 3;
    }

    /**
     * Format "dimension|x|y|z"; the repeat key appends "|blockId" to it.
     */
    private static String positionKey(ServerLevel level, BlockPos pos) {
        ResourceLocation dimensionId = level.dimension().location();

        return dimensionId.toString()
                + "|"
                + pos.getX()
                + "|"
                + pos.getY()
                + "|"
                + pos.getZ();
    }
}
