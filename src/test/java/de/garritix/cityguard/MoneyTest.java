/*
 * Checks the money commands end to end: players paying each other, admins changing balances, the
 * refusal of bad amounts and targets, and how balances and the configured starting balance behave
 * across restarts. Amounts are shown in German form, with a comma before the cents and dots
 * between thousands, and a dotted amount is also accepted as input. A new player starts with
 * 100,00 €, which every balance checked here builds on.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoneyTest {
    @TempDir
    Path directory;

    @Test
    void playersPayEachOtherAndAdminsAddRemoveAndSet() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob", "join Olaf op");

        assertEquals("Alice [chat] Du hast Bob 30,00 € gesendet.\nBob [chat] Alice hat dir 30,00 € gesendet.",
                host.text("Alice /cityguard money pay Bob 30"));
        assertEquals("Alice [chat] Dein Kontostand: 70,00 €", host.text("Alice /cityguard money balance"));
        assertEquals("Olaf [chat] Kontostand von Bob: 130,00 €", host.text("Olaf /cityguard money balance Bob"));

        // 1.000 is read with the dot as a thousands separator, so Bob has 130 + 1000 = 1130 €.
        assertTrue(host.text("Olaf /cityguard money add Bob 1.000").startsWith(
                "Olaf [chat] Bob wurden 1.000,00 € hinzugefügt. Neuer Kontostand: 1.130,00 €"));
        // Taking 130 from 1130 leaves 1000, shown as 1.000,00 €.
        assertTrue(host.text("Olaf /cityguard money remove Bob 130").startsWith(
                "Olaf [chat] Bob wurden 130,00 € entfernt. Neuer Kontostand: 1.000,00 €"));
        assertTrue(host.text("Olaf /cityguard money set Bob 5").startsWith(
                "Olaf [chat] Kontostand von Bob wurde auf 5,00 € gesetzt."));
        assertEquals("Bob [chat] Dein Kontostand: 5,00 €", host.text("Bob /cityguard money"));
    }

    @Test
    void badPaymentsAreRefusedAndChangeNoBalance() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob");

        assertEquals("Alice [chat] §cDu kannst dir nicht selbst Geld senden.", host.text("Alice /cityguard money pay Alice 5"));
        assertTrue(host.text("Alice /cityguard money pay Bob abc").startsWith("Alice [chat] §cUngültiger Betrag: abc"));
        assertEquals("Alice [chat] §cDer Betrag muss größer als 0 sein.", host.text("Alice /cityguard money pay Bob 0"));
        // 101 is one euro more than Alice's 100 €.
        assertEquals("Alice [chat] §cZahlung fehlgeschlagen. Prüfe deinen Kontostand.", host.text("Alice /cityguard money pay Bob 101"));
        // Carl never joined, so the player argument finds no one.
        assertEquals("Alice [chat] §cNo player was found", host.text("Alice /cityguard money pay Carl 5"));
        // The console sends the command without a player, and pay refuses to run without one.
        assertEquals("[Server] §cA player is required to run this command here", host.text("/cityguard money pay Bob 5"));

        // None of the refused payments moved any money.
        assertEquals("Alice [chat] Dein Kontostand: 100,00 €", host.text("Alice /cityguard money"));
        assertEquals("Bob [chat] Dein Kontostand: 100,00 €", host.text("Bob /cityguard money"));

        // The whole balance can be sent, leaving exactly nothing.
        host.run("Alice /cityguard money pay Bob 100");
        assertEquals("Alice [chat] Dein Kontostand: 0,00 €", host.text("Alice /cityguard money"));
    }

    @Test
    void adminBranchesNeedLevelThreeAndCannotOverdrawAndAZeroBalanceSurvivesARestart() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob", "join Olaf op");

        for (String command : new String[] {"balance Bob", "add Alice 5", "remove Bob 5", "set Alice 5"}) {
            // Each admin branch is hidden from Alice, so the parser rejects it.
            assertTrue(host.text("Alice /cityguard money " + command).startsWith("Alice [chat] §cIncorrect argument for command"), command);
        }
        assertEquals("Olaf [chat] §cGeld konnte nicht entfernt werden. Der Spieler hat eventuell nicht genug Geld.",
                host.text("Olaf /cityguard money remove Bob 101"));
        assertEquals("Olaf [chat] §cUngültiger Betrag: -5", host.text("Olaf /cityguard money set Bob -5"));
        // Twenty nines are refused as invalid rather than rounded.
        assertEquals("Olaf [chat] §cUngültiger Betrag: 99999999999999999999", host.text("Olaf /cityguard money add Bob 99999999999999999999"));
        // A huge exponent either way is refused or rounds to zero, at once.
        assertEquals("Olaf [chat] §cUngültiger Betrag: 1e999999999", host.text("Olaf /cityguard money add Bob 1e999999999"));
        assertEquals("Olaf [chat] §cDer Betrag muss größer als 0 sein.", host.text("Olaf /cityguard money pay Bob 1e-999999999"));
        // None of the refused admin commands changed Bob's 100 €.
        assertEquals("Olaf [chat] Kontostand von Bob: 100,00 €", host.text("Olaf /cityguard money balance Bob"));

        // An account at zero is kept as it is and not given the starting balance again.
        host.run("/cityguard money set Bob 0");
        // The restart reloads balances from the folder, and Bob's join then finds his stored
        // account.
        host.restart();
        host.run("join Bob");
        assertEquals("[Server] Kontostand von Bob: 0,00 €", host.text("/cityguard money balance Bob"));
    }

    @Test
    void newPlayersStartWithTheStartingBalanceFromTheConfigFile() throws Exception {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "/cityguard money set Alice 42");
        // The first start wrote this file with startingBalanceCents = 10000, which is 100,00 €.
        Path config = directory.resolve("config/cityguard-common.toml");
        // 2550 cents make 25,50 €; if the old text were not found, replace would change nothing
        // and Bob would show 100,00 €.
        Files.writeString(config, Files.readString(config).replace("startingBalanceCents = 10000", "startingBalanceCents = 2550"));
        // The config is read again when the new server starts.
        host.restart();

        host.run("join Alice", "join Bob");
        assertEquals("Bob [chat] Dein Kontostand: 25,50 €", host.text("Bob /cityguard money"));
        // Alice keeps her 42 €; only accounts created after the change get the new starting
        // balance.
        assertEquals("Alice [chat] Dein Kontostand: 42,00 €", host.text("Alice /cityguard money"));
    }
}
