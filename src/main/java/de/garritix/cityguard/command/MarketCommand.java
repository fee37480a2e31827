/*
 * Registers the market branch under the command root and answers its subcommands: the bare
 * "market" and "market buy" both open the buy menu, "sell" opens the sell menu, "stock" lists the
 * saved stock, and "price <item>" prints prices and stock for one item. The two menu paths first
 * need a real player who is not in creative or spectator mode. The two info paths read market
 * state from MarketSavedData and prices from MarketPriceRegistry. Each handler returns 1 on
 * success and 0 after sending a failure message, as Brigadier expects from a command result.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.market.MarketManager;
import de.garritix.cityguard.market.MarketPriceRegistry;
import de.garritix.cityguard.market.MarketSavedData;
import de.garritix.cityguard.market.ui.MarketBuyMenu;
import de.garritix.cityguard.market.ui.MarketSellMenu;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Command-Zentrale für den CityGuard-Marktplatz.
 *
 * <p>Die Unterbefehle öffnen die Kauf- und Verkaufs-UI oder zeigen
 * Marktbestand und Preise an.</p>
 */
public final class MarketCommand {

    /**
     * Caps how many stock lines are printed. Any entries past this number are only counted in a
     * trailing summary line.
     */
    private static final int MAX_STOCK_LINES = 10;

    /**
     * Holds only static command wiring, so no instances are created.
     */
    private MarketCommand() {
    }

    /**
     * Registriert den Markt-Zweig an {@code /cityguard market}.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
        // Adds the "market" literal to the shared root builder. It must run before the root is
        // handed to the dispatcher, or this branch will not be part of the built tree. The item
        // argument is a single unquoted word, so it stops at the first space.
        rootCommand.then(Commands.literal("market")
                .executes(context -> openBuyMenu(context.getSource()))
                .then(Commands.literal("buy")
                        .executes(context -> openBuyMenu(context.getSource())))
                .then(Commands.literal("sell")
                        .executes(context -> openSellMenu(context.getSource())))
                .then(Commands.literal("stock")
                        .executes(context -> showStock(context.getSource())))
                .then(Commands.literal("price")
                        .then(Commands.argument("item", StringArgumentType.word())
                                .executes(context -> showPrice(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "item")
                                )))));
    }

    /**
     * Fails with a CommandSyntaxException when the source is not a player, such as the console.
     * Brigadier then reports the error to the caller.
     */
    private static int openBuyMenu(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        // Creative and spectator players are turned away here, before any menu is created, and the
        // command counts as failed.
        if (player.isCreative() || player.isSpectator()) {
            source.sendFailure(Component.literal("Du kannst die Markt-UI nicht im Creative- oder Spectator-Modus benutzen."));
            return 0;
        }

        MarketBuyMenu.open(player, 0);
        return 1;
    }

    /**
     * Works like openBuyMenu, with its own refusal message, but opens the sell menu and passes
     * only the player.
     */
    private static int openSellMenu(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        if (player.isCreative() || player.isSpectator()) {
            source.sendFailure(Component.literal("Du kannst die Verkaufs-UI nicht im Creative- oder Spectator-Modus benutzen."));
            return 0;
        }

        MarketSellMenu.open(player);
        return 1;
    }

    /**
     * Lists up to MAX_STOCK_LINES positive stock entries, largest count first. If more entries
     * exist, a summary line follows.
     */
    private static int showStock(CommandSourceStack source) {
        MarketSavedData marketData = MarketSavedData.get(source.getServer());
        // The saved data's hourly price check runs before the stock map is read.
        marketData.ensureHourlyPriceUpdate(source.getServer());

        Map<ResourceLocation, Long> stock = marketData.getAllStock();

        // An empty market is reported as a normal result (1), not as a failure.
        if (stock.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Der Markt ist aktuell leer."), false);
            return 1;
        }

        // The entries below use the names Minecraft's Comparator and stream API give them. The
        // explicit entry type in the first lambda is needed because the compiler cannot infer it
        // once reversed() is chained on. Example: stone 64, dirt 64, oak_log 5 sort as dirt,
        // stone, oak_log. Counts of zero or less are dropped before sorting.
        source.sendSuccess(() -> Component.literal("Marktbestand:"), false);

        // Größter Bestand zuerst, bei Gleichstand alphabetisch nach Item-ID
        stock.entrySet()
                .stream()
                .filter(entry -> entry.getValue() > 0L)
                .sorted(Comparator
                        .comparingLong((Map.Entry<ResourceLocation, Long> entry) -> entry.getValue())
                        .reversed()
                        .thenComparing(entry -> entry.getKey().toString()))
                .limit(MAX_STOCK_LINES)
                .forEach(entry -> {
                    // The vanilla item registry falls back to air for an unknown id. In that case,
                    // or on null, the raw id is printed instead of a display name, so entries for
                    // removed items still show up.
                    Item item = BuiltInRegistries.ITEM.get(entry.getKey());
                    String itemName = item == null || item == Items.AIR
                            ? entry.getKey().toString()
                            : MarketManager.getDisplayName(item);

                    source.sendSuccess(
                            () -> Component.literal("- " + itemName + " (" + entry.getKey() + "): " + entry.getValue()),
                            false
                    );
                });

        // The rest is taken from the full map size, which includes entries the filter dropped. For
        // example, a map of 14 entries prints "... und 4 weitere Einträge.".
        if (stock.size() > MAX_STOCK_LINES) {
            int remaining = stock.size() - MAX_STOCK_LINES;
            source.sendSuccess(() -> Component.literal("... und " + remaining + " weitere Einträge."), false);
        }

        return 1;
    }

    /**
     * Resolves the typed id through MarketManager.parseItem, then reports the display name,
     * registry id, buy and sell price, and current stock.
     */
    private static int showPrice(CommandSourceStack source, String rawItemId) {
        Item item = MarketManager.parseItem(rawItemId);

        // Air serves as the "not found" result of parseItem. This means typing air itself is also
        // reported as unknown.
        if (item == Items.AIR) {
            source.sendFailure(Component.literal("Unbekanntes Item: " + rawItemId));
            return 0;
        }

        long buyPrice = MarketPriceRegistry.getBuyPrice(source.getServer(), item);
        long sellPrice = MarketPriceRegistry.getSellPrice(source.getServer(), item);
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        // Stock is keyed by the registry id, so the id is read back from the resolved item rather
        // than taken from the raw input.
        long stock = MarketSavedData.get(source.getServer()).getStock(itemId);

        source.sendSuccess(
                () -> Component.literal("Marktpreis für " + MarketManager.getDisplayName(item) + ":"),
                false
        );
        source.sendSuccess(() -> Component.literal("Item-ID: " + itemId), false);
        source.sendSuccess(() -> Component.literal("Kaufpreis: " + MoneyFormatter.format(buyPrice)), false);
        source.sendSuccess(() -> Component.literal("Verkaufspreis: " + MoneyFormatter.format(sellPrice)), false);
        source.sendSuccess(() -> Component.literal("Bestand: " + stock), false);

        // Reached only for a known item, after all five info lines have been sent.
        return 1;
    }
}
