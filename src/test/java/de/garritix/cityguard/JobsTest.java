/*
 * Checks job rewards: breaking, placing and killing pay money and job experience shown on the
 * action bar, with levels, an hourly limit and admin resets read back through the stats command
 * and balances. Each test starts its own host, sends world events and compares the first printed
 * line, which is the reward line whenever one is paid.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Placed positions are kept in memory for the whole run, so every test here works at its own x. */
class JobsTest {
    @TempDir
    Path directory;

    @Test
    void workingPaysMoneyAndExperienceShownInTheStats() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice");

        // get(0) is the reward, because the action bar is printed before the world's own report.
        assertEquals("Alice [action bar] §a+1,20 € §7| §b+2 EP", host.run("break Alice minecraft:wheat[age=7] 3100 100 0").get(0));
        assertEquals("Alice [action bar] §a+1,50 € §7| §b+2 EP", host.run("break Alice minecraft:oak_log 3100 100 1").get(0));
        assertEquals("Alice [action bar] §a+5,00 € §7| §b+5 EP", host.run("break Alice minecraft:diamond_ore 3100 100 2").get(0));
        assertEquals("Alice [action bar] §a+0,80 € §7| §b+1 EP", host.run("break Alice minecraft:sand 3100 100 3").get(0));
        assertEquals("Alice [action bar] §a+0,60 € §7| §b+1 EP", host.run("place Alice minecraft:stone_bricks 3100 100 4").get(0));
        assertEquals("Alice [action bar] §a+2,50 € §7| §b+4 EP", host.run("kill Alice minecraft:zombie").get(0));

