/*
 * Declares the mod's COMMON config as one spec built in a static initializer, with keys grouped
 * into economy, cmarket, teams and bounty sections. Money is kept as integer cents, for example
 * 10000 for 100.00, and each amount is bounded from 0 to Integer.MAX_VALUE. The required average
 * job level is a double between 0 and 1,000,000. CityGuard registers SPEC, and other code reads
 * the value handles through get(), as BountyRules does for the bounty minimum.
 */
package de.garritix.cityguard;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue STARTING_BALANCE_CENTS;
    public static final ModConfigSpec.ConfigValue<String> SIDEBAR_SERVER_NAME;

    public static final ModConfigSpec.IntValue CMARKET_UNLOCK_COST_CENTS;
    public static final ModConfigSpec.DoubleValue CMARKET_REQUIRED_AVERAGE_JOB_LEVEL;

    public static final ModConfigSpec.IntValue TEAM_CREATE_COST_CENTS;
    public static final ModConfigSpec.IntValue CLAIM_COST_CENTS;
    public static final ModConfigSpec.IntValue BOUNTY_MIN_AMOUNT_CENTS;

    static {
        // Each push nests the following keys under a section name. It must be closed by pop before
        // the next section starts, or keys end up in the wrong section.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("economy");

        // The 0 lower bound keeps balances from starting negative. Callers such as BountyRules
        // widen the int value to long.
        STARTING_BALANCE_CENTS = builder
                .comment("Starting money for new players in cents. 10000 = 100.00 €.")
                .defineInRange("startingBalanceCents", 10000, 0, Integer.MAX_VALUE);

        SIDEBAR_SERVER_NAME = builder
                .comment("Text shown at the top of the private balance sidebar.")
                .define("sidebarServerName", "play.server.example");

        builder.pop();

        builder.push("cmarket");

        CMARKET_UNLOCK_COST_CENTS = builder
                .comment("CMarket unlock cost in cents. 200000 = 2000.00 €.")
                .defineInRange("unlockCostCents", 200000, 0, Integer.MAX_VALUE);

        // Unlike the cent amounts, this value is fractional: 2.0 means the player's job levels
        // must average at least 2.
        CMARKET_REQUIRED_AVERAGE_JOB_LEVEL = builder
                .comment("Required average job level for unlocking the CMarket.")
                .defineInRange("requiredAverageJobLevel", 2.0, 0.0, 1_000_000.0);

        builder.pop();

        builder.push("teams");

        TEAM_CREATE_COST_CENTS = builder
                .comment("Team creation cost in cents. 100000 = 1000.00 €.")
                .defineInRange("teamCreateCostCents", 100000, 0, Integer.MAX_VALUE);

        CLAIM_COST_CENTS = builder
                .comment("Chunk claim cost in cents. 10000 = 100.00 €.")
                .defineInRange("claimCostCents", 10000, 0, Integer.MAX_VALUE);

        builder.pop();

        builder.push("bounty");

        // Payments in BountyManager are compared against this value. With the default, 9999 cents
        // is rejected and 10000 is accepted.
        BOUNTY_MIN_AMOUNT_CENTS = builder
                .comment("Minimum bounty amount in cents. 10000 = 100.00 €.")
                .defineInRange("minimumBountyCents", 10000, 0, Integer.MAX_VALUE);

        builder.pop();

        // Built only after every define call, because values defined after build would not be part
        // of the spec.
        SPEC = builder.build();
    }

    /**
     * Holds only static fields, so it is never instantiated.
     */
    private Config() {
    }
}
