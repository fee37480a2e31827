/*
 * Reads the CMarket unlock requirements from Config and derives CMarket buy prices from normal
 * market prices.
 */
package de.garritix.cityguard.cmarket;

import de.garritix.cityguard.Config;

public final class CMarketRules {
    private CMarketRules() {
    }

    public static long getUnlockCostCents() {
        return Config.CMARKET_UNLOCK_COST_CENTS.get();
    }

    public static double getRequiredAverageJobLevel() {
        return Config.CMARKET_REQUIRED_AVERAGE_JOB_LEVEL.get();
    }

    /**
     * The CMarket price is double the normal price, so 150 becomes 300. Zero or negative input
     * gives 0.
     */
    public static long getCMarketBuyPrice(long normalMarketBuyPrice) {
        if (normalMarketBuyPrice <= 0L) {
            return 0L;
        }

        long result = normalMarketBuyPrice * 2L;

        // Doubling overflowed, clamp to the maximum price
        if (result < normalMarketBuyPrice) {
            return Long.MAX_VALUE;
        }

        return result;
    }
}
