/*
 * Adds the jobs subcommands to a root command tree built elsewhere. Its handlers are method
 * references that take the CommandContext and read their own arguments. The stats output walks
 * every JobType for level and EP, then shows the average level, the hourly money and EP caps, and
 * the amounts used in the current hour bucket from JobHourlyLimitSavedData. Resetting one job or
 * all jobs needs permission level 3, and the target player is told about it.
 */
package de.garritix.cityguard.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.garritix.cityguard.economy.MoneyFormatter;
import de.garritix.cityguard.jobs.JobHourlyLimitSavedData;
import de.garritix.cityguard.jobs.JobManager;
import de.garritix.cityguard.jobs.JobType;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class JobCommand {
    private JobCommand() {
    }

    /**
     * Job names are suggested from every JobType id, but the word argument accepts any text, so
     * resetSingleJob must still handle unknown input. Without the job argument, the reset node
     * runs resetAllJobs.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> rootCommand) {
        rootCommand.then(Commands.literal("jobs")
                .executes(JobCommand::showHelp)

                .then(Commands.literal("stats")
                        .executes(JobCommand::showOwnStats)
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(3))
                                .executes(JobCommand::showOtherStats)))

                .then(Commands.literal("reset")
                        .requires(source -> source.hasPermission(3))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(JobCommand::resetAllJobs)
                                .then(Commands.argument("job", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(JobType.values()).map(JobType::getId),
                                                builder
                                        ))
                                        .executes(JobCommand::resetSingleJob)))));
    }

    /**
     * The job descriptions are fixed text, not built from JobType.values(), so a new job type will
     * not show up here on its own.
     */
    private static int showHelp(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        source.sendSuccess(() -> Component.literal("CityGuard Jobs:"), false);
        source.sendSuccess(() -> Component.literal("- Farmer: Ernte reife Pflanzen."), false);
        source.sendSuccess(() -> Component.literal("- Holzfäller: Baue Stämme und Holz ab."), false);
        source.sendSuccess(() -> Component.literal("- Miner: Baue Erze ab."), false);
        source.sendSuccess(() -> Component.literal("- Builder: Platziere Bau-Blöcke."), false);
        source.sendSuccess(() -> Component.literal("- Gräber: Grabe Erde, Sand, Kies und ähnliche Blöcke ab."), false);
        source.sendSuccess(() -> Component.literal("- Jäger: Töte Kreaturen und Monster."), false);
        source.sendSuccess(() -> Component.literal("/cityguard jobs stats - Zeigt deine Job-Level und EP."), false);

        if (source.hasPermission(3)) {
            source.sendSuccess(() -> Component.literal("/cityguard jobs reset <spieler> - Setzt alle Jobs eines Spielers zurück."), false);
            source.sendSuccess(() -> Component.literal("/cityguard jobs reset <spieler> <job> - Setzt einen bestimmten Job zurück."), false);
        }

        return Command.SINGLE_SUCCESS;
    }

    private static int showOwnStats(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        sendStats(context.getSource(), player);

        return Command.SINGLE_SUCCESS;
    }

    /**
     * Declares CommandSyntaxException because EntityArgument.getPlayer throws when the selector
     * matches no single player.
     */
    private static int showOtherStats(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        sendStats(context.getSource(), target);

        return Command.SINGLE_SUCCESS;
    }

    /**
     * Clears every job of the target through JobManager in one call. Operators see the
     * confirmation because sendSuccess gets true.
     */
    private static int resetAllJobs(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");

        JobManager.resetAllJobs(context.getSource().getServer(), target.getUUID());

        context.getSource().sendSuccess(() -> Component.literal(
                "Alle Jobs von " + target.getGameProfile().getName() + " wurden zurückgesetzt."
        ), true);

        target.sendSystemMessage(Component.literal(
                "Deine Job-Level wurden von einem Admin zurückgesetzt."
        ));

        return Command.SINGLE_SUCCESS;
    }

    private static int resetSingleJob(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        String rawJob = StringArgumentType.getString(context, "job");
        // fromInput returns null when the text matches no job, and that leads to the failure
        // message with return value 0 below.
        JobType jobType = JobType.fromInput(rawJob);

        if (jobType == null) {
            context.getSource().sendFailure(Component.literal("Unbekannter Job: " + rawJob));
            return 0;
        }

        JobManager.resetJob(
                context.getSource().getServer(),
                target.getUUID(),
                jobType
        );

        context.getSource().sendSuccess(() -> Component.literal(
                jobType.getDisplayName() + " von " + target.getGameProfile().getName() + " wurde zurückgesetzt."
        ), true);

        target.sendSystemMessage(Component.literal(
                "Dein Job " + jobType.getDisplayName() + " wurde von einem Admin zurückgesetzt."
        ));

        return Command.SINGLE_SUCCESS;
    }

    /**
     * For each job, the EP needed for the next level comes from the current level alone. For
     * example, level 2 with 40 EP and 100 required prints "- <name>: LV 2 | EP 40/100". Each line
     * is built before its lambda, so the lambda captures a fixed string.
     */
    private static void sendStats(CommandSourceStack source, ServerPlayer target) {
        source.sendSuccess(() -> Component.literal(
                "Job-Status von " + target.getGameProfile().getName() + ":"
        ), false);

        for (JobType jobType : JobType.values()) {
            int level = JobManager.getLevel(source.getServer(), target.getUUID(), jobType);
            long experience = JobManager.getExperience(source.getServer(), target.getUUID(), jobType);
            long requiredExperience = JobManager.getRequiredExperienceForNextLevel(level);

            String line = "- "
                    + jobType.getDisplayName()
                    + ": LV "
                    + level
                    + " | EP "
                    + experience
                    + "/"
                    + requiredExperience;

            source.sendSuccess(() -> Component.literal(line), false);
        }

        double averageLevel = JobManager.getAverageJobLevel(source.getServer(), target.getUUID());
        long hourlyMoneyLimit = JobManager.getHourlyMoneyLimit(source.getServer(), target.getUUID());
        long hourlyExperienceLimit = JobManager.getHourlyExperienceLimit(source.getServer(), target.getUUID());
        // 72,000 ticks at 20 ticks per second make one hour
        long hourKey = source.getServer().overworld().getGameTime() / 72_000L;

        // Integer division puts game times in buckets, so a game time of 150,000 gives hourKey 2.
        // Usage is looked up by target UUID and that bucket, so a new bucket starts every 72,000
        // ticks, no matter when the player began earning.
        JobHourlyLimitSavedData.Usage usage = JobHourlyLimitSavedData.get(source.getServer())
                .getCurrentUsage(target.getUUID(), hourKey);

        source.sendSuccess(() -> Component.literal(
                "Durchschnittslevel: " + String.format(Locale.ROOT, "%.2f", averageLevel)
        ), false);

        // Money goes through MoneyFormatter, while the EP cap is printed as a plain number; the
        // usage line below follows the same pattern.
        source.sendSuccess(() -> Component.literal(
                "Stundenlimit: "
                        + MoneyFormatter.format(hourlyMoneyLimit)
                        + " und "
                        + hourlyExperienceLimit
                        + " EP"
        ), false);

        source.sendSuccess(() -> Component.literal(
                "Diese Stunde genutzt: "
                        + MoneyFormatter.format(usage.moneyCents())
                        + " und "
                        + usage.experience()
                        + " EP"
        ), false);
    }
}
