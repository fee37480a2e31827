/*
 * Holds every team, the player-to-team index and pending invites as world saved data under one
 * name in the overworld's data storage. get returns the shared instance, creating it fresh or
 * through load, which rebuilds the three maps from NBT; save writes them back in the same tag
 * layout. teamIdByPlayer has to agree with each team's member list, so createTeam, addMember,
 * removeMember and disbandTeam update both together and also drop invites that no longer apply.
 * Mutating methods call setDirty after a real change so the game writes the data on its next save.
 */
package de.garritix.cityguard.team;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class TeamsSavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_teams";

    private static final String TAG_TEAMS = "Teams";
    private static final String TAG_TEAM_ID = "TeamId";
    private static final String TAG_TEAM_NAME = "TeamName";
    private static final String TAG_MEMBERS = "Members";
    private static final String TAG_PLAYER_UUID = "PlayerUUID";
    private static final String TAG_PLAYER_NAME = "PlayerName";
    private static final String TAG_ROLE = "Role";

    private static final String TAG_INVITES = "Invites";
    private static final String TAG_TARGET_UUID = "TargetUUID";
    private static final String TAG_TARGET_NAME = "TargetName";
    private static final String TAG_INVITER_UUID = "InviterUUID";
    private static final String TAG_INVITER_NAME = "InviterName";

    /**
     * Primary store of teams by id; load and removeMember never leave a team with zero members
     * here.
     */
    private final Map<UUID, TeamData> teamsById = new HashMap<>();
    /**
     * Reverse index from player to team id, kept in step with the member lists so membership
     * checks are a single lookup; a player maps to at most one team.
     */
    private final Map<UUID, UUID> teamIdByPlayer = new HashMap<>();
    /**
     * At most one pending invite per invited player, so a newer invite replaces the older one.
     */
    private final Map<UUID, TeamInvite> invitesByTarget = new HashMap<>();

    /**
     * The storage calls the no-argument constructor when nothing is saved yet and load when saved
     * data exists, then keeps that instance for later calls.
     */
    public static TeamsSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        TeamsSavedData::new,
                        TeamsSavedData::load
                ),
                DATA_NAME
        );
    }

    /**
     * Entries missing a required UUID or with a blank team name are skipped one by one instead of
     * failing the whole load.
     */
    public static TeamsSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        TeamsSavedData data = new TeamsSavedData();

        ListTag teamsTag = tag.getList(TAG_TEAMS, Tag.TAG_COMPOUND);

        for (int teamIndex = 0; teamIndex < teamsTag.size(); teamIndex++) {
            CompoundTag teamTag = teamsTag.getCompound(teamIndex);

            if (!teamTag.hasUUID(TAG_TEAM_ID)) {
                continue;
            }

            UUID teamId = teamTag.getUUID(TAG_TEAM_ID);
            String teamName = teamTag.getString(TAG_TEAM_NAME);

            if (teamName == null || teamName.isBlank()) {
                continue;
            }

            TeamData team = new TeamData(teamId, teamName);

            ListTag membersTag = teamTag.getList(TAG_MEMBERS, Tag.TAG_COMPOUND);

            for (int memberIndex = 0; memberIndex < membersTag.size(); memberIndex++) {
                CompoundTag memberTag = membersTag.getCompound(memberIndex);

                if (!memberTag.hasUUID(TAG_PLAYER_UUID)) {
                    continue;
                }

                UUID playerId = memberTag.getUUID(TAG_PLAYER_UUID);
                String playerName = memberTag.getString(TAG_PLAYER_NAME);
                TeamRole role = TeamRole.fromInput(memberTag.getString(TAG_ROLE));

                // Only members that TeamData reports as added go into the player index.
                boolean added = team.addMember(playerId, playerName, role);

                if (added) {
                    // If the same player is listed in two saved teams, the team read later wins in
                    // the index.
                    data.teamIdByPlayer.put(playerId, teamId);
                }
            }

            // A team whose members were all skipped is dropped, and since none of them were
            // indexed, no index entry points at it.
            if (team.getMemberCount() > 0) {
                data.teamsById.put(teamId, team);
            }
        }

        // Invites are read after teams so that an invite naming a team that was not restored can
        // be discarded.
        ListTag invitesTag = tag.getList(TAG_INVITES, Tag.TAG_COMPOUND);

        for (int inviteIndex = 0; inviteIndex < invitesTag.size(); inviteIndex++) {
            CompoundTag inviteTag = invitesTag.getCompound(inviteIndex);

            if (!inviteTag.hasUUID(TAG_TARGET_UUID)
                    || !inviteTag.hasUUID(TAG_TEAM_ID)
                    || !inviteTag.hasUUID(TAG_INVITER_UUID)) {
                continue;
            }

            UUID targetId = inviteTag.getUUID(TAG_TARGET_UUID);
            String targetName = inviteTag.getString(TAG_TARGET_NAME);
            UUID teamId = inviteTag.getUUID(TAG_TEAM_ID);
            UUID inviterId = inviteTag.getUUID(TAG_INVITER_UUID);
            String inviterName = inviteTag.getString(TAG_INVITER_NAME);

            if (!data.teamsById.containsKey(teamId)) {
                continue;
            }

            // A second saved invite for the same target overwrites the first.
            data.invitesByTarget.put(
                    targetId,
                    new TeamInvite(targetId, targetName, teamId, inviterId, inviterName)
            );
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag teamsTag = new ListTag();

        for (TeamData team : this.teamsById.values()) {
            CompoundTag teamTag = new CompoundTag();
            teamTag.putUUID(TAG_TEAM_ID, team.getTeamId());
            teamTag.putString(TAG_TEAM_NAME, team.getName());

            ListTag membersTag = new ListTag();

            for (TeamMember member : team.getMembersSorted()) {
                CompoundTag memberTag = new CompoundTag();
                memberTag.putUUID(TAG_PLAYER_UUID, member.playerId());
                memberTag.putString(TAG_PLAYER_NAME, member.playerName());
                memberTag.putString(TAG_ROLE, member.role().getId());
                membersTag.add(memberTag);
            }

            teamTag.put(TAG_MEMBERS, membersTag);
            teamsTag.add(teamTag);
        }

        tag.put(TAG_TEAMS, teamsTag);

        ListTag invitesTag = new ListTag();

        for (TeamInvite invite : this.invitesByTarget.values()) {
            // Invites for a team that no longer exists are left out, the same rule load applies.
            if (!this.teamsById.containsKey(invite.teamId())) {
                continue;
            }

            CompoundTag inviteTag = new CompoundTag();
            inviteTag.putUUID(TAG_TARGET_UUID, invite.targetId());
            inviteTag.putString(TAG_TARGET_NAME, invite.targetName());
            inviteTag.putUUID(TAG_TEAM_ID, invite.teamId());
            inviteTag.putUUID(TAG_INVITER_UUID, invite.inviterId());
            inviteTag.putString(TAG_INVITER_NAME, invite.inviterName());
            invitesTag.add(inviteTag);
        }

        tag.put(TAG_INVITES, invitesTag);

        return tag;
    }

    public boolean isInTeam(UUID playerId) {
        return playerId != null && this.teamIdByPlayer.containsKey(playerId);
    }

    public UUID getTeamIdByPlayer(UUID playerId) {
        if (playerId == null) {
            return null;
        }

        return this.teamIdByPlayer.get(playerId);
    }

    public TeamData getTeam(UUID teamId) {
        if (teamId == null) {
            return null;
        }

        return this.teamsById.get(teamId);
    }

    public TeamData getTeamByPlayer(UUID playerId) {
        UUID teamId = getTeamIdByPlayer(playerId);
        return getTeam(teamId);
    }

    /**
     * Comparison ignores case and trims the queried name, so " Guard " matches a team stored as
     * "guard".
     */
    public boolean teamNameExists(String teamName) {
        if (teamName == null || teamName.isBlank()) {
            return false;
        }

        for (TeamData team : this.teamsById.values()) {
            if (team.getName().equalsIgnoreCase(teamName.trim())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null for a blank name or null owner, an owner already in a team, or a taken name;
     * otherwise the trimmed name is used, the owner becomes the only member with the OWNER role,
     * and any invite addressed to them is cleared.
     */
    public TeamData createTeam(String teamName, UUID ownerId, String ownerName) {
        if (teamName == null || teamName.isBlank() || ownerId == null) {
            return null;
        }

        if (isInTeam(ownerId) || teamNameExists(teamName)) {
            return null;
        }

        UUID teamId = UUID.randomUUID();
        TeamData team = new TeamData(teamId, teamName.trim());

        team.addMember(ownerId, ownerName, TeamRole.OWNER);

        this.teamsById.put(teamId, team);
        this.teamIdByPlayer.put(ownerId, teamId);
        this.invitesByTarget.remove(ownerId);

        setDirty();

        return team;
    }

    /**
     * Only a player who is in no team can join, always as MEMBER, and a successful join removes
     * their pending invite.
     */
    public boolean addMember(UUID teamId, UUID playerId, String playerName) {
        if (teamId == null || playerId == null) {
            return false;
        }

        if (isInTeam(playerId)) {
            return false;
        }

        TeamData team = getTeam(teamId);

        if (team == null) {
            return false;
        }

        boolean added = team.addMember(playerId, playerName, TeamRole.MEMBER);

        if (added) {
            this.teamIdByPlayer.put(playerId, teamId);
            this.invitesByTarget.remove(playerId);
            setDirty();
        }

        return added;
    }

    public boolean removeMember(UUID playerId) {
        if (playerId == null) {
            return false;
        }

        // The index entry is removed first, so a player with no entry returns false without any
        // team being touched.
        UUID teamId = this.teamIdByPlayer.remove(playerId);

        if (teamId == null) {
            return false;
        }

        TeamData team = getTeam(teamId);

        if (team != null) {
            team.removeMember(playerId);

            // Removing the last member deletes the team; invites still naming it stay in memory,
            // but save skips them.
            if (team.getMemberCount() <= 0) {
                this.teamsById.remove(teamId);
            }
        }

        // Any invite addressed to the leaving player is dropped as well.
        this.invitesByTarget.remove(playerId);
        setDirty();

        return true;
    }

    public boolean setRole(UUID playerId, TeamRole role) {
        if (playerId == null || role == null) {
            return false;
        }

        // The team is found through the player index, so a player in no team gets false.
        TeamData team = getTeamByPlayer(playerId);

        if (team == null) {
            return false;
        }

        boolean changed = team.setRole(playerId, role);

        if (changed) {
            setDirty();
        }

        return changed;
    }

    public boolean disbandTeam(UUID teamId) {
        if (teamId == null) {
            return false;
        }

        TeamData team = this.teamsById.remove(teamId);

        if (team == null) {
            return false;
        }

        // Unlinks every member from the index and drops invites addressed to them.
        for (TeamMember member : team.getMembers().values()) {
            this.teamIdByPlayer.remove(member.playerId());
            this.invitesByTarget.remove(member.playerId());
        }

        // Also removes invites this team sent to non-members, which the member loop cannot reach.
        this.invitesByTarget.entrySet().removeIf(entry -> teamId.equals(entry.getValue().teamId()));
        setDirty();

        return true;
    }

    /**
     * Nothing here checks that the team exists or that the target is free; a newer invite replaces
     * an older one for the same target, and save and load drop invites whose team is gone.
     */
    public void createInvite(UUID targetId, String targetName, UUID teamId, UUID inviterId, String inviterName) {
        if (targetId == null || teamId == null || inviterId == null) {
            return;
        }

        this.invitesByTarget.put(targetId, new TeamInvite(
                targetId,
                targetName,
                teamId,
                inviterId,
                inviterName
        ));

        setDirty();
    }

    public TeamInvite getInvite(UUID targetId) {
        if (targetId == null) {
            return null;
        }

        return this.invitesByTarget.get(targetId);
    }

    /**
     * Returns whether an invite existed, and only an actual removal marks the data dirty.
     */
    public boolean clearInvite(UUID targetId) {
        if (targetId == null) {
            return false;
        }

        TeamInvite removed = this.invitesByTarget.remove(targetId);
        if (removed != null) {
            setDirty();
            return true;
        }

        return false;
    }
}
