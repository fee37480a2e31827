/*
 * Checks the per-player sidebar, printed as "[sidebar]" lines whose title and entries are joined
 * by " | ". It is shown on join and refreshed every 20 ticks, but only for players whose balance
 * changed. It is rebuilt after respawn, a dimension change and a rejoin, with the title taken from
 * the config file.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SidebarTest {
    /**
     * 100,00 € is the default starting balance (10000 cents, see StartAndHelpTest), formatted with
     * a comma for decimals and a trailing euro sign.
     */
    private static final String ALICE_100 = "Alice [sidebar] play.server.example | §0 | §7Konto | §a100,00 € | §1";
    private static final String ALICE_105 = "Alice [sidebar] play.server.example | §0 | §7Konto | §a105,00 € | §1";

    @TempDir
    Path directory;

    @Test
    void everyPlayerSeesHisOwnBalanceAndItFollowsChanges() {
        ConsoleHost host = new ConsoleHost(directory);

        assertEquals(List.of(ALICE_100), host.run("join Alice"));
        assertEquals(List.of("Bob [sidebar] play.server.example | §0 | §7Konto | §a100,00 € | §1"), host.run("join Bob"));

        host.run("Bob /cityguard money pay Alice 5");
        // The payment is not shown at once; the next 20-tick refresh redraws both changed
        // sidebars, 105 for Alice and 95 for Bob.
        assertEquals(List.of(ALICE_105, "Bob [sidebar] play.server.example | §0 | §7Konto | §a95,00 € | §1"), host.run("tick 20"));
    }

    @Test
    void updatesOnlyEveryTwentyTicksAndOnlyWhenTheBalanceChanged() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "/cityguard money add Alice 5");

        // 19 ticks print nothing and one more makes 20, which triggers the refresh. The following
        // 40 ticks print nothing because no balance changed again.
        assertEquals(List.of(), host.run("tick 19"));
        assertEquals(List.of(ALICE_105), host.run("tick 1"));
        assertEquals(List.of(), host.run("tick 40"));
    }

    @Test
    void isRebuiltAfterRespawnDimensionChangeAndRejoinWithTheConfiguredTitle() throws Exception {
        ConsoleHost host = new ConsoleHost(directory);
        Path config = directory.resolve("config/cityguard-common.toml");
        // The title is rewritten in the generated config, and the restart makes the host read it.
        Files.writeString(config, Files.readString(config).replace("\"play.server.example\"", "\"Nordstadt\""));
        host.restart();

        String sidebar = "Alice [sidebar] Nordstadt | §0 | §7Konto | §a100,00 € | §1";
        assertEquals(List.of(sidebar), host.run("join Alice"));
        assertEquals(List.of(sidebar), host.run("respawn Alice"));
        // A dimension change first reports the new position and then redraws the sidebar.
        assertEquals(List.of("Alice [position] minecraft:the_nether 0.50 64.00 0.50", sidebar), host.run("dimension Alice minecraft:the_nether"));
        assertEquals(List.of(sidebar), host.run("leave Alice", "join Alice"));
    }
}
