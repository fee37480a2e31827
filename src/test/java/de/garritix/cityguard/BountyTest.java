/*
 * End-to-end checks of the bounty commands through ConsoleHost, a scripted server. Its lines join
 * players, run commands as a player or as the console, change game modes or let one player kill
 * another, and text returns the resulting chat and console output. Each test runs in a fresh temp
 * directory. The balances asserted below show that every joined player starts with 100,00 €.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BountyTest {
    @TempDir
    Path directory;

    @Test
    void bountyIsPaidToThePlayerWhoKillsTheTarget() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob", "join Carl");

        // Alice's 100,00 € bounty uses her whole balance, which the later check shows as 0,00 €,
        // and the other online player, Carl, gets the broadcast.
        String set = host.text("Alice /cityguard bounty set Bob 100");
        assertTrue(set.contains("Alice [chat] Du hast 100,00 € Kopfgeld auf Bob gesetzt. Gesamt: 100,00 €."), set);
        assertTrue(set.contains("Carl [chat] §6Alice hat §e100,00 € §6Kopfgeld auf §cBob §6gesetzt."), set);
        assertEquals("Alice [chat] Kopfgeld auf Bob: 100,00 €", host.text("Alice /cityguard bounty check Bob"));
        assertEquals("Alice [chat] Aktive Kopfgelder:\nAlice [chat] 1. Bob - 100,00 €", host.text("Alice /cityguard bounty list"));

        // Carl kills Bob and redeems the bounty: his 100,00 € plus the 100,00 € reward gives
        // 200,00 €, and the bounty is gone afterwards.
        String kill = host.text("kill Carl Bob");
        assertTrue(kill.contains("Carl [chat] §cCarl §6hat das Kopfgeld auf §cBob §6eingelöst und §e100,00 € §6erhalten."), kill);
        assertEquals("Carl [chat] Dein Kontostand: 200,00 €", host.text("Carl /cityguard money"));
        assertEquals("Alice [chat] Dein Kontostand: 0,00 €", host.text("Alice /cityguard money"));
        assertEquals("Alice [chat] Auf Bob liegt kein Kopfgeld.", host.text("Alice /cityguard bounty check Bob"));
    }

    @Test
    void badBountiesAreRefusedAndCostNothing() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob");

        // Every refusal in this test must leave Alice's balance untouched; the final check expects
        // her starting 100,00 €.
        assertEquals("Alice [chat] §cDas Mindest-Kopfgeld beträgt 100,00 €.", host.text("Alice /cityguard bounty set Bob 99"));
        assertEquals("Alice [chat] §cUngültiger Betrag: abc", host.text("Alice /cityguard bounty set Bob abc"));
        assertEquals("Alice [chat] §cDu kannst kein Kopfgeld auf dich selbst setzen.", host.text("Alice /cityguard bounty set Alice 100"));
        // 150,00 € is more than her 100,00 € balance.
        assertEquals("Alice [chat] §cDu hast nicht genug Geld. Benötigt: 150,00 €.", host.text("Alice /cityguard bounty set Bob 150"));
        assertEquals("[Server] §cA player is required to run this command here", host.text("/cityguard bounty set Bob 100"));
        // The standard "Incorrect argument" reply shows that clearall is not available to a normal
        // player.
        assertTrue(host.text("Alice /cityguard bounty clearall").startsWith("Alice [chat] §cIncorrect argument"));

        // Creative is refused separately for the player setting the bounty and for the target.
        host.run("/cityguard server gamemode Alice creative");
        assertEquals("Alice [chat] §cDu kannst im Creative- oder Spectator-Modus kein Kopfgeld setzen.", host.text("Alice /cityguard bounty set Bob 100"));
        host.run("/cityguard server gamemode Alice survival", "/cityguard server gamemode Bob creative");
        assertEquals("Alice [chat] §cAuf Creative- oder Spectator-Spieler kann kein Kopfgeld gesetzt werden.", host.text("Alice /cityguard bounty set Bob 100"));

        assertEquals("Alice [chat] Dein Kontostand: 100,00 €", host.text("Alice /cityguard money"));
        assertEquals("Alice [chat] Es gibt aktuell keine aktiven Kopfgelder.", host.text("Alice /cityguard bounty list"));
    }

    @Test
    void teamMatesAndCreativeKillersGetNothingAndBountiesSurviveARestart() {
        ConsoleHost host = new ConsoleHost(directory);
        // Alice's balance is set to 200 after the team is created, so later sums are exact
        // whatever happened to it before.
        host.run("join Alice", "join Bob", "join Carl", "join Olaf op", "/cityguard money set Alice 1000",
                "Alice /cityguard team create Nord", "Alice /cityguard team invite Bob", "Bob /cityguard team accept",
                "/cityguard money set Alice 200");

        assertEquals("Alice [chat] §cDu kannst kein Kopfgeld auf ein Mitglied deines Teams setzen.", host.text("Alice /cityguard bounty set Bob 100"));
        // Carl puts 100 on Bob, and Alice puts 150 on Carl, leaving her 200 − 150 = 50.
        host.run("Carl /cityguard bounty set Bob 100", "Alice /cityguard bounty set Carl 150");

        // Only the kill message appears: Alice is Bob's team mate and Olaf is in creative, so
        // neither redeems, and Alice's balance stays 50,00 €.
        assertEquals("[World] Alice killed Bob", host.text("kill Alice Bob"));
        host.run("/cityguard server gamemode Olaf creative");
        assertEquals("[World] Olaf killed Bob", host.text("kill Olaf Bob"));
        assertEquals("Alice [chat] Dein Kontostand: 50,00 €", host.text("Alice /cityguard money"));

        // The restart reloads from the same directory; both unredeemed bounties must still be
        // listed.
        host.restart();
        host.run("join Alice", "join Bob", "join Carl", "join Olaf op");
        assertEquals("Alice [chat] Aktive Kopfgelder:\nAlice [chat] 1. Carl - 150,00 €\nAlice [chat] 2. Bob - 100,00 €",
                host.text("Alice /cityguard bounty list"));

        // Olaf, joined as operator, clears Bob's bounty; the console's clearall then removes the
        // one left, on Carl.
        assertTrue(host.text("Olaf /cityguard bounty clear Bob").contains("Olaf [chat] Kopfgeld auf Bob wurde gelöscht."));
        assertEquals("Olaf [chat] §cAuf Bob liegt kein Kopfgeld.", host.text("Olaf /cityguard bounty clear Bob"));
        assertTrue(host.text("/cityguard bounty clearall").startsWith("[Server] Alle Kopfgelder wurden gelöscht. Entfernte Einträge: 1."));
        assertEquals("Alice [chat] Es gibt aktuell keine aktiven Kopfgelder.", host.text("Alice /cityguard bounty list"));
    }
}
