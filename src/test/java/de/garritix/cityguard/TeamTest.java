/*
 * Runs the team commands end to end: creation priced from the config, and invites that are
 * accepted, denied or kept over a restart. It checks the ranks owner, admin and member, which
 * decide who may invite, kick, promote, claim, unclaim and disband, and that a refused creation
 * costs nothing. Several tests restart the host and let players join again to prove that teams,
 * ranks and open invites are stored.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeamTest {
    @TempDir
    Path directory;

    @Test
    void createCostsTheConfiguredPriceAndAnInvitedPlayerJoins() throws Exception {
        Files.createDirectories(directory.resolve("config"));
        // The host starts from a config holding only this key. The balance still starts at 100,00
        // € and drops by the 2500 cents (25,00 €) to 75,00 €, so the missing keys take their
        // defaults.
        Files.writeString(directory.resolve("config/cityguard-common.toml"), "[teams]\nteamCreateCostCents = 2500\n");
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob", "join Olaf op");

        assertEquals("Alice [chat] Team Nord wurde erstellt. Kosten: 25,00 €.", host.text("Alice /cityguard team create Nord"));
        assertEquals("Alice [chat] Dein Kontostand: 75,00 €", host.text("Alice /cityguard money"));
        // The invitee's message comes before the inviter's confirmation; text joins the lines with
        // "\n".
        assertEquals("Bob [chat] Du wurdest von Alice in das Team Nord eingeladen. Nutze /cityguard team accept oder /cityguard team deny.\n"
                + "Alice [chat] Einladung an Bob gesendet.", host.text("Alice /cityguard team invite Bob"));
        assertEquals("Bob [chat] Du bist dem Team Nord beigetreten.", host.text("Bob /cityguard team accept"));
        assertEquals("Bob [chat] Team von Bob:\nBob [chat] Name: Nord\nBob [chat] Mitglieder: 2\nBob [chat] Claims: 0\nBob [chat] Rang: Mitglied",
                host.text("Bob /cityguard team info"));
        assertTrue(host.text("Bob /cityguard team members Alice").startsWith("Bob [chat] §cIncorrect argument"));
        assertEquals("Olaf [chat] Mitglieder von Team Nord:\nOlaf [chat] - Alice [Besitzer]\nOlaf [chat] - Bob [Mitglied]",
                host.text("Olaf /cityguard team members Alice"));
        assertEquals("Bob [chat] Du hast das Team Nord verlassen.", host.text("Bob /cityguard team leave"));
        assertEquals("Bob [chat] §cBob ist in keinem Team.", host.text("Bob /cityguard team info"));
    }

    /** Issue 3: the roles are shown as ranks, decide who may claim and are stored. */
    @Test
    void promotedAdminKeepsTheRankAfterARestartAndPlainMembersCannotClaim() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob", "join Carl", "/cityguard money set Alice 1000", "Alice /cityguard team create Nord",
                "Alice /cityguard team invite Bob", "Bob /cityguard team accept", "Alice /cityguard team invite Carl", "Carl /cityguard team accept");

        assertTrue(host.text("Alice /cityguard team promote Bob").endsWith("Alice [chat] Bob wurde zum Team-Admin befördert."));
        String members = "Mitglieder von Team Nord:\n- Alice [Besitzer]\n- Bob [Admin]\n- Carl [Mitglied]";
        // The "(?m)^" regex matches at every line start, so each line of the list gets Carl's chat
        // prefix, just as each output line does.
        assertEquals(members.replaceAll("(?m)^", "Carl [chat] "), host.text("Carl /cityguard team members"));
        assertEquals("Carl [chat] §cNur Team-Owner und Team-Admins können Chunks claimen.", host.text("Carl /cityguard team claim"));
        assertTrue(host.text("Bob /cityguard team claim").startsWith("Bob [chat] Chunk erfolgreich geclaimt. Team: Nord"));
        // The expected output is only the plain break report, with no refusal, for the member Carl
        // after Bob's claim.
        assertEquals("[World] Carl broke minecraft:stone at 3, 64, 3", host.text("break Carl minecraft:stone 3 64 3"));

        host.restart();
        // After a restart players must join again before their commands run.
        host.run("join Alice", "join Bob", "join Carl");
        assertEquals(members.replaceAll("(?m)^", "Alice [chat] "), host.text("Alice /cityguard team members"));
        assertEquals("Carl [chat] §cNur Owner und Admins können Spieler einladen.", host.text("Carl /cityguard team invite Alice"));
        assertEquals("Bob [chat] Du wurdest im Team Nord zum Mitglied degradiert.\nAlice [chat] Bob wurde zum Mitglied degradiert.",
                host.text("Alice /cityguard team demote Bob"));
        // Once demoted to member, Bob loses the right to unclaim, which shows the new rank takes
        // effect at once.
        assertEquals("Bob [chat] §cNur Team-Owner und Team-Admins können Chunks unclaimen.", host.text("Bob /cityguard team unclaim"));
    }

    @Test
    void refusedCreationsCostNothing() {
        ConsoleHost host = new ConsoleHost(directory);
        // Bob gets enough money, so only the name, duplicate, membership and game-mode checks can
        // refuse him.
        host.run("join Alice", "join Bob", "/cityguard money set Bob 1000");

        assertEquals("Alice [chat] §cDu brauchst 1.000,00 € zum Erstellen eines Teams.", host.text("Alice /cityguard team create Nord"));
        // "ab" has 2 characters, below the minimum of 3.
        assertEquals("Bob [chat] §cTeamname ungültig. Erlaubt: 3-16 Zeichen, Buchstaben, Zahlen, _ und -.", host.text("Bob /cityguard team create ab"));
        host.run("/cityguard money set Alice 2000", "Alice /cityguard team create Nord");
        // The name check ignores case: "nord" clashes with the existing "Nord".
        assertEquals("Bob [chat] §cEin Team mit diesem Namen existiert bereits.", host.text("Bob /cityguard team create nord"));
        assertEquals("Alice [chat] §cDu bist bereits in einem Team.", host.text("Alice /cityguard team create Sued"));
        host.run("/cityguard server gamemode Bob creative");
        assertEquals("Bob [chat] §cDu kannst im Creative- oder Spectator-Modus kein Team erstellen.", host.text("Bob /cityguard team create Sued"));

        // Alice had 2000 and paid 1000 for Nord; her refused second creation took nothing. Bob,
        // refused three times, still has 1000.
        assertEquals("Alice [chat] Dein Kontostand: 1.000,00 €", host.text("Alice /cityguard money"));
        assertEquals("Bob [chat] Dein Kontostand: 1.000,00 €", host.text("Bob /cityguard money"));
    }

    @Test
    void onlyTheRightRanksMayKickPromoteLeaveAndDisband() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob", "join Carl", "join Dora", "/cityguard money set Alice 1100", "Alice /cityguard team create Nord",
                "Alice /cityguard team claim", "Alice /cityguard team invite Bob", "Bob /cityguard team accept",
                "Alice /cityguard team invite Carl", "Carl /cityguard team accept", "Alice /cityguard team promote Bob");

        assertEquals("Carl [chat] §cNur Owner und Admins können Mitglieder kicken.", host.text("Carl /cityguard team kick Bob"));
        assertEquals("Bob [chat] §cNur der Team-Owner kann Mitglieder befördern.", host.text("Bob /cityguard team promote Carl"));
        // Rank checks: members may not kick, admins may not promote or disband, and nobody may
        // kick the owner.
        assertEquals("Bob [chat] §cDer Owner kann nicht gekickt werden.", host.text("Bob /cityguard team kick Alice"));
        assertEquals("Bob [chat] §cNur der Owner kann das Team löschen.", host.text("Bob /cityguard team disband"));
        assertEquals("Alice [chat] §cDora ist nicht in deinem Team.", host.text("Alice /cityguard team promote Dora"));
        assertEquals("Alice [chat] §cDu kannst dich nicht selbst kicken. Nutze /cityguard team leave.", host.text("Alice /cityguard team kick Alice"));
        // An owner cannot leave while the team has other members.
        assertTrue(host.text("Alice /cityguard team leave").startsWith("Alice [chat] §cOwner können ein Team mit Mitgliedern nicht verlassen."));

        host.run("Alice /cityguard team promote Carl");
        assertEquals("Bob [chat] §cAdmins können keine anderen Admins kicken.", host.text("Bob /cityguard team kick Carl"));
        assertEquals("Carl [chat] Du wurdest aus dem Team Nord entfernt.\nAlice [chat] Carl wurde aus dem Team entfernt.",
                host.text("Alice /cityguard team kick Carl"));

        // Dora's open invite from Bob is dropped when the team is disbanded.
        host.run("Bob /cityguard team invite Dora");
        assertEquals("Alice [chat] Team Nord wurde gelöscht. Entfernte Claims: 1.", host.text("Alice /cityguard team disband"));
        assertEquals("Dora [chat] §cDu hast keine offene Team-Einladung.", host.text("Dora /cityguard team accept"));
        assertEquals("Bob [chat] §cBob ist in keinem Team.", host.text("Bob /cityguard team info"));
        assertEquals("Alice [chat] Dieser Chunk ist neutral.", host.text("Alice /cityguard team claiminfo"));
    }

    @Test
    void denyDropsAnInviteAndOpenInvitesSurviveARestart() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob", "join Carl", "/cityguard money set Alice 1000", "Alice /cityguard team create Nord",
                "Alice /cityguard team invite Bob", "Alice /cityguard team invite Carl");

        // The two open invites are taken over the restart.
        host.restart();
        host.run("join Alice", "join Bob", "join Carl");
        assertEquals("Bob [chat] Team-Einladung abgelehnt.", host.text("Bob /cityguard team deny"));
        assertEquals("Bob [chat] §cDu hast keine offene Team-Einladung.", host.text("Bob /cityguard team accept"));
        assertEquals("Carl [chat] Du bist dem Team Nord beigetreten.", host.text("Carl /cityguard team accept"));
        // Once in a team, a second accept is refused even though no invite is left.
        assertEquals("Carl [chat] §cDu bist bereits in einem Team.", host.text("Carl /cityguard team accept"));
    }
}
