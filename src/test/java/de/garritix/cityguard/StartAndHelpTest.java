/*
 * Checks that a first start writes config/cityguard-common.toml with a commented default starting
 * balance in cents, and that a balance set by the console survives a restart. It also checks that
 * the help shows admin lines only to an op and that an unknown subcommand is refused with the
 * dispatcher's error.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndHelpTest {
    @TempDir
    Path directory;

    @Test
    void startWritesTheConfigAndSavedDataSurvivesARestart() throws Exception {
        ConsoleHost host = new ConsoleHost(directory);
        String config = Files.readString(directory.resolve("config/cityguard-common.toml"));
        assertTrue(config.contains("startingBalanceCents = 10000"), config);
        assertTrue(config.contains("#Starting money for new players in cents."), config);

        // The money amount is given in whole euros: 42 comes back as 42,00 €, while the config
        // value is in cents.
        host.run("join Alice", "/cityguard money set Alice 42");
        host.restart();

        // After the restart Alice must join again before her balance is asked for.
        String balance = host.text("join Alice", "/cityguard money balance Alice");
        assertTrue(balance.endsWith("[Server] Kontostand von Alice: 42,00 €"), balance);
    }

    @Test
    void helpShowsAdminLinesOnlyFromLevelThree() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Olaf op");

        String player = host.text("Alice /cityguard");
        String admin = host.text("Olaf /cityguard");

        assertTrue(player.contains("Alice [chat] /cityguard money pay <spieler> <betrag>"), player);
        assertFalse(player.contains("money add"), player);
        assertTrue(admin.contains("Olaf [chat] /cityguard money add <spieler> <betrag> - Fügt Geld hinzu."), admin);
    }

    @Test
    void newPlayerStartsWithTheConfiguredBalanceAndUnknownSubcommandsAreRefused() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice");

        assertEquals("Alice [chat] Dein Kontostand: 100,00 €", host.text("Alice /cityguard money"));
        // "cityguard" parses but "wizard" matches no child, so the dispatcher throws its
        // unknown-argument error, shown in red to the sender.
        assertTrue(host.text("Alice /cityguard wizard").startsWith("Alice [chat] §cIncorrect argument for command"));
    }
}
