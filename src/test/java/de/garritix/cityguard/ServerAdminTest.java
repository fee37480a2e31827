/*
 * Covers the admin server commands: announcements, the restart countdown, heal, feed, game mode,
 * teleports, clearing the chat, freezing, fly and the status reports. Before each test a fresh
 * host joins Olaf as operator and Bob as a plain player. Most tests send commands as Olaf, check
 * what reached each player, and finish by showing that Bob or the console is refused. Changes to
 * game mode, position and abilities print on their own tagged lines, which the checks use besides
 * chat text.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerAdminTest {
    @TempDir
    Path directory;
    /**
     * Set anew before every test by start.
     */
    ConsoleHost host;

    @BeforeEach
    void start() {
        host = new ConsoleHost(directory);
        host.run("join Olaf op", "join Bob");
    }

    @Test
    void announcementsReachEveryPlayer() {
        // &a in the broadcast text becomes §a, and the restart warning sends both a chat line and
        // an action-bar line.
        String text = host.text("Olaf /cityguard server broadcast &aHallo", "Olaf /cityguard server actionbar Achtung",
                "Olaf /cityguard server title Titel", "Olaf /cityguard server restartwarning 1");
        for (String player : new String[] {"Olaf", "Bob"}) {
            assertTrue(text.contains(player + " [chat] §aHallo"), text);
            assertTrue(text.contains(player + " [action bar] Achtung"), text);
            assertTrue(text.contains(player + " [title] Titel"), text);
            assertTrue(text.contains(player + " [chat] §cServer-Neustart in §e1 Minute§c."), text);
            assertTrue(text.contains(player + " [action bar] §eDer Server startet in 1 Minute neu."), text);
        }
        // The minute count is an integer argument with a minimum of 1.
        assertTrue(host.text("Olaf /cityguard server restartwarning 0").contains("Integer must not be less than 1"));
        // Bob lacks operator rights, so the admin branch does not parse for him.
        assertTrue(host.text("Bob /cityguard server broadcast hi").contains("Incorrect argument for command"));
    }

    @Test
    void restartCountdownStartsShowsAndCancels() {
        // The start and five ticks are read as one text, so announcements printed at once or on a
        // tick are both caught.
        String started = host.text("Olaf /cityguard server restart start 5", "tick 5");
        assertTrue(started.contains("Bob [chat] §cEin Server-Neustart wurde angekündigt. Neustart in §e5 Minuten§c."), started);
        assertTrue(started.contains("Bob [title] §cServer-Neustart"), started);
        assertTrue(started.contains("Olaf [chat] §aNeustart-Countdown gestartet: §e5 Minuten"), started);

        String status = host.text("Bob /cityguard server restart status");
        // Five ticks are a quarter of a second, so the remaining time may read 5 minutes or 4
        // minutes 59 seconds.
        assertTrue(status.contains("Bob [chat] §7Verbleibende Zeit: §e5 Minuten")
                || status.contains("Bob [chat] §7Verbleibende Zeit: §e4 Minuten 59 Sekunden"), status);
        assertTrue(status.contains("Bob [chat] §7Gestartet von: §eOlaf"), status);
        // Only one countdown can run at a time.
        assertTrue(host.text("Olaf /cityguard server restart start 1").contains("Es läuft bereits ein Neustart-Countdown."));
        assertTrue(host.text("Bob /cityguard server restart cancel").contains("Incorrect argument for command"));

        String cancelled = host.text("Olaf /cityguard server restart cancel");
        assertTrue(cancelled.contains("Bob [chat] §aDer Server-Neustart wurde von §eOlaf §aabgebrochen."), cancelled);
        // A second cancel finds nothing to cancel, and restart with no further argument tells Bob
        // the same.
        assertTrue(host.text("Olaf /cityguard server restart cancel").contains("Aktuell läuft kein Neustart-Countdown."));
        assertEquals("Bob [chat] §7Aktuell läuft kein Neustart-Countdown.", host.text("Bob /cityguard server restart"));
    }

    @Test
    void utilityCommandsHealFeedSetTheModeAndTeleport() {
        // Carl goes to the nether so that tpall must also change his dimension, Olaf stands at 20
        // 70 30 for tphere, and kill Olaf Bob runs before the heal.
        host.run("join Carl", "dimension Carl minecraft:the_nether", "tp Olaf 20 70 30", "kill Olaf Bob");
        String text = host.text("Olaf /cityguard server heal Bob", "Olaf /cityguard server feed Bob",
                "Olaf /cityguard server gamemode Bob creative", "Olaf /cityguard server playerinfo Bob");
        assertTrue(text.contains("Bob [action bar] §aDu wurdest geheilt."), text);
        // Health and saturation are read from the playerinfo report, after heal and feed.
        assertTrue(text.contains("Olaf [chat] §7Leben: §c20.00§7/§c20.00"), text);
        assertTrue(text.contains("Olaf [chat] §7Sättigung: §e20.00"), text);
        assertTrue(text.contains("Bob [game mode] creative") && text.contains("Olaf [chat] §7Spielmodus: §fCreative"), text);

        String here = host.text("Olaf /cityguard server tphere Bob");
        // tphere moves Bob to Olaf's position.
        assertTrue(here.contains("Bob [position] minecraft:overworld 20.00 70.00 30.00"), here);
        host.run("tp Olaf 1 80 2");
        String all = host.text("Olaf /cityguard server tpall");
        // tpall brings both other players to Olaf in the overworld, Carl from the nether; Olaf
        // himself is not moved and the count is 2.
        assertTrue(all.contains("Bob [position] minecraft:overworld 1.00 80.00 2.00"), all);
        assertTrue(all.contains("Carl [position] minecraft:overworld 1.00 80.00 2.00"), all);
        assertTrue(all.contains("Olaf [chat] §a2 Spieler wurden zu dir teleportiert."), all);
        assertFalse(all.contains("Olaf [position]"), all);

        String cleared = host.text("Olaf /cityguard server clearchat");
        assertTrue(cleared.contains("Carl [chat] §7Der Chat wurde von einem Admin geleert."), cleared);
        // Clearing sends each player 120 empty chat lines along with the notice.
        assertEquals(120, cleared.lines().filter("Carl [chat] "::equals).count());

        // The console has no position to bring players to.
        assertTrue(host.text("/cityguard server tpall").contains("A player is required"));
        assertTrue(host.text("Bob /cityguard server heal Bob").contains("Incorrect argument for command"));
    }

    @Test
    void frozenPlayerIsHeldInPlaceUntilUnfrozen() {
        // Bob is frozen at 5 64 5, and the teleport to 50 64 50 is undone on the next tick.
        host.run("tp Bob 5 64 5", "Olaf /cityguard server freeze Bob", "tp Bob 50 64 50");
        assertTrue(host.text("tick").contains("Bob [position] minecraft:overworld 5.00 64.00 5.00"));
        // A change of dimension is undone as well: Bob is put back in the overworld.
        host.run("dimension Bob minecraft:the_end");
        assertTrue(host.text("tick").contains("Bob [position] minecraft:overworld 5.00 64.00 5.00"));

        // The freeze is stored and still holds after a restart.
        host.restart();
        // On joining, Bob is told that the stored freeze still holds.
        assertTrue(host.text("join Olaf op", "join Bob").contains("Bob [chat] §cDu bist aktuell von einem Admin eingefroren."));
        host.run("tp Bob 9 64 9");
        assertTrue(host.text("tick").contains("Bob [position] minecraft:overworld 5.00 64.00 5.00"));
        assertTrue(host.text("Olaf /cityguard server unfreeze Bob").contains("Bob [chat] §aDu wurdest freigegeben."));
        host.run("tp Bob 9 64 9");
        // Once unfrozen, no position reset follows a teleport.
        assertFalse(host.text("tick").contains("[position]"));
        assertTrue(host.text("Olaf /cityguard server unfreeze Bob").contains("Dieser Spieler war nicht eingefroren."));
    }

    @Test
    void flyIsSwitchedOnAndOffButCreativeKeepsIt() {
        // on sets both mayfly and flying; off clears both.
        String on = host.text("Olaf /cityguard server fly Bob on");
        assertTrue(on.contains("Bob [abilities] mayfly=true flying=true"), on);
        assertTrue(on.contains("Bob [action bar] §aFly wurde aktiviert."), on);
        assertTrue(host.text("Olaf /cityguard server fly Bob off").contains("Bob [abilities] mayfly=false flying=false"));
        host.run("Olaf /cityguard server gamemode Bob creative");
        // In creative mode, mayfly stays true when fly is switched off.
        assertTrue(host.text("Olaf /cityguard server fly Bob off").contains("Bob [abilities] mayfly=true"));
        assertTrue(host.text("Bob /cityguard server fly Bob on").contains("Incorrect argument for command"));
        // freeze is refused to Bob as well.
        assertTrue(host.text("Bob /cityguard server freeze Olaf").contains("Incorrect argument for command"));
    }

    @Test
    void statusShowsPlayersAndServerData() {
        // alex joins with a lowercase name.
        host.run("join alex", "dimension Bob minecraft:the_nether");
        String players = host.text("Olaf /cityguard server players");
        // Listed by name ignoring case, as alex, Bob, Olaf; plain string order would put alex
        // last. The limit shown is 20 players.
        assertEquals(String.join("\n",
                "Olaf [chat] §6Online-Spieler: §e3§7/§e20",
                "Olaf [chat] §e- alex §7| Modus: §fSurvival §7| Welt: §fminecraft:overworld",
                "Olaf [chat] §e- Bob §7| Modus: §fSurvival §7| Welt: §fminecraft:the_nether",
                "Olaf [chat] §e- Olaf §7| Modus: §fSurvival §7| Welt: §fminecraft:overworld"), players);
        String info = host.text("Olaf /cityguard server freeze Bob", "Olaf /cityguard server playerinfo Bob");
        assertTrue(info.contains("Olaf [chat] §7Welt: §fminecraft:the_nether"), info);
        // Bob never moved, so he stands at the spawn, 0.50 64.00 0.50, now in the nether.
        assertTrue(info.contains("Olaf [chat] §7Position: §eX 0.50 §eY 64.00 §eZ 0.50"), info);
        assertTrue(info.contains("Olaf [chat] §7Eingefroren: §cJa"), info);

        assertEquals("Bob [chat] §7Online: §e3§7/§e20", host.text("Bob /cityguard server online"));
        // Uptime ends in whole seconds, led by optional day, hour and minute parts.
        assertTrue(host.text("Bob /cityguard server uptime").matches("Bob \\[chat\\] §7Server-Laufzeit seit Mod-Start: §a(\\d+[dhm] )*\\d+s"));
        String performance = host.text("Olaf /cityguard server performance");
        // Three worlds are loaded: overworld, nether and end.
        assertTrue(performance.contains("Olaf [chat] §7Geladene Server-Welten: §e3"), performance);
        // RAM use is given as a percentage with two decimals.
        assertTrue(performance.matches("(?s).*RAM-Auslastung: §e\\d+\\.\\d\\d%.*"), performance);
        assertTrue(host.text("Bob /cityguard server players").contains("Incorrect argument for command"));
        assertTrue(host.text("Bob /cityguard server playerinfo Olaf").contains("Incorrect argument for command"));
    }
}
