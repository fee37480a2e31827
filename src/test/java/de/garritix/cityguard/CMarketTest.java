/*
 * End-to-end checks of the CMarkt: unlocking through the menu or an admin command, the doubled
 * per-item price, buying without touching market stock, paging and category filters, and buying
 * exactly the free space. ConsoleHost drives a scripted server: menu prints one line per filled
 * slot, click presses a menu slot, and SLOT parses those lines into slot number, count and item
 * id.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CMarketTest {
    /**
     * For example, "[menu] slot 54: 64 minecraft:acacia_button" gives the groups 54, 64 and
     * minecraft:acacia_button.
     */
    private static final Pattern SLOT = Pattern.compile("\\[menu] slot (\\d+): (\\d+) (minecraft:\\w+)");

    @TempDir
    Path directory;

    /** Menu slot of the first slot holding the item, or -1. */
    private static int slotOf(ConsoleHost host, String player, String item) {
        for (String line : host.run("menu " + player)) {
            Matcher matcher = SLOT.matcher(line);
            if (matcher.find() && matcher.group(3).equals(item)) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return -1;
    }

    /** Item ids offered on the open CMarkt page, in slot order. */
    private static List<String> offers(ConsoleHost host, String player) {
        // Offers are recognised by the "Unendlich" stock label in their names, so buttons and
        // filler are skipped; a line SLOT cannot parse is kept whole so a failed assertion shows
        // it.
        return host.run("menu " + player).stream().filter(line -> line.contains("Unendlich"))
                .map(line -> {
                    Matcher matcher = SLOT.matcher(line);
                    return matcher.find() ? matcher.group(3) : line;
                }).toList();
    }

    @Test
    void playerUnlocksTheCMarktThroughTheMenuAndThenSeesDoublePrices() throws Exception {
        ConsoleHost host = new ConsoleHost(directory);
        Path config = directory.resolve("config/cityguard-common.toml");
        // The default config requires an average job level of 2.0; setting it to 0.0 leaves only
        // the unlock cost, and the restart loads the changed file.
        Files.writeString(config, Files.readString(config).replace("requiredAverageJobLevel = 2.0", "requiredAverageJobLevel = 0.0"));
        host.restart();
        host.run("join Alice", "Alice /cityguard cmarket");

        // The starting 100,00 € is below the 2.000,00 € unlock cost, so the refusal comes through
        // the action bar.
        assertTrue(host.text("click Alice 13").contains("Alice [action bar] §cDu brauchst 2.000,00 €."));
        host.run("/cityguard money set Alice 5000", "Alice /cityguard cmarket");
        assertTrue(host.text("menu Alice").contains("slot 13: 1 minecraft:lime_concrete \"§aCMarkt freischalten\""));
        assertTrue(host.text("click Alice 13").contains("Alice [chat] CMarkt freigeschaltet. Kosten: 2.000,00 €"));
        // 5.000,00 € minus the 2.000,00 € unlock cost.
        assertEquals("Alice [chat] Dein Kontostand: 3.000,00 €", host.text("Alice /cityguard money"));
        assertTrue(host.text("Alice /cityguard cmarket status").contains("Alice [chat] Status: Freigeschaltet"));

        assertTrue(host.text("Alice /cityguard market price acacia_planks").contains("Kaufpreis: 1,50 €"));
        host.run("Alice /cityguard cmarket");
        // The market buy price of 1,50 € becomes 3,00 € per item in the CMarkt.
        assertTrue(host.text("menu Alice").contains("minecraft:acacia_planks \"§fAcacia Planks §7| CMarkt: §a3,00 € §7| §eUnendlich\""));
    }

    @Test
    void unlockedPlayerBuysAStackWithoutTouchingTheMarketStockAndIsRefusedWithoutMoney() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "/cityguard cmarket unlock Alice");
        // Uses MarketSellMenu's layout: slot 81 is the first hotbar slot, holding the given
        // buttons; clicking it picks them up, slot 0 takes them as a sell slot and 49 sells. This
        // gives the market a stock of 5 buttons and a buy price.
        host.run("Alice /cityguard market sell", "give Alice minecraft:acacia_button 5", "click Alice 81", "click Alice 0", "click Alice 49", "close Alice");
        assertTrue(host.text("Alice /cityguard market price acacia_button").contains("Kaufpreis: 1,75 €"));
        host.run("/cityguard money set Alice 300", "Alice /cityguard cmarket");

        host.run("click Alice " + slotOf(host, "Alice", "minecraft:acacia_button"));
        // Slot 13 buys 64 at 3,50 € each: 64 × 3,50 € = 224,00 €, leaving 300,00 € − 224,00 € =
        // 76,00 €.
        assertTrue(host.text("click Alice 13").contains("§aCMarkt gekauft: §e64x §fAcacia Button §7für §a224,00 €"));
        assertEquals("Alice [chat] Dein Kontostand: 76,00 €", host.text("Alice /cityguard money"));
        assertTrue(host.text("menu Alice").contains("slot 54: 64 minecraft:acacia_button"));
        // The market stock is still the 5 sold buttons, so the purchase did not draw on it.
        assertTrue(host.text("Alice /cityguard market stock").endsWith("- Acacia Button (minecraft:acacia_button): 5"));

        // 76,00 € is less than 224,00 €, so nothing changes: the balance stays and only slot 54
        // holds buttons, with nothing in slot 55.
        assertTrue(host.text("click Alice 13").contains("§cDu hast nicht genug Geld. Benötigt: 224,00 €."));
        assertEquals("Alice [chat] Dein Kontostand: 76,00 €", host.text("Alice /cityguard money"));
        String menu = host.text("menu Alice");
        assertTrue(menu.contains("slot 54: 64 minecraft:acacia_button") && !menu.contains("slot 55:"), menu);
    }

    @Test
    void unlockNeedsTheLevelAndOnlyAdminsUnlockLockOrSeeOthersAndTheFlagIsStored() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob", "Alice /cityguard cmarket");

        assertTrue(host.text("menu Alice").contains("slot 13: 1 minecraft:red_concrete \"§cVoraussetzungen nicht erfüllt\""));
        assertTrue(host.text("click Alice 13").contains("Alice [action bar] §cDu brauchst Durchschnittslevel 2.00."));
        assertEquals("Alice [chat] Dein Kontostand: 100,00 €", host.text("Alice /cityguard money"));
        // Targeting another player is refused for a non-admin with the standard argument error.
        for (String command : List.of("unlock Alice", "lock Bob", "status Bob")) {
            assertTrue(host.text("Alice /cityguard cmarket " + command).startsWith("Alice [chat] §cIncorrect argument for command"), command);
        }
        assertTrue(host.text("Alice /cityguard cmarket status").contains("Status: Gesperrt"));

        assertTrue(host.text("/cityguard cmarket unlock Alice").contains("Alice [chat] Ein Admin hat deinen CMarkt freigeschaltet."));
        // After the restart the unlock flag set by the admin is still there, and the menu shows
        // the offer.
        host.restart();
        host.run("join Alice");
        assertTrue(host.text("/cityguard cmarket status Alice").contains("[Server] Status: Freigeschaltet"));
        assertTrue(host.text("Alice /cityguard cmarket", "menu Alice").contains("§eUnendlich"));

        host.run("/cityguard cmarket lock Alice");
        String locked = host.text("Alice /cityguard cmarket", "menu Alice");
        assertTrue(locked.contains("minecraft:book \"§eCMarkt Freischaltung") && !locked.contains("Unendlich"), locked);
    }

    @Test
    void categoriesAndPagesBrowseTheOfferAndMaxBuysExactlyTheFreeSpace() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "/cityguard cmarket unlock Alice", "/cityguard money set Alice 100000", "Alice /cityguard cmarket");

        List<String> first = offers(host, "Alice");
        // A page shows 40 offers; slot 52 on the first page leaves it unchanged, and slot 53 moves
        // to a second page that shares no item with the first.
        assertEquals(40, first.size());
        host.run("click Alice 52");
        assertEquals(first, offers(host, "Alice"));
        host.run("click Alice 53");
        List<String> second = offers(host, "Alice");
        assertFalse(second.contains(first.get(0)) || second.isEmpty(), second.toString());
        // The second page contains bell but not bedrock, which is not offered in the CMarkt.
        assertTrue(second.contains("minecraft:bell") && !second.contains("minecraft:bedrock"), second.toString());
        // Slot 27 selects the ores category, which lists iron_ore but not acacia_button.
        host.run("click Alice 27");
        List<String> ores = offers(host, "Alice");
        assertTrue(ores.contains("minecraft:iron_ore") && !ores.contains("minecraft:acacia_button"), ores.toString());

        host.run("click Alice 0");
        host.run("click Alice " + slotOf(host, "Alice", "minecraft:acacia_button"));
        // Slot 15 buys the maximum: 36 free inventory slots × 64 = 2304 buttons, costing 2304 ×
        // 3,50 € = 8.064,00 €, leaving 100.000,00 € − 8.064,00 € = 91.936,00 €.
        assertTrue(host.text("click Alice 15").contains("§e2304x §fAcacia Button §7für §a8.064,00 €"));
        assertEquals("Alice [chat] Dein Kontostand: 91.936,00 €", host.text("Alice /cityguard money"));
        List<String> menu = host.run("menu Alice");
        assertEquals(36, menu.stream().filter(line -> line.contains(": 64 minecraft:acacia_button")).count(), menu.toString());
        // With no space left, the max button shows that it cannot buy.
        assertTrue(menu.contains("Alice [menu] slot 15: 1 minecraft:acacia_button \"§cMax kaufen nicht möglich\""), menu.toString());
        // The next buy is refused before any money is taken, so the balance stays 91.936,00 €.
        assertTrue(host.text("click Alice 11").contains("§cDein Inventar hat keinen freien Platz für dieses Item."));
        assertEquals("Alice [chat] Dein Kontostand: 91.936,00 €", host.text("Alice /cityguard money"));
    }
}