        // The totals add up: 1,20 + 1,50 + 5,00 + 0,80 + 0,60 + 2,50 = 11,60 € and 2 + 2 + 5 + 1 +
        // 1 + 4 = 15 EP, with each job credited only its own EP.
        assertEquals(String.join("\n",
                "Alice [chat] Job-Status von Alice:",
                "Alice [chat] - Farmer: LV 1 | EP 2/100",
                "Alice [chat] - Holzfäller: LV 1 | EP 2/100",
                "Alice [chat] - Miner: LV 1 | EP 5/100",
                "Alice [chat] - Builder: LV 1 | EP 1/100",
                "Alice [chat] - Gräber: LV 1 | EP 1/100",
                "Alice [chat] - Jäger: LV 1 | EP 4/100",
                "Alice [chat] Durchschnittslevel: 1.00",
                "Alice [chat] Stundenlimit: 250,00 € und 2500 EP",
                "Alice [chat] Diese Stunde genutzt: 11,60 € und 15 EP"), host.text("Alice /cityguard jobs stats"));
        // The 100 € a new player starts with, plus the 11,60 € earned.
        assertEquals("Alice [chat] Dein Kontostand: 111,60 €", host.text("Alice /cityguard money"));
    }

    @Test
    void placedBlocksUnripeCropsCreativePlayersAndPlayerKillsPayNothing() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob");

        // Wheat at age 6 is unripe; beetroots at age 3 are fully grown and pay like wheat at age
        // 7.
        assertNothingPaid(host.run("break Alice minecraft:wheat[age=6] 3200 100 0"));
        assertEquals("Alice [action bar] §a+1,20 € §7| §b+2 EP", host.run("break Alice minecraft:beetroots[age=3] 3200 100 1").get(0));

        // Placing an ore or a log pays no builder reward, breaking it again pays nothing, and
        // only a block that appears there afterwards counts as natural again.
        assertNothingPaid(host.run("place Alice minecraft:diamond_ore 3200 100 2", "break Alice minecraft:diamond_ore 3200 100 2"));
        assertNothingPaid(host.run("place Alice minecraft:oak_log 3200 100 3", "break Alice minecraft:oak_log 3200 100 3"));
        // Once the placed ore is gone, a new diamond ore at z 2 pays the full 5,00 €.
        assertEquals("Alice [action bar] §a+5,00 € §7| §b+5 EP", host.run("break Alice minecraft:diamond_ore 3200 100 2").get(0));

        // Building pays for the first three placements of one block at one spot only.
        for (int placement = 1; placement <= 3; placement++) {
            assertEquals("Alice [action bar] §a+0,60 € §7| §b+1 EP", host.run("place Alice minecraft:bricks 3200 100 4").get(0));
            assertNothingPaid(host.run("break Alice minecraft:bricks 3200 100 4"));
        }
        // The fourth placement at z 4 pays nothing.
        assertNothingPaid(host.run("place Alice minecraft:bricks 3200 100 4"));

        // The same coordinates in another dimension are another place.
        host.run("place Alice minecraft:coal_ore 3200 100 5", "dimension Alice minecraft:the_nether");
        // The ore was placed in the overworld, so breaking it at the same coordinates in the
        // nether pays as a natural block.
        assertEquals("Alice [action bar] §a+1,50 € §7| §b+2 EP", host.run("break Alice minecraft:coal_ore 3200 100 5").get(0));

        // Killing the player Bob pays nothing; after that, creative mode stops all three kinds of
        // reward.
        assertNothingPaid(host.run("kill Alice Bob"));
        host.run("/cityguard server gamemode Alice creative");
        assertNothingPaid(host.run("break Alice minecraft:diamond_ore 3200 100 6", "place Alice minecraft:stone 3200 100 7", "kill Alice minecraft:zombie"));

        // 100 € plus 1,20 + 5,00 + 3 × 0,60 + 1,50 = 9,50 € gives 109,50 €.
        assertEquals("Alice [chat] Dein Kontostand: 109,50 €", host.text("Alice /cityguard money"));
    }

    @Test
    void levelsRaiseRewardsAndTheHourlyLimitHoldsUntilTheNextGameHourAcrossARestart() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice");

        // Nineteen ores at 5 EP make 95 EP, still level 1.
        for (int z = 0; z < 19; z++) {
            host.run("break Alice minecraft:diamond_ore 3300 100 " + z);
        }
        // The twentieth brings Miner to 100 EP and level 2; the level-up line comes before that
        // break's reward line.
        List<String> levelUp = host.run("break Alice minecraft:diamond_ore 3300 100 19");
        assertEquals(List.of("Alice [chat] §6Miner Level Up: §aLV 2", "Alice [action bar] §a+5,00 € §7| §b+5 EP"), levelUp.subList(0, 2));
        // At level 2 the reward is 5,00 × 1,1 = 5,50 € and 6 EP.
        assertEquals("Alice [action bar] §a+5,50 € §7| §b+6 EP", host.run("break Alice minecraft:diamond_ore 3300 100 20").get(0));

        List<String> last = List.of();
        // Forty more breaks: the first twenty at 6 EP fill level 2 with 1 EP to spare, the last
        // twenty pay 7 EP each at level 3, and the money limit is reached among them.
        for (int z = 21; z < 61; z++) {
            last = host.run("break Alice minecraft:diamond_ore 3300 100 " + z);
        }
        // The last break pays no money but still grants EP, because only the money limit is used
        // up.
        assertEquals("Alice [action bar] §a+0 € §7| §b+7 EP", last.get(0));
        String stats = host.text("Alice /cityguard jobs stats");
        // The 366 EP used this hour split into 100 for level 2, 125 for level 3 and 141 of 156
        // toward level 4.
        assertTrue(stats.contains("Alice [chat] - Miner: LV 3 | EP 141/156\n"), stats);
        // The money used equals the limit, which has grown from 250,00 € along with Miner's level;
        // the EP used stay far below their limit.
        assertTrue(stats.endsWith("Alice [chat] Stundenlimit: 258,33 € und 2583 EP\nAlice [chat] Diese Stunde genutzt: 258,33 € und 366 EP"), stats);

        host.restart();
        host.run("join Alice");
        // Levels, EP and the hour's usage all come back unchanged from the folder.
        assertEquals(stats, host.text("Alice /cityguard jobs stats"));
        // Still capped after the restart, so again +0 € with 7 EP.
        assertEquals("Alice [action bar] §a+0 € §7| §b+7 EP", host.run("break Alice minecraft:diamond_ore 3300 100 61").get(0));

        // 72000 ticks, an hour at 20 ticks a second, start a new game hour and clear the usage.
        host.run("tick 72000");
        // Level 3 pays 5,00 × 1,1 × 1,1 = 6,05 € now that the limit is fresh.
        assertEquals("Alice [action bar] §a+6,05 € §7| §b+7 EP", host.run("break Alice minecraft:diamond_ore 3300 100 62").get(0));
        assertTrue(host.text("Alice /cityguard jobs stats").endsWith("Diese Stunde genutzt: 6,05 € und 7 EP"));
    }

    @Test
    void othersStatsAndResetsNeedLevelThreeAndResetsLastAcrossARestart() {
        ConsoleHost host = new ConsoleHost(directory);
        // Alice earns 2 lumberjack EP and 5 miner EP; Olaf joins with operator rights.
        host.run("join Alice", "join Olaf op", "break Alice minecraft:oak_log 3400 100 0", "break Alice minecraft:diamond_ore 3400 100 1");

        // The branches for other players' stats and for resets are hidden from Alice, so the
        // parser rejects them as bad arguments and her help text leaves reset out.
        assertTrue(host.text("Alice /cityguard jobs stats Olaf").startsWith("Alice [chat] §cIncorrect argument for command"));
        assertTrue(host.text("Alice /cityguard jobs reset Alice").startsWith("Alice [chat] §cIncorrect argument for command"));
        assertFalse(host.text("Alice /cityguard jobs").contains("reset"));
        assertTrue(host.text("Olaf /cityguard jobs").contains("Olaf [chat] /cityguard jobs reset <spieler> <job> - Setzt einen bestimmten Job zurück."));

        // An unknown job id is refused by name; ids are English, as in lumberjack, while output
        // uses the German job names.
        assertEquals("Olaf [chat] §cUnbekannter Job: wizard", host.text("Olaf /cityguard jobs reset Alice wizard"));
        String reset = host.text("Olaf /cityguard jobs reset Alice lumberjack");
        assertTrue(reset.startsWith("Olaf [chat] Holzfäller von Alice wurde zurückgesetzt."), reset);
        // The reset is announced to the admin first and then to the affected player.
        assertTrue(reset.endsWith("Alice [chat] Dein Job Holzfäller wurde von einem Admin zurückgesetzt."), reset);

        host.restart();
        host.run("join Alice", "join Olaf op");
        String stats = host.text("Olaf /cityguard jobs stats Alice");
        assertTrue(stats.startsWith("Olaf [chat] Job-Status von Alice:"), stats);
        // Only the reset job is back at 0; Miner keeps its 5 EP across the restart.
        assertTrue(stats.contains("Olaf [chat] - Holzfäller: LV 1 | EP 0/100\nOlaf [chat] - Miner: LV 1 | EP 5/100"), stats);

        // Without a job argument, every job is reset.
        assertTrue(host.text("Olaf /cityguard jobs reset Alice").endsWith("Alice [chat] Deine Job-Level wurden von einem Admin zurückgesetzt."));
        assertTrue(host.text("Alice /cityguard jobs stats").contains("Alice [chat] - Miner: LV 1 | EP 0/100"));
    }

    /**
     * Looks only for action-bar lines addressed to Alice, so it suits only calls where Alice is
     * the acting player; world report lines are ignored.
     */
    private static void assertNothingPaid(List<String> lines) {
        assertTrue(lines.stream().noneMatch(line -> line.startsWith("Alice [action bar]")), String.join("\n", lines));
    }
}
