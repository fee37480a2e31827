/*
 * Builds the single /cityguard root command and hands it to the server's command dispatcher.
 * Running the bare root prints a fixed help list. Sources with permission level 3 or higher also
 * see a second block of admin entries. Each feature class then gets the same builder and attaches
 * its own branch, for example MarketCommand adds "market". The dispatcher only registers the root
 * after every branch is attached, because Brigadier builds the node tree from the builder's
 * children at that moment. Any branch added later would not exist.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Zentrale Command-Registrierung für CityGuard.
 *
 * <p>Diese Klasse legt den Root-Befehl samt Hilfeübersicht an. Die einzelnen
 * Oberbereiche werden in eigenen Klassen registriert.</p>
 */
public final class ModCommands {

    /**
     * Only the static register method is used, so the class is never instantiated.
     */
    private ModCommands() {
    }

    /**
     * Registriert den {@code /cityguard}-Rootbefehl mit allen Unterbereichen.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Running "/cityguard" with no subcommand goes to this executes handler. Subcommands are
        // matched by the branches added further down.
        LiteralArgumentBuilder<CommandSourceStack> rootCommand = Commands.literal("cityguard")
                .executes(context -> {
                    // Output goes back to whoever ran the command, whether a player or the
                    // console.
                    CommandSourceStack source = context.getSource();

                    // Every line is sent as its own chat message through a supplier. The false
                    // flag keeps the line from being broadcast to other operators.
                    source.sendSuccess(() -> Component.literal("CityGuard Befehle:"), false);
                    // The help text is hard-coded. Renaming or adding a subcommand in one of the
                    // registering classes does not update these lines, so both have to be kept in
                    // step by hand.
                    source.sendSuccess(() -> Component.literal("/cityguard server - Zeigt die Server-Core-Befehle."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server info - Zeigt Server-Core-Informationen."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server spawn - Teleportiert dich zum Server-Spawn."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server rules - Zeigt die Server-Regeln."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server welcome - Zeigt die Willkommensnachricht."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server joinmessage - Zeigt die Join-Meldung."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server leavemessage - Zeigt die Leave-Meldung."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server firstjoin - Zeigt First-Join-Einstellungen."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server maintenance status - Zeigt den Wartungsmodus-Status."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server online - Zeigt die aktuelle Spielerzahl."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server uptime - Zeigt die Server-Laufzeit."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard server restart status - Zeigt den Neustart-Countdown."), false);
                    // The two money lines describe the same result: the bare branch and "balance"
                    // both show the caller's own balance.
                    source.sendSuccess(() -> Component.literal("/cityguard money - Zeigt deinen Kontostand."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard money balance - Zeigt deinen Kontostand."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard money pay <spieler> <betrag> - Sendet Geld an einen Spieler."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard jobs - Zeigt die Job-Befehle."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard jobs stats - Zeigt deine Job-Level und EP."), false);
                    // These market lines match MarketCommand's tree. The bare "market" and "market
                    // buy" both open the buy menu, and "price" takes one unquoted word as the
                    // item, so an id cannot contain a space.
                    source.sendSuccess(() -> Component.literal("/cityguard market - Öffnet den Kauf-Shop."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard market buy - Öffnet den Kauf-Shop."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard market sell - Öffnet die Verkaufs-UI."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard market stock - Zeigt den Marktbestand."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard market price <item> - Zeigt den Preis eines Items."), false);
                    // Like "market", the bare "cmarket" entry is listed as opening something
                    // directly rather than printing a sub-help.
                    source.sendSuccess(() -> Component.literal("/cityguard cmarket - Öffnet den CMarkt oder die Freischaltung."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard cmarket status - Zeigt deinen CMarkt-Status."), false);
                    // A bare subcommand is listed here as showing its own command list, in the
                    // same way as "server" and "jobs" above.
                    source.sendSuccess(() -> Component.literal("/cityguard bounty - Zeigt die Kopfgeld-Befehle."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard bounty set <spieler> <betrag> - Setzt oder erhöht ein Kopfgeld."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard bounty check <spieler> - Prüft das Kopfgeld eines Spielers."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard bounty list - Zeigt aktive Kopfgelder."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard team - Zeigt die Team-Befehle."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard team create <name> - Erstellt ein Team."), false);
                    source.sendSuccess(() -> Component.literal("/cityguard team invite <spieler> - Lädt einen Spieler ein."), false);

                    // The operator block below is shown only for sources of permission level 3 or
                    // higher. A normal player sees only the general list above. This check limits
                    // the help output only; whether each listed command is itself permitted is
                    // decided where that branch is registered.
                    if (source.hasPermission(3)) {
                        // Several admin entries extend a player command with a target argument,
                        // for example "server spawn <spieler>" next to the plain "server spawn".
                        source.sendSuccess(() -> Component.literal("/cityguard server setspawn - Setzt den Server-Spawn."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server spawn <spieler> - Teleportiert einen Spieler zum Server-Spawn."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server rules add <text> - Fügt eine Server-Regel hinzu."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server rules remove <nummer> - Entfernt eine einzelne Server-Regel."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server rules clear - Löscht alle Server-Regeln."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server welcome set <text> - Setzt die Willkommensnachricht."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server welcome clear - Löscht die Willkommensnachricht."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server joinmessage set <text> - Setzt die Join-Meldung."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server joinmessage clear - Löscht die Join-Meldung."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server leavemessage set <text> - Setzt die Leave-Meldung."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server leavemessage clear - Löscht die Leave-Meldung."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server firstjoin rules on/off - Regeln beim ersten Join anzeigen."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server firstjoin spawn on/off - Beim ersten Join zum Spawn teleportieren."), false);
                        // The next entries are server-wide actions: announcements, restart
                        // handling and chat clearing all affect every online player.
                        source.sendSuccess(() -> Component.literal("/cityguard server maintenance on/off - Aktiviert oder deaktiviert den Wartungsmodus."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server broadcast <text> - Sendet eine Chat-Ankündigung an alle Spieler."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server actionbar <text> - Sendet eine Actionbar-Ankündigung an alle Spieler."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server title <text> - Sendet einen großen Titel an alle Spieler."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server restartwarning <minuten> - Sendet eine einzelne Neustart-Warnung."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server restart start <minuten> - Startet einen Neustart-Countdown."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server restart cancel - Bricht den Neustart-Countdown ab."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server clearchat - Leert den Chat für alle Spieler."), false);
                        // The next entries act on a single named player or, for tpall, on everyone
                        // online.
                        source.sendSuccess(() -> Component.literal("/cityguard server heal <spieler> - Heilt einen Spieler."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server feed <spieler> - Füllt den Hunger eines Spielers."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server gamemode <spieler> <survival|creative|adventure|spectator> - Setzt den Spielmodus."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server tphere <spieler> - Teleportiert einen Spieler zu dir."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server tpall - Teleportiert alle Spieler zu dir."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server freeze <spieler> - Friert einen Spieler ein."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server unfreeze <spieler> - Gibt einen eingefrorenen Spieler frei."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server fly <spieler> on/off - Aktiviert oder deaktiviert Fly."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server players - Zeigt alle Online-Spieler."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server playerinfo <spieler> - Zeigt Details zu einem Spieler."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard server performance - Zeigt Server-RAM und Statusdaten."), false);
                        // Money administration: balance with a target, plus add, remove and set,
                        // each taking a player and an amount.
                        source.sendSuccess(() -> Component.literal("/cityguard money balance <spieler> - Zeigt den Kontostand eines Spielers."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard money add <spieler> <betrag> - Fügt Geld hinzu."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard money remove <spieler> <betrag> - Entfernt Geld."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard money set <spieler> <betrag> - Setzt den Kontostand."), false);
                        // "jobs reset" appears twice, once for all jobs of a player and once with
                        // a job argument for a single job.
                        source.sendSuccess(() -> Component.literal("/cityguard jobs stats <spieler> - Zeigt Job-Daten eines Spielers."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard jobs reset <spieler> - Setzt alle Jobs eines Spielers zurück."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard jobs reset <spieler> <job> - Setzt einen einzelnen Job zurück."), false);
                        // The cmarket status command for another player, followed by the pair that
                        // unlocks or locks access.
                        source.sendSuccess(() -> Component.literal("/cityguard cmarket status <spieler> - Zeigt den CMarkt-Status eines Spielers."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard cmarket unlock <spieler> - Schaltet den CMarkt für einen Spieler frei."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard cmarket lock <spieler> - Sperrt den CMarkt für einen Spieler."), false);
                        // Bounty removal comes in two forms, one for a single player and a
                        // clear-all with no argument.
                        source.sendSuccess(() -> Component.literal("/cityguard bounty clear <spieler> - Löscht das Kopfgeld eines Spielers."), false);
                        source.sendSuccess(() -> Component.literal("/cityguard bounty clearall - Löscht alle Kopfgelder."), false);
                    }

                    // The help output always counts as success, whatever the permission level.
                    return 1;
                });

        // Each register call below receives the same builder and adds its own top-level literal.
        // The order here decides the order in which the branches are added to the root.
        ServerCommand.register(rootCommand);

        // The remaining areas attach the same way. Their literals are added next to "server" under
        // the one root.
        ServerAnnouncementCommand.register(rootCommand);
        ServerRestartCommand.register(rootCommand);
        ServerUtilityCommand.register(rootCommand);
        ServerModerationCommand.register(rootCommand);
        ServerStatusCommand.register(rootCommand);
        MoneyCommand.register(rootCommand);
        JobCommand.register(rootCommand);
        // MarketCommand attaches the "market" branch shown in this document.
        MarketCommand.register(rootCommand);
        CMarketCommand.register(rootCommand);
        BountyCommand.register(rootCommand);
        TeamCommand.register(rootCommand);

        // Runs last, after every branch is attached, so that the registered root contains all of
        // them.
        dispatcher.register(rootCommand);
    }
}
