/*
 * Stores server-wide settings in one SavedData kept in the overworld's data storage: a spawn
 * point, a maintenance flag, welcome, join and leave messages, first-join options, an ordered rule
 * list and a set of known player IDs. get() returns the shared instance, building an empty one
 * with the no-arg constructor or decoding a stored tag through load, and save writes the same keys
 * back. Every mutator that changes state calls setDirty so the storage writes the change on its
 * next save, while getters read fields directly. Each message is a has-flag plus text, and blank
 * input clears it.
 */
package de.garritix.cityguard.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class ServerCoreSavedData extends SavedData {
    /**
     * Key under which the data storage files and looks up this data; changing it makes existing
     * worlds start from a fresh default instance.
     */
    private static final String DATA_NAME = "cityguard_server_core";

    /**
     * Stays false until setSpawn runs, so until then the coordinates are only the defaults (0.5,
     * 64.0, 0.5 in the overworld), and callers should check hasSpawn() before using them.
     */
    private boolean hasSpawn = false;
    private String spawnDimension = "minecraft:overworld";
    private double spawnX = 0.5;
    private double spawnY = 64.0;
    private double spawnZ = 0.5;
    private float spawnYaw = 0.0F;
    private float spawnPitch = 0.0F;

    private boolean maintenanceEnabled = false;
    /**
     * The setters set each flag only together with non-blank trimmed text, and the clear methods
     * reset the text to an empty string, so a true flag always comes with usable text.
     */
    private boolean hasWelcomeMessage = false;
    private String welcomeMessage = "";
    private boolean hasJoinMessage = false;
    private String joinMessage = "";
    private boolean hasLeaveMessage = false;
    private String leaveMessage = "";

    private boolean showRulesOnFirstJoin = false;
    private boolean teleportToSpawnOnFirstJoin = false;

    /**
     * Keeps insertion order; removeRule indexes into this list, and save writes it in the same
     * order.
     */
    private final List<String> rules = new ArrayList<>();
    /**
     * Player IDs as strings; the set drops duplicates, which markKnownPlayer relies on to dirty
     * only on a first mark.
     */
    private final Set<String> knownPlayers = new HashSet<>();

    /**
     * The instance lives in the overworld's storage whatever dimension the caller is in, so every
     * caller shares one copy.
     */
    public static ServerCoreSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(ServerCoreSavedData::new, ServerCoreSavedData::load),
                DATA_NAME
        );
    }

    /**
     * Missing keys read as NBT defaults (false, 0, empty string), not as the field initialisers: a
     * tag without SpawnY loads spawnY as 0.0, not 64.0.
     */
    public static ServerCoreSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ServerCoreSavedData data = new ServerCoreSavedData();

        data.hasSpawn = tag.getBoolean("HasSpawn");
        data.spawnDimension = tag.getString("SpawnDimension");
        data.spawnX = tag.getDouble("SpawnX");
        data.spawnY = tag.getDouble("SpawnY");
        data.spawnZ = tag.getDouble("SpawnZ");
        data.spawnYaw = tag.getFloat("SpawnYaw");
        data.spawnPitch = tag.getFloat("SpawnPitch");

        // A missing SpawnDimension reads as an empty string, so this restores the overworld
        // instead of keeping a blank dimension ID.
        if (data.spawnDimension == null || data.spawnDimension.isBlank()) {
            data.spawnDimension = "minecraft:overworld";
        }

        data.maintenanceEnabled = tag.getBoolean("MaintenanceEnabled");
        data.hasWelcomeMessage = tag.getBoolean("HasWelcomeMessage");
        data.welcomeMessage = tag.getString("WelcomeMessage");
        data.hasJoinMessage = tag.getBoolean("HasJoinMessage");
        data.joinMessage = tag.getString("JoinMessage");
        data.hasLeaveMessage = tag.getBoolean("HasLeaveMessage");
        data.leaveMessage = tag.getString("LeaveMessage");

        data.showRulesOnFirstJoin = tag.getBoolean("ShowRulesOnFirstJoin");
        data.teleportToSpawnOnFirstJoin = tag.getBoolean("TeleportToSpawnOnFirstJoin");

        data.rules.clear();
        // Only a list under Rules is read, element by element as strings; blank entries are
        // skipped so restored rules match what addRule accepts.
        if (tag.contains("Rules", Tag.TAG_LIST)) {
            ListTag rulesTag = tag.getList("Rules", Tag.TAG_STRING);
            for (int i = 0; i < rulesTag.size(); i++) {
                String rule = rulesTag.getString(i);
                if (rule != null && !rule.isBlank()) {
                    data.rules.add(rule);
                }
            }
        }

        data.knownPlayers.clear();
        // Same handling as the rules; a duplicate ID collapses into one entry of the set.
        if (tag.contains("KnownPlayers", Tag.TAG_LIST)) {
            ListTag playersTag = tag.getList("KnownPlayers", Tag.TAG_STRING);
            for (int i = 0; i < playersTag.size(); i++) {
                String playerId = playersTag.getString(i);
                if (playerId != null && !playerId.isBlank()) {
                    data.knownPlayers.add(playerId);
                }
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("HasSpawn", hasSpawn);
        tag.putString("SpawnDimension", spawnDimension);
        tag.putDouble("SpawnX", spawnX);
        tag.putDouble("SpawnY", spawnY);
        tag.putDouble("SpawnZ", spawnZ);
        tag.putFloat("SpawnYaw", spawnYaw);
        tag.putFloat("SpawnPitch", spawnPitch);

        tag.putBoolean("MaintenanceEnabled", maintenanceEnabled);
        tag.putBoolean("HasWelcomeMessage", hasWelcomeMessage);
        tag.putString("WelcomeMessage", welcomeMessage);
        tag.putBoolean("HasJoinMessage", hasJoinMessage);
        tag.putString("JoinMessage", joinMessage);
        tag.putBoolean("HasLeaveMessage", hasLeaveMessage);
        tag.putString("LeaveMessage", leaveMessage);

        tag.putBoolean("ShowRulesOnFirstJoin", showRulesOnFirstJoin);
        tag.putBoolean("TeleportToSpawnOnFirstJoin", teleportToSpawnOnFirstJoin);

        ListTag rulesTag = new ListTag();
        // Blank entries are skipped here as well, so a save never writes a rule that load would
        // drop.
        for (String rule : rules) {
            if (rule != null && !rule.isBlank()) {
                rulesTag.add(StringTag.valueOf(rule));
            }
        }
        tag.put("Rules", rulesTag);

        ListTag playersTag = new ListTag();
        for (String playerId : knownPlayers) {
            if (playerId != null && !playerId.isBlank()) {
                playersTag.add(StringTag.valueOf(playerId));
            }
        }
        tag.put("KnownPlayers", playersTag);

        return tag;
    }

    public boolean hasSpawn() {
        return hasSpawn;
    }

    public String getSpawnDimension() {
        return spawnDimension;
    }

    public double getSpawnX() {
        return spawnX;
    }

    public double getSpawnY() {
        return spawnY;
    }

    public double getSpawnZ() {
        return spawnZ;
    }

    public float getSpawnYaw() {
        return spawnYaw;
    }

    public float getSpawnPitch() {
        return spawnPitch;
    }

    /**
     * Takes the dimension ID as a string (for example "minecraft:the_nether"), the exact position,
     * and the facing as yaw from getYRot and pitch from getXRot.
     */
    public void setSpawn(ServerPlayer player) {
        hasSpawn = true;
        spawnDimension = player.level().dimension().location().toString();
        spawnX = player.getX();
        spawnY = player.getY();
        spawnZ = player.getZ();
        spawnYaw = player.getYRot();
        spawnPitch = player.getXRot();
        setDirty();
    }

    public boolean isMaintenanceEnabled() {
        return maintenanceEnabled;
    }

    public void setMaintenanceEnabled(boolean maintenanceEnabled) {
        this.maintenanceEnabled = maintenanceEnabled;
        setDirty();
    }

    public boolean hasWelcomeMessage() {
        return hasWelcomeMessage;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    /**
     * Null or blank input clears the message instead; other text is trimmed, so "  Hi  " is stored
     * as "Hi".
     */
    public void setWelcomeMessage(String welcomeMessage) {
        if (welcomeMessage == null || welcomeMessage.isBlank()) {
            clearWelcomeMessage();
            return;
        }

        hasWelcomeMessage = true;
        this.welcomeMessage = welcomeMessage.trim();
        setDirty();
    }

    public void clearWelcomeMessage() {
        hasWelcomeMessage = false;
        welcomeMessage = "";
        setDirty();
    }

    public boolean hasJoinMessage() {
        return hasJoinMessage;
    }

    public String getJoinMessage() {
        return joinMessage;
    }

    /**
     * Same rule as the welcome message: blank input clears, other text is stored trimmed.
     */
    public void setJoinMessage(String joinMessage) {
        if (joinMessage == null || joinMessage.isBlank()) {
            clearJoinMessage();
            return;
        }

        hasJoinMessage = true;
        this.joinMessage = joinMessage.trim();
        setDirty();
    }

    public void clearJoinMessage() {
        hasJoinMessage = false;
        joinMessage = "";
        setDirty();
    }

    public boolean hasLeaveMessage() {
        return hasLeaveMessage;
    }

    public String getLeaveMessage() {
        return leaveMessage;
    }

    /**
     * Same rule as the other messages.
     */
    public void setLeaveMessage(String leaveMessage) {
        if (leaveMessage == null || leaveMessage.isBlank()) {
            clearLeaveMessage();
            return;
        }

        hasLeaveMessage = true;
        this.leaveMessage = leaveMessage.trim();
        setDirty();
    }

    public void clearLeaveMessage() {
        hasLeaveMessage = false;
        leaveMessage = "";
        setDirty();
    }

    public boolean isShowRulesOnFirstJoin() {
        return showRulesOnFirstJoin;
    }

    public void setShowRulesOnFirstJoin(boolean showRulesOnFirstJoin) {
        this.showRulesOnFirstJoin = showRulesOnFirstJoin;
        setDirty();
    }

    public boolean isTeleportToSpawnOnFirstJoin() {
        return teleportToSpawnOnFirstJoin;
    }

    public void setTeleportToSpawnOnFirstJoin(boolean teleportToSpawnOnFirstJoin) {
        this.teleportToSpawnOnFirstJoin = teleportToSpawnOnFirstJoin;
        setDirty();
    }

    /**
     * Read-only view of the live list: later changes show through it, and it can't be used to
     * change rules without setDirty running.
     */
    public List<String> getRules() {
        return Collections.unmodifiableList(rules);
    }

    /**
     * Blank rules are ignored without dirtying; " No griefing " is stored as "No griefing".
     */
    public void addRule(String rule) {
        if (rule == null || rule.isBlank()) {
            return;
        }

        rules.add(rule.trim());
        setDirty();
    }

    /**
     * Zero-based, so 0 removes the first rule and the later rules shift down by one; an index
     * outside 0..size-1 returns null and changes nothing.
     */
    public String removeRule(int zeroBasedIndex) {
        if (zeroBasedIndex < 0 || zeroBasedIndex >= rules.size()) {
            return null;
        }

        String removedRule = rules.remove(zeroBasedIndex);
        setDirty();
        return removedRule;
    }

    /**
     * Marks the data dirty even when the list was already empty.
     */
    public void clearRules() {
        rules.clear();
        setDirty();
    }

    /**
     * Matching is exact string equality, so an ID must be passed in the same string form it was
     * marked with.
     */
    public boolean isKnownPlayer(String playerUuid) {
        if (playerUuid == null || playerUuid.isBlank()) {
            return false;
        }

        return knownPlayers.contains(playerUuid);
    }

    public void markKnownPlayer(String playerUuid) {
        if (playerUuid == null || playerUuid.isBlank()) {
            return;
        }

        // Set.add returns false for an ID that is already present, so repeated marks don't dirty
        // the data.
        if (knownPlayers.add(playerUuid)) {
            setDirty();
        }
    }
}
