/*
 * Runs the server-core commands through a ConsoleHost that plays scripted lines ("join", "tp",
 * "leave", "<player> /command", or a bare "/command" for the console) against a temporary
 * directory. It collects what each receiver gets as "<name> [channel] text" lines. setUp has an op
 * place the spawn and fill in the rules and messages. The tests then check a first join against
 * later joins, what survives host.restart(), and which subcommands are refused to non-ops or to
 * the console.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerCoreTest {
    /**
     * JUnit gives each test a fresh directory, so every test starts without config or saved data;
     * restart inside one test reuses it, which is how persistence is checked.
     */
    @TempDir
    Path directory;

    /** An admin sets everything up; a new player gets the messages, the rules and the spawn teleport. */
    static ConsoleHost setUp(Path directory) {
        ConsoleHost host = new ConsoleHost(directory);
        // "join Olaf op" must come first because the admin subcommands are refused to non-ops. The
        // tp must come before setspawn, which stores Olaf's current position; that is why later
        // teleports land at 10.00 70.00 -5.00.
        host.run("join Olaf op", "tp Olaf 10 70 -5",
                "Olaf /cityguard server setspawn",
                "Olaf /cityguard server rules add Sei nett",
                "Olaf /cityguard server rules add Kein Griefing",
                "Olaf /cityguard server joinmessage set &e{player} ist da",
                "Olaf /cityguard server leavemessage set {player} ging",
                "Olaf /cityguard server welcome set Willkommen {player}!",
                "Olaf /cityguard server firstjoin rules on",
                "Olaf /cityguard server firstjoin spawn on");
        return host;
    }

    @Test
    void firstJoinGetsMessagesRulesAndSpawnOnlyOnce() {
        ConsoleHost host = setUp(directory);

        String first = host.text("join Bob");
        // The template "&e{player} ist da" arrives as "§eBob ist da": {player} is filled in and
        // the & code is turned into §. Olaf, already online, receives it.
        assertTrue(first.contains("Olaf [chat] §eBob ist da"), first);
        assertTrue(first.contains("Bob [chat] Willkommen Bob!"), first);
        // Rules are numbered from 1 in the order added, so "Kein Griefing", the second add, is
        // shown as "2.".
        assertTrue(first.contains("Bob [chat] §e2. §fKein Griefing"), first);
        assertTrue(first.contains("Bob [position] minecraft:overworld 10.00 70.00 -5.00"), first);
        assertTrue(host.text("leave Bob").contains("Olaf [chat] Bob ging"));

        // On a later join the welcome still comes, but the expected output has neither the rules
        // nor a teleport.
        String again = host.text("join Bob");
        assertTrue(again.contains("Bob [chat] Willkommen Bob!"), again);
        assertFalse(again.contains("Regeln") || again.contains("[position]"), again);

        String info = host.text("Bob /cityguard server info");
        assertTrue(info.contains("Spawn: §aminecraft:overworld §7X: §e10.00 §7Y: §e70.00 §7Z: §e-5.00"), info);
        assertTrue(info.contains("Regeln: §e2") && info.contains("First-Join-Spawn: §aAktiv"), info);
        // Without an argument, joinmessage shows the stored raw template, with & codes and
        // {player} untouched, after a §f prefix.
        assertTrue(host.text("Bob /cityguard server joinmessage").endsWith("Bob [chat] §f&e{player} ist da"));
    }

    @Test
    void settingsKnownPlayersAndMaintenanceSurviveARestart() {
        ConsoleHost host = setUp(directory);
        // Bob joins and leaves before the restart so he is recorded as known; maintenance is
        // switched on before the restart to prove it is stored.
        host.run("join Bob", "leave Bob", "Olaf /cityguard server maintenance on");
        host.restart();

        String kicked = host.text("join Carl");
        assertTrue(kicked.contains("Carl [kicked] §cDer Server befindet sich aktuell im Wartungsmodus."), kicked);
        // A kicked player triggers no join broadcast.
        assertFalse(kicked.contains("ist da"), kicked);
        String admin = host.text("join Olaf op");
        assertTrue(admin.contains("Olaf [chat] §eCityGuard: Der Wartungsmodus ist aktiv."), admin);
        // An op may join during maintenance; the "[Server]" line shows the join message also
        // reaches the console.
        assertTrue(admin.contains("[Server] §eOlaf ist da"), admin);

        host.run("Olaf /cityguard server maintenance off");
        String known = host.text("join Bob");
        assertTrue(known.contains("Bob [chat] Willkommen Bob!"), known);
        // Bob was recorded before the restart, so this join is not a first join and brings no
        // teleport.
        assertFalse(known.contains("[position]"), known);
        // Carl was kicked before being recorded, so his first admitted join is still a first join.
        String carl = host.text("join Carl");
        assertTrue(carl.contains("Carl [chat] §e1. §fSei nett") && carl.contains("Carl [position]"), carl);

        host.run("Olaf /cityguard server rules remove 1", "Olaf /cityguard server welcome clear",
                "Olaf /cityguard server joinmessage clear");
        host.restart();
        host.run("join Olaf op");
        assertTrue(host.text("Olaf /cityguard server rules").endsWith("Olaf [chat] §e1. §fKein Griefing"));
        String dave = host.text("join Dave");
        assertFalse(dave.contains("ist da") || dave.contains("Willkommen"), dave);
        assertTrue(dave.contains("Dave [position] minecraft:overworld 10.00 70.00 -5.00"), dave);
        assertTrue(host.text("leave Dave").contains("Olaf [chat] Dave ging"));
    }

    @Test
    void spawnAndRuleCommandsRefuseWhatTheyMust() {
        // No setUp here, so there is no spawn and there are no rules yet.
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Olaf op", "join Bob");

        assertTrue(host.text("Bob /cityguard server spawn").contains("Es wurde noch kein Server-Spawn gesetzt."));
        assertTrue(host.text("Olaf /cityguard server rules remove 1").contains("Es gibt aktuell keine Regeln"));
        // The console has no position, so setspawn without a player is refused.
        assertTrue(host.text("/cityguard server setspawn").contains("A player is required"));

        // Each admin subcommand sent by the non-op Bob is expected to fail with the dispatcher's
        // unknown-argument error rather than a permission message. parseNodes skips nodes the
        // source cannot use, so the admin word stays unread.
        for (String line : new String[] {"setspawn", "spawn Olaf", "rules add x", "rules clear",
                "welcome set x", "firstjoin rules on", "maintenance on"}) {
            assertTrue(host.text("Bob /cityguard server " + line).contains("Incorrect argument for command"), line);
        }
        assertFalse(host.text("Bob /cityguard server").contains("Admin:"));
        assertTrue(host.text("Olaf /cityguard server").contains("Olaf [chat] §cAdmin:"));

        // The optional fourth tp argument changes the dimension, and setspawn stores it along with
        // the coordinates.
        host.run("tp Olaf 3 65 4 minecraft:the_nether", "Olaf /cityguard server setspawn", "Olaf /cityguard server rules add A");
        // With one rule the only valid index is 1, so 2 is refused with the valid range.
        assertTrue(host.text("Olaf /cityguard server rules remove 2").contains("Gültig ist 1 bis 1."));
        // The console may send another player to the spawn; he also gets an action-bar notice.
        String sent = host.text("/cityguard server spawn Bob");
        assertTrue(sent.contains("Bob [position] minecraft:the_nether 3.00 65.00 4.00"), sent);
        assertTrue(sent.contains("Bob [action bar] §aDu wurdest zum Server-Spawn teleportiert."), sent);
        // text with several lines runs them in order and joins all their output.
        assertTrue(host.text("Olaf /cityguard server rules clear", "Olaf /cityguard server rules")
                .contains("Es wurden noch keine Server-Regeln festgelegt."));
    }
}
