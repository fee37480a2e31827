/*
 * Reads the minimum bounty in cents from the loaded common config on each call.
 */
package de.garritix.cityguard.bounty;

import de.garritix.cityguard.Config;

public final class BountyRules {
    private BountyRules() {
    }

    public static long getMinimumBountyCents() {
        return Config.BOUNTY_MIN_AMOUNT_CENTS.get();
    }
}
