/*
 * Drives the team claim feature through console lines and checks the exact chat, action-bar, world
 * and particle output. It covers claiming and freeing chunks, the cases where a claim is refused,
 * block protection by chunk and dimension, persistence across a restart, entry and exit messages,
 * and border particles. Each test builds its world with hostWithTeamNord, then sends player
 * commands and world events through ConsoleHost.run or text and compares the returned lines. Ticks
 * only pass when a test sends a tick line, so all timed output appears at predictable points.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaimTest {
    /**
     * JUnit fills this with a fresh empty folder for each test, so every ConsoleHost starts with
     * no saved teams, claims or balances.
     */
    @TempDir
    Path directory;

    /**
     * Joins the owner, sets their balance to 1500 € and has them create team Nord, then joins the
     * others without a team. The money has to be set before team create runs as the owner's
     * command. Every player starts at the spawn in chunk [0, 0], so a claim made there covers the
     * spot where everyone stands.
     */
    private ConsoleHost hostWithTeamNord(String owner, String... others) {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join " + owner, "/cityguard money set " + owner + " 1500", owner + " /cityguard team create Nord");
        for (String other : others) {
            host.run("join " + other);
        }
        return host;
    }

    /** What the ticks printed, without the sidebar updates. */
    private static String ticks(ConsoleHost host, int count) {
        // Runs all count ticks in one console line and drops every line containing [sidebar], so
        // only messages and particles are compared; when nothing else was printed the result is
        // the empty string.
        return String.join("\n", host.run("tick " + count).stream().filter(line -> !line.contains("[sidebar]")).toList());
    }

    @Test
    void claimedChunkIsProtectedFromOtherPlayers() {
        ConsoleHost host = hostWithTeamNord("Alice", "Bob");

        String claim = host.text("Alice /cityguard team claim");
        // startsWith, because the line goes on after the cost; chunk [0, 0] follows from Alice
        // still standing at the spawn.
        assertTrue(claim.startsWith("Alice [chat] Chunk erfolgreich geclaimt. Team: Nord | Chunk: [0, 0] | Kosten: 100,00 €"), claim);
        assertEquals("Alice [chat] Claim-Info:\nAlice [chat] Team: Nord\nAlice [chat] Dimension: minecraft:overworld\nAlice [chat] Chunk: [0, 0]",
                host.text("Alice /cityguard team claiminfo"));
        assertEquals("Alice [chat] Claims von Team Nord (1):\nAlice [chat] - minecraft:overworld [0, 0]", host.text("Alice /cityguard team claims"));

        // Every refused action prints this action-bar line first and the world's report second,
        // hence the shared prefix.
        String denied = "Bob [action bar] §cDieser Chunk gehört Team §eNord§c.\n";
        // x 3 and z 15 both lie in 0..15, so the block is in chunk [0, 0]; the height plays no
        // part.
        assertEquals(denied + "[World] Bob could not break minecraft:stone at 3, 64, 15", host.text("break Bob minecraft:stone 3 64 15"));
        assertEquals(denied + "[World] Bob could not place minecraft:stone at 3, 65, 3", host.text("place Bob minecraft:stone 3 65 3"));
        assertEquals(denied + "[World] Bob could not use the block at 3, 64, 3", host.text("use Bob 3 64 3"));
        // x 16 is the first column of chunk [1, 0], which nobody holds, so the same break succeeds
        // one block further on.
        assertEquals("[World] Bob broke minecraft:stone at 3, 64, 16", host.text("break Bob minecraft:stone 3 64 16"));
        // Members of the owning team may still build inside their claim.
        assertEquals("[World] Alice broke minecraft:stone at 3, 64, 3", host.text("break Alice minecraft:stone 3 64 3"));
    }

    @Test
    void claimsAreRefusedWhereTheyMayNotBeMadeAndFreedOnlyByTheirTeam() {
        ConsoleHost host = hostWithTeamNord("Alice", "Bob", "Carl");
        // Founding Sued leaves Bob below the 100 € claim cost, as the refusal after his teleport
        // shows.
        host.run("Alice /cityguard team claim", "/cityguard money set Bob 1000", "Bob /cityguard team create Sued");

        // The refusals come in turn: no team, a chunk the own team holds, a chunk another team
        // holds, then unclaiming another team's chunk.
        assertEquals("Carl [chat] §cDu bist in keinem Team.", host.text("Carl /cityguard team claim"));
        assertEquals("Alice [chat] §cDieser Chunk gehört bereits deinem Team.", host.text("Alice /cityguard team claim"));
        assertEquals("Bob [chat] §cDieser Chunk gehört bereits dem Team Nord.", host.text("Bob /cityguard team claim"));
        assertEquals("Bob [chat] §cDieser Chunk gehört dem Team Nord.", host.text("Bob /cityguard team unclaim"));
        // get(1) skips the action-bar refusal that is printed first.
        assertEquals("[World] Bob could not break minecraft:stone at 1, 64, 1", host.run("break Bob minecraft:stone 1 64 1").get(1));
        // x and z 40 lie in chunk [2, 2], which no team holds.
        host.run("tp Bob 40 64 40");
        assertEquals("Bob [chat] §cDu brauchst 100,00 € zum Claimen eines Chunks.", host.text("Bob /cityguard team claim"));
        host.run("/cityguard server gamemode Alice creative", "tp Alice 40 64 40");
        // The game mode is refused as its own case, with its own message.
        assertEquals("Alice [chat] §cDu kannst im Creative- oder Spectator-Modus keine Chunks claimen.", host.text("Alice /cityguard team claim"));
        // Unclaiming a neutral chunk gets its own refusal.
        assertEquals("Alice [chat] §cDieser Chunk ist neutral.", host.text("Alice /cityguard team unclaim"));

        host.run("tp Alice 0 64 0");
        // Only back in chunk [0, 0], her team's claim, does unclaiming succeed, and the protection
        // ends at once.
        assertTrue(host.text("Alice /cityguard team unclaim").startsWith("Alice [chat] Chunk erfolgreich freigegeben. Chunk: [0, 0]"));
        assertEquals("[World] Bob broke minecraft:stone at 1, 64, 1", host.text("break Bob minecraft:stone 1 64 1"));
        // Of the 1500 € set at the start, founding Nord, the claim and its release leave 400 €.
        assertEquals("Alice [chat] Dein Kontostand: 400,00 €", host.text("Alice /cityguard money"));
    }

    @Test
    void claimsAreKeptPerChunkAndDimensionAcrossARestartAndGoWithTheTeam() {
        ConsoleHost host = hostWithTeamNord("Alice", "Bob");
        // At -5, -5 the chunk is [-1, -1], because chunk coordinates round down (-5 / 16 becomes
        // -1). The nether claim at 0, 0 is held apart from the overworld chunk [0, 0], which stays
        // free.
        host.run("tp Alice -5 64 -5", "Alice /cityguard team claim", "tp Alice 0 64 0 minecraft:the_nether", "Alice /cityguard team claim");

        // Teams and claims must come back from the folder; players have to join again after the
        // restart.
        host.restart();
        host.run("join Alice", "join Bob");
        assertEquals("Alice [chat] Claims von Team Nord (2):\nAlice [chat] - minecraft:overworld [-1, -1]\nAlice [chat] - minecraft:the_nether [0, 0]",
                host.text("Alice /cityguard team claims"));
        // x -16 is still chunk -1, which spans -16..-1, while x -17 is chunk -2, so the border
        // lies between them; z -1 is chunk -1.
        assertTrue(host.text("break Bob minecraft:stone -16 64 -1").contains("Bob could not break"));
        assertTrue(host.text("break Bob minecraft:stone -17 64 -1").contains("Bob broke"));
        // Overworld [0, 0] was never claimed here, so Bob may break there, while the same
        // coordinates in the nether are protected.
        assertTrue(host.text("break Bob minecraft:stone 0 64 0").contains("Bob broke"));
        host.run("dimension Bob minecraft:the_nether");
        assertTrue(host.text("break Bob minecraft:stone 0 64 0").contains("Bob could not break"));

        // The owner leaving dissolves the team and removes its claims in both dimensions, which
        // frees the nether spot.
        assertEquals("Alice [chat] Du hast dein Team aufgelöst. Entfernte Claims: 2.", host.text("Alice /cityguard team leave"));
        assertTrue(host.text("break Bob minecraft:stone 0 64 0").contains("Bob broke"));
    }

    @Test
    void enteringAndLeavingAClaimShowsAMessageAtMostEveryHundredTicks() {
        ConsoleHost host = hostWithTeamNord("Nora", "Wim");
        // Wim is moved out of the claim before the first tick, so the first check finds only Nora
        // inside.
        host.run("Nora /cityguard team claim", "tp Wim 40 64 40");

        // A check runs on the very first tick, and Nora, standing in her team's claim, gets the
        // welcome-back line.
        assertEquals("Nora [action bar] §aWillkommen zurück im Gebiet deines Teams §eNord§a.", ticks(host, 1));
        host.run("tp Wim 5 64 5");
        // Entering is only reported at the next check, 100 ticks after the last one: 99 quiet
        // ticks, then the message on the hundredth.
        assertEquals("", ticks(host, 99));
        assertEquals("Wim [action bar] §6Du betrittst das Gebiet von Team §eNord§6.", ticks(host, 1));
        host.run("tp Wim 40 64 40");
        assertEquals("", ticks(host, 99));
        // Leaving is reported the same way, one check later.
        assertEquals("Wim [action bar] §7Du hast das geclaimte Gebiet verlassen.", ticks(host, 1));
        // Wim goes in and out within one 100-tick span, so every check sees him outside, as at the
        // check before, and 200 ticks pass without a message.
        host.run("tp Wim 5 64 5", "tick 50", "tp Wim 40 64 40");
        assertEquals("", ticks(host, 200));
    }

    @Test
    void claimParticlesShowTheBorderInTheChosenColorUntilOffOrLogout() {
        ConsoleHost host = hostWithTeamNord("Pia");
        host.run("Pia /cityguard team claim");

        // Particles start switched off, with white as the colour.
        assertTrue(host.text("Pia /cityguard team claimparticles").startsWith("Pia [chat] Claim-Partikel: inaktiv\nPia [chat] Farbe: Weiß (white)"));
        host.run("Pia /cityguard team claimparticles on");
        // Twenty ticks give one display of four particles, one for each corner of chunk [0, 0]: x
        // and z 0.50 and 16.50, at y 65.10. The three values after dust are the white colour,
        // followed by 1.20 and the count x4.
        String white = ticks(host, 20);
        assertEquals(4, white.lines().filter(line -> line.contains("[particles]")).count(), white);
        for (String corner : new String[] {"0.50 65.10 0.50", "16.50 65.10 0.50", "0.50 65.10 16.50", "16.50 65.10 16.50"}) {
            assertTrue(white.contains("Pia [particles] dust 1.00 1.00 1.00 1.20 x4 at " + corner), white);
        }
        // The next 19 ticks show nothing, so the display repeats every 20 ticks.
        assertEquals("", ticks(host, 19));

        assertTrue(host.text("Pia /cityguard team claimparticles color rot").startsWith("Pia [chat] Claim-Partikelfarbe gesetzt: Rot (red)."));
        // An unknown colour name is refused and red stays set, as the next tick shows.
        assertTrue(host.text("Pia /cityguard team claimparticles color lila-blau").startsWith("Pia [chat] §cUnbekannte Farbe. Verfügbar: white, orange"));
        // One tick more reaches tick 40, the next display, now in colour 1.00 0.00 0.00.
        assertTrue(ticks(host, 1).startsWith("Pia [particles] dust 1.00 0.00 0.00 1.20 x4"));

        host.run("Pia /cityguard team claimparticles off");
        // Off stops the display for at least two 20-tick periods.
        assertEquals("", ticks(host, 40));
        // Switching on and then leaving ends it: after joining again, no particles appear.
        host.run("Pia /cityguard team claimparticles on", "leave Pia", "join Pia");
        assertFalse(ticks(host, 40).contains("[particles]"));
    }
}
