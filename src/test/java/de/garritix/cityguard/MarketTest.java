/*
 * Checks the market through its menus: selling by moving stacks into the top slots of the sell
 * screen and pressing its button, buying through category and offer menus, price changes per game
 * hour, and the refusals. The helpers read the menu dump printed by a menu line. SLOT pulls the
 * slot number and item id out of each entry, slotOf finds where an item sits, and offers keeps
 * only the entries that carry stock lore. Clicks are sent by menu slot index, so every test relies
 * on the fixed layout of the 9x6 screens.
 */
package de.garritix.cityguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarketTest {
    /**
     * Group 1 is the slot index and group 2 the item id; the count between them is matched but not
     * kept.
     */
    private static final Pattern SLOT = Pattern.compile("\\[menu] slot (\\d+): \\d+ (minecraft:\\w+)");

    @TempDir
    Path directory;

    /** Opens the sell screen, moves the given stacks (item [count]) into its top slots and clicks sell. */
    private static String sell(ConsoleHost host, String player, String... stacks) {
        // The sell screen has to be open before the clicks, because they address its slots.
        host.run(player + " /cityguard market sell");
        for (int i = 0; i < stacks.length; i++) {
            // Each stack is given into the emptied hotbar slot 0, which is menu slot 81 of a 9x6 screen.
            host.run("give " + player + " " + stacks[i], "click " + player + " 81", "click " + player + " " + i);
        }
        // Slot 49 is the sell button, and what it prints is returned.
        return host.text("click " + player + " 49");
    }

    /** Menu slot of the first slot holding the item, or -1. */
    private static int slotOf(ConsoleHost host, String player, String item) {
        // Reads the dump of the currently open menu; the result is -1 when no entry shows the
        // item.
        for (String line : host.run("menu " + player)) {
            Matcher matcher = SLOT.matcher(line);
            if (matcher.find() && matcher.group(2).equals(item)) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return -1;
    }

    /** Item ids shown as offers (not buttons) in the open buy menu. */
    private static List<String> offers(ConsoleHost host, String player) {
        // Offer entries carry a Lager: line that buttons lack; an entry the pattern fails on is
        // kept whole, so a failed comparison shows it.
        return host.run("menu " + player).stream().filter(line -> line.contains("Lager:"))
                .map(line -> {
                    Matcher matcher = SLOT.matcher(line);
                    return matcher.find() ? matcher.group(2) : line;
                }).toList();
    }

    @Test
    void soldStockIsBoughtBackThroughTheBuyMenus() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob");
        // Alice's 10 cobblestone go into the market stock for Bob to buy.
        sell(host, "Alice", "minecraft:cobblestone 10");
        host.run("close Alice", "Bob /cityguard market buy");

        // Clicking the offer opens its menu, in which slot 13 buys the 10 here.
        host.run("click Bob " + slotOf(host, "Bob", "minecraft:cobblestone"));
        String bought = host.text("click Bob 13");

        assertTrue(bought.contains("Bob [action bar] §aGekauft: §e10x §fCobblestone §7für §a20,00 €"), bought);
        // 10 × 2,00 € = 20,00 € taken from Bob's 100 €.
        assertEquals("Bob [chat] Dein Kontostand: 80,00 €", host.text("Bob /cityguard money"));
        // The bought stack lands in menu slot 54, the first player slot below the 54 menu slots.
        assertTrue(host.text("menu Bob").contains("slot 54: 10 minecraft:cobblestone"));
        assertEquals("Bob [chat] Der Markt ist aktuell leer.", host.text("Bob /cityguard market stock"));
    }

    @Test
    void sellScreenSellsTheCobblestoneAndHandsTheBarrierBack() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice");
        // The sell price of 1,20 € lies below the 2,00 € buy price seen in the buying tests.
        assertTrue(host.text("Alice /cityguard market price cobblestone").contains("Verkaufspreis: 1,20 €"));

        String sold = sell(host, "Alice", "minecraft:cobblestone 10", "minecraft:barrier");

        // 10 × 1,20 € = 12,00 €; the barrier counts as one stack that could not be sold.
        assertTrue(sold.contains("Alice [chat] §aVerkauft für insgesamt §f12,00 €"), sold);
        assertTrue(sold.contains("1 Stack(s) konnten nicht verkauft werden"), sold);
        assertEquals("Alice [chat] Dein Kontostand: 112,00 €", host.text("Alice /cityguard money"));
        assertTrue(host.text("Alice /cityguard market stock").endsWith("- Cobblestone (minecraft:cobblestone): 10"));
        // The unsold barrier stays in top slot 1, where it was put.
        assertEquals(1, slotOf(host, "Alice", "minecraft:barrier"));
        host.run("close Alice");
        // Closing returns it to the player's inventory slot 0.
        assertEquals("Alice [menu] inventory 0: 1 minecraft:barrier", host.text("menu Alice"));
    }

    @Test
    void oresButtonShowsOnlyTheOreAndAllShowsEverything() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice");
        // A block, an ore and a tool go into stock, one from each kind of goods.
        sell(host, "Alice", "minecraft:cobblestone 2", "minecraft:iron_ore 2", "minecraft:iron_pickaxe");
        host.run("Alice /cityguard market");

        // Slot 27 is the ores button and slot 0 the button for all goods; offers are listed as
        // cobblestone, iron ore, pickaxe.
        host.run("click Alice 27");
        assertEquals(List.of("minecraft:iron_ore"), offers(host, "Alice"));
        host.run("click Alice 0");
        assertEquals(List.of("minecraft:cobblestone", "minecraft:iron_ore", "minecraft:iron_pickaxe"), offers(host, "Alice"));
    }

    @Test
    void sellButtonShowsItsLoreLinesInTheMenuPrint() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "Alice /cityguard market sell");

        assertTrue(host.text("menu Alice").contains("slot 49: 1 minecraft:lime_concrete \"§aAlles verkaufen\""
                + " / §7Lege die Items in die oberen Slots. / §7Nicht verkaufbare Items bleiben liegen. / §eKlicken zum Verkaufen"));
    }

    @Test
    void pricesFallAfterAnHourOfSellingAndRiseAfterAnHourOfBuyingAcrossARestart() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice");
        sell(host, "Alice", "minecraft:cobblestone 10");
        // 71000 ticks fall short of the 72000 of a game hour, so the buy price is still the base
        // 2,00 €.
        host.run("close Alice", "tick 71000");
        assertTrue(host.text("Alice /cityguard market price cobblestone").contains("Kaufpreis: 2,00 €"));

        // The hour's sales and the stock are stored, so the new hour after a restart still counts them.
        host.restart();
        // The 1000 ticks after the restart complete the hour together with the 71000 before it;
        // the 10 sold cobblestone then lower the price to 1,90 €.
        host.run("join Alice", "tick 1000");
        String lower = host.text("Alice /cityguard market price cobblestone");
        assertTrue(lower.contains("Kaufpreis: 1,90 €") && lower.contains("Bestand: 10"), lower);

        host.run("Alice /cityguard market");
        // Click 15 buys the whole stock of 10, and a full hour later the buying has raised the
        // price back to 2,00 € with the stock at 0.
        host.run("click Alice " + slotOf(host, "Alice", "minecraft:cobblestone"), "click Alice 15", "tick 72000");
        String higher = host.text("Alice /cityguard market price cobblestone");
        assertTrue(higher.contains("Kaufpreis: 2,00 €") && higher.contains("Bestand: 0"), higher);
    }

    @Test
    void marketRefusesWhatItCannotDo() {
        ConsoleHost host = new ConsoleHost(directory);
        host.run("join Alice", "join Bob");

        assertEquals("Alice [chat] §cUnbekanntes Item: nonsense_item", host.text("Alice /cityguard market price nonsense_item"));
        // With nothing in the top slots, nothing is sold.
        assertTrue(sell(host, "Alice").contains("§cEs wurde nichts verkauft."));

        // Bob cannot afford the ten ores: nothing is bought and the stock stays.
        sell(host, "Alice", "minecraft:iron_ore 10");
        host.run("close Alice", "Bob /cityguard market");
        host.run("click Bob " + slotOf(host, "Bob", "minecraft:iron_ore"));
        // Ten iron ore cost 900,00 €, 90,00 € each, more than Bob's 100 €, so the purchase is
        // refused and his balance stays.
        assertTrue(host.text("click Bob 13").contains("Du hast nicht genug Geld. Benötigt: 900,00 €."));
        assertEquals("Bob [chat] Dein Kontostand: 100,00 €", host.text("Bob /cityguard money"));
        host.run("close Bob");
        // After closing, the menu dump is empty.
        assertEquals("", host.text("menu Bob"));

        // The stock listing stops after ten lines.
        sell(host, "Alice", "minecraft:stone", "minecraft:dirt", "minecraft:sand", "minecraft:gravel", "minecraft:oak_log",
                "minecraft:oak_planks", "minecraft:coal", "minecraft:apple", "minecraft:wheat", "minecraft:bricks");
        host.run("close Alice");
        List<String> stock = host.run("Alice /cityguard market stock");
        assertEquals("Alice [chat] - Iron Ore (minecraft:iron_ore): 10", stock.get(1));
        assertEquals("Alice [chat] ... und 1 weitere Einträge.", stock.get(11));
        // One header line, ten entries and the remainder line make 12 lines, with the eleventh
        // entry counted as one more.
        assertEquals(12, stock.size(), stock.toString());

        host.run("/cityguard server gamemode Alice creative");
        assertEquals("Alice [chat] §cDu kannst die Markt-UI nicht im Creative- oder Spectator-Modus benutzen.", host.text("Alice /cityguard market"));
        // In creative mode the sell screen stays closed as well.
        assertFalse(host.text("Alice /cityguard market sell").contains("menu opened"));
    }
}
