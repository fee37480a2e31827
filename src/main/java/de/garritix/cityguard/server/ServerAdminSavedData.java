/*
 * Keeps a persistent map of frozen players, keyed by UUID string, each holding the dimension,
 * coordinates and view angles captured when they were frozen. get attaches one shared instance to
 * the overworld's data storage, and load and save translate the map to and from an NBT list.
 * freeze and unfreeze are the only mutators, and each calls setDirty so the change is written on
 * the next save.
 */
package de.garritix.cityguard.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class ServerAdminSavedData extends SavedData {

    private static final String DATA_NAME = "cityguard_server_admin";

    /**
     * Keys are UUID.toString() values so they match both the saved PlayerId strings and every
     * UUID-based lookup in this class.
     */
    private final Map<String, FrozenPosition> frozenPlayers = new HashMap<>();

    /**
     * computeIfAbsent returns the cached instance if there is one, otherwise loads it from the
     * named file via load or builds an empty one with the constructor, so every caller shares the
     * same map.
     */
    public static ServerAdminSavedData get(MinecraftServer server) {
        return server.overworld()
                .getDataStorage()
                .computeIfAbsent(
                        new SavedData.Factory<>(
                                ServerAdminSavedData::new,
                                ServerAdminSavedData::load
                        ),
                        DATA_NAME
                );
    }

    public static ServerAdminSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ServerAdminSavedData data = new ServerAdminSavedData();

        if (tag.contains("FrozenPlayers", Tag.TAG_LIST)) {
            ListTag frozenList = tag.getList("FrozenPlayers", Tag.TAG_COMPOUND);

            for (int i = 0; i < frozenList.size(); i++) {
                CompoundTag frozenTag = frozenList.getCompound(i);

                String playerId = frozenTag.getString("PlayerId");
                String dimension = frozenTag.getString("Dimension");

                // Entries without an id or dimension are dropped rather than stored under a blank
                // key, while missing numeric fields simply read as zero.
                if (playerId == null || playerId.isBlank() || dimension == null || dimension.isBlank()) {
                    continue;
                }

                FrozenPosition position = new FrozenPosition(
                        dimension,
                        frozenTag.getDouble("X"),
                        frozenTag.getDouble("Y"),
                        frozenTag.getDouble("Z"),
                        frozenTag.getFloat("Yaw"),
                        frozenTag.getFloat("Pitch")
                );

                data.frozenPlayers.put(playerId, position);
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag frozenList = new ListTag();

        // The whole map is rewritten each time, so the saved list mirrors memory, and an empty map
        // still writes an empty FrozenPlayers list.
        for (Map.Entry<String, FrozenPosition> entry : frozenPlayers.entrySet()) {
            FrozenPosition position = entry.getValue();
            CompoundTag frozenTag = new CompoundTag();

            frozenTag.putString("PlayerId", entry.getKey());
            frozenTag.putString("Dimension", position.dimension());
            frozenTag.putDouble("X", position.x());
            frozenTag.putDouble("Y", position.y());
            frozenTag.putDouble("Z", position.z());
            frozenTag.putFloat("Yaw", position.yaw());
            frozenTag.putFloat("Pitch", position.pitch());

            frozenList.add(frozenTag);
        }

        tag.put("FrozenPlayers", frozenList);
        return tag;
    }

    public boolean isFrozen(UUID playerId) {
        if (playerId == null) {
            return false;
        }

        return frozenPlayers.containsKey(playerId.toString());
    }

    public FrozenPosition getFrozenPosition(UUID playerId) {
        if (playerId == null) {
            return null;
        }

        return frozenPlayers.get(playerId.toString());
    }

    public void freeze(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Yaw comes from the Y rotation and pitch from the X rotation, and the dimension is stored
        // as resource location text such as minecraft:overworld.
        FrozenPosition position = new FrozenPosition(
                player.level().dimension().location().toString(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()
        );

        // Freezing an already frozen player replaces the earlier position with the current one.
        frozenPlayers.put(player.getUUID().toString(), position);
        setDirty();
    }

    public boolean unfreeze(UUID playerId) {
        if (playerId == null) {
            return false;
        }

        FrozenPosition removed = frozenPlayers.remove(playerId.toString());

        // Only an actual removal marks the data dirty, so an unknown or already unfrozen id
        // returns false without causing a write.
        if (removed != null) {
            setDirty();
            return true;
        }

        return false;
    }

    public record FrozenPosition(
            String dimension,
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {
    }
}
