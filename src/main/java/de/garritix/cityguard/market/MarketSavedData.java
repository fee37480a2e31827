/*
 * Keeps the server-wide market state in one saved-data record: stock per item, per-item sold and
 * bought counts for the current market hour, and per-item buy price percentages. The record lives
 * in the overworld's data storage and is written to and read from NBT by save and load. Stock
 * changes and the recorded trade counts mark the record dirty so it gets written out.
 * ensureHourlyPriceUpdate compares the stored hour key with the current game time. When the hour
 * changes, it moves each traded item's price by five percent in the direction of last hour's
 * demand and then clears the hourly counts.
 */
package de.garritix.cityguard.market;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class MarketSavedData extends SavedData {
    private static final String DATA_NAME = "cityguard_market";

    private static final String TAG_STOCK = "Stock";
    private static final String TAG_ITEM_ID = "ItemId";
    private static final String TAG_AMOUNT = "Amount";

    private static final String TAG_HOURLY_STATS = "HourlyStats";
    private static final String TAG_HOUR_KEY = "HourKey";

    private static final String TAG_SOLD_TO_MARKET = "SoldToMarket";
    private static final String TAG_BOUGHT_FROM_MARKET = "BoughtFromMarket";

    private static final String TAG_PRICE_MODIFIERS = "PriceModifiers";
    private static final String TAG_BUY_PRICE_PERCENT = "BuyPricePercent";

    /**
     * Stock holds only positive amounts, because load, removeStock and save drop zero entries. The
     * price map holds only percentages other than 100, and a missing key means the base price.
     */
    private final Map<ResourceLocation, Long> stockByItem = new HashMap<>();
    private final Map<ResourceLocation, Long> soldToMarketThisHour = new HashMap<>();
    private final Map<ResourceLocation, Long> boughtFromMarketThisHour = new HashMap<>();
    private final Map<ResourceLocation, Integer> buyPricePercentByItem = new HashMap<>();

    /**
     * A value of -1 means no market hour has been recorded yet, so the first call to
     * ensureHourlyPriceUpdate only records the hour and does not adjust prices.
     */
    private long hourKey = -1L;

    /**
     * Returns the stored instance when there is one, loads it from disk through load when it was
     * saved before, and otherwise creates an empty one under DATA_NAME. Because the overworld's
     * storage is used, every dimension shares the same market.
     */
    public static MarketSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        MarketSavedData::new,
                        MarketSavedData::load
                ),
                DATA_NAME
        );
    }

    public static MarketSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        MarketSavedData data = new MarketSavedData();

        data.hourKey = tag.getLong(TAG_HOUR_KEY);

        // Skips an entry whose id is blank or fails to parse, so one bad entry does not stop the
        // rest of the market from loading.
        ListTag stockTag = tag.getList(TAG_STOCK, Tag.TAG_COMPOUND);
        for (int i = 0; i < stockTag.size(); i++) {
            CompoundTag itemTag = stockTag.getCompound(i);

            String rawItemId = itemTag.getString(TAG_ITEM_ID);
            if (rawItemId == null || rawItemId.isBlank()) {
                continue;
            }

            try {
                ResourceLocation itemId = ResourceLocation.parse(rawItemId);
                // Negative stored amounts are treated as zero and not kept, which keeps stock
                // positive.
                long amount = Math.max(0L, itemTag.getLong(TAG_AMOUNT));

                if (amount > 0L) {
                    data.stockByItem.put(itemId, amount);
                }
            } catch (Exception ignored) {
            }
        }

        ListTag hourlyStatsTag = tag.getList(TAG_HOURLY_STATS, Tag.TAG_COMPOUND);
        for (int i = 0; i < hourlyStatsTag.size(); i++) {
            CompoundTag itemTag = hourlyStatsTag.getCompound(i);

            String rawItemId = itemTag.getString(TAG_ITEM_ID);
            if (rawItemId == null || rawItemId.isBlank()) {
                continue;
            }

            try {
                ResourceLocation itemId = ResourceLocation.parse(rawItemId);

                long sold = Math.max(0L, itemTag.getLong(TAG_SOLD_TO_MARKET));
                long bought = Math.max(0L, itemTag.getLong(TAG_BOUGHT_FROM_MARKET));

                if (sold > 0L) {
                    data.soldToMarketThisHour.put(itemId, sold);
                }

                if (bought > 0L) {
                    data.boughtFromMarketThisHour.put(itemId, bought);
                }
            } catch (Exception ignored) {
            }
        }

        ListTag priceModifiersTag = tag.getList(TAG_PRICE_MODIFIERS, Tag.TAG_COMPOUND);
        for (int i = 0; i < priceModifiersTag.size(); i++) {
            CompoundTag itemTag = priceModifiersTag.getCompound(i);

            String rawItemId = itemTag.getString(TAG_ITEM_ID);
            if (rawItemId == null || rawItemId.isBlank()) {
                continue;
            }

            try {
                ResourceLocation itemId = ResourceLocation.parse(rawItemId);
                // A stored value outside 25 to 300 is pulled into range, so 500 loads as 300.
                int percent = clampPercent(itemTag.getInt(TAG_BUY_PRICE_PERCENT));
                data.buyPricePercentByItem.put(itemId, percent);
            } catch (Exception ignored) {
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong(TAG_HOUR_KEY, hourKey);

        // Only positive amounts are written, which mirrors the filter in load.
        ListTag stockTag = new ListTag();
        for (Map.Entry<ResourceLocation, Long> entry : stockByItem.entrySet()) {
            long amount = Math.max(0L, entry.getValue());

            if (amount <= 0L) {
                continue;
            }

            CompoundTag itemTag = new CompoundTag();
            itemTag.putString(TAG_ITEM_ID, entry.getKey().toString());
            itemTag.putLong(TAG_AMOUNT, amount);

            stockTag.add(itemTag);
        }
        tag.put(TAG_STOCK, stockTag);

        ListTag hourlyStatsTag = new ListTag();
        // Items that appear in either hourly map get a single entry that carries both counts, and
        // a count that is missing is written as 0.
        for (ResourceLocation itemId : unionKeys(soldToMarketThisHour, boughtFromMarketThisHour).keySet()) {
            long sold = Math.max(0L, soldToMarketThisHour.getOrDefault(itemId, 0L));
            long bought = Math.max(0L, boughtFromMarketThisHour.getOrDefault(itemId, 0L));

            if (sold <= 0L && bought <= 0L) {
                continue;
            }

            CompoundTag itemTag = new CompoundTag();
            itemTag.putString(TAG_ITEM_ID, itemId.toString());
            itemTag.putLong(TAG_SOLD_TO_MARKET, sold);
            itemTag.putLong(TAG_BOUGHT_FROM_MARKET, bought);

            hourlyStatsTag.add(itemTag);
        }
        tag.put(TAG_HOURLY_STATS, hourlyStatsTag);

        ListTag priceModifiersTag = new ListTag();
        for (Map.Entry<ResourceLocation, Integer> entry : buyPricePercentByItem.entrySet()) {
            int percent = clampPercent(entry.getValue());

            // The base percentage 100 is not stored, because getBuyPricePercent returns 100 for an
            // absent key anyway.
            if (percent == 100) {
                continue;
            }

            CompoundTag itemTag = new CompoundTag();
            itemTag.putString(TAG_ITEM_ID, entry.getKey().toString());
            itemTag.putInt(TAG_BUY_PRICE_PERCENT, percent);

            priceModifiersTag.add(itemTag);
        }
        tag.put(TAG_PRICE_MODIFIERS, priceModifiersTag);

        return tag;
    }

    /**
     * Prüft, ob eine neue Marktstunde angebrochen ist.
     * Wenn ja, werden die Preise anhand der letzten Stunde angepasst und die Stundenstatistik gelöscht.
     */
    public void ensureHourlyPriceUpdate(MinecraftServer server) {
        if (server == null) {
            return;
        }

        long currentHourKey = getCurrentHourKey(server);

        // Within the same hour nothing changes, so this method can be called before every market
        // action at little cost.
        if (hourKey == currentHourKey) {
            return;
        }

        if (hourKey < 0L) {
            hourKey = currentHourKey;
            setDirty();
            return;
        }

        // Prices are adjusted before the counts are cleared, because the adjustment reads the
        // counts of the hour that just ended.
        updatePriceModifiersFromLastHour();

        soldToMarketThisHour.clear();
        boughtFromMarketThisHour.clear();

        hourKey = currentHourKey;
        setDirty();
    }

    public long getStock(ResourceLocation itemId) {
        if (itemId == null) {
            return 0L;
        }

        // An unknown item gives 0.
        return Math.max(0L, stockByItem.getOrDefault(itemId, 0L));
    }

    public Map<ResourceLocation, Long> getAllStock() {
        // Read-only view over the live map, so later stock changes show through it, while callers
        // cannot change stock without going through addStock or removeStock.
        return Collections.unmodifiableMap(stockByItem);
    }

    public boolean addStock(ResourceLocation itemId, long amount) {
        if (itemId == null || amount <= 0L) {
            return false;
        }

        long current = getStock(itemId);
        // Refuses the addition instead of overflowing and leaves stock unchanged. For example,
        // with current stock at Long.MAX_VALUE minus 5, adding 10 returns false.
        if (Long.MAX_VALUE - current < amount) {
            return false;
        }

        stockByItem.put(itemId, current + amount);
        setDirty();

        return true;
    }

    public boolean removeStock(ResourceLocation itemId, long amount) {
        if (itemId == null || amount <= 0L) {
            return false;
        }

        long current = getStock(itemId);
        // A purchase larger than the stock is refused as a whole, not filled in part.
        if (current < amount) {
            return false;
        }

        long newAmount = current - amount;

        // Removing the key when stock reaches zero keeps the stock map free of zero entries.
        if (newAmount <= 0L) {
            stockByItem.remove(itemId);
        } else {
            stockByItem.put(itemId, newAmount);
        }

        setDirty();

        return true;
    }

    public void recordSoldToMarket(ResourceLocation itemId, long amount) {
        if (itemId == null || amount <= 0L) {
            return;
        }

        // The count saturates at Long.MAX_VALUE through safeAdd, so a huge amount is still
        // recorded and does not wrap around.
        soldToMarketThisHour.put(
                itemId,
                safeAdd(soldToMarketThisHour.getOrDefault(itemId, 0L), amount)
        );

        setDirty();
    }

    public void recordBoughtFromMarket(ResourceLocation itemId, long amount) {
        if (itemId == null || amount <= 0L) {
            return;
        }

        boughtFromMarketThisHour.put(
                itemId,
                safeAdd(boughtFromMarketThisHour.getOrDefault(itemId, 0L), amount)
        );

        setDirty();
    }

    /**
     * Aktueller Kauf-Preisfaktor in Prozent.
     * 100 = Basispreis. Standard: 100.
     * Werte können durch Marktoperationen leicht nach oben oder unten angepasst werden.
     */
    public int getBuyPricePercent(ResourceLocation itemId) {
        if (itemId == null) {
            return 100;
        }

        // Unknown items get 100, and stored values are clamped again on the way out.
        return clampPercent(buyPricePercentByItem.getOrDefault(itemId, 100));
    }

    /**
     * Bewertet die letzte Stunde:
     * Wenn mehr gekauft als verkauft wurde: +5%.
     * Wenn mehr verkauft als gekauft wurde: -5%.
     * Gleichstand: keine Änderung.
     */
    private void updatePriceModifiersFromLastHour() {
        for (ResourceLocation itemId : unionKeys(soldToMarketThisHour, boughtFromMarketThisHour).keySet()) {
            long soldToMarket = soldToMarketThisHour.getOrDefault(itemId, 0L);
            long boughtFromMarket = boughtFromMarketThisHour.getOrDefault(itemId, 0L);

            int currentPercent = getBuyPricePercent(itemId);
            int newPercent = currentPercent;

            // Only the direction of the imbalance counts, not its size. Bought 3 and sold 10 moves
            // 100 to 95, and bought 50 and sold 49 moves 100 to 105.
            if (boughtFromMarket > soldToMarket) {
                newPercent += 5;
            } else if (soldToMarket > boughtFromMarket) {
                newPercent -= 5;
            }

            // The clamp keeps repeated steps inside the bounds. From 25, another step down gives
            // 20, which clamps back to 25.
            newPercent = clampPercent(newPercent);

            // Dropping entries that return to 100 keeps the map holding only modified prices.
            if (newPercent == 100) {
                buyPricePercentByItem.remove(itemId);
            } else {
                buyPricePercentByItem.put(itemId, newPercent);
            }
        }
    }

    /**
     * The Boolean values carry no meaning, and only the key set of the result is used, as the
     * union of both maps' item ids.
     */
    private static Map<ResourceLocation, Boolean> unionKeys(
            Map<ResourceLocation, Long> first,
            Map<ResourceLocation, Long> second
    ) {
        Map<ResourceLocation, Boolean> result = new HashMap<>();

        for (ResourceLocation key : first.keySet()) {
            result.put(key, true);
        }

        for (ResourceLocation key : second.keySet()) {
            result.put(key, true);
        }

        return result;
    }

    private static int clampPercent(int percent) {
        // Limits every buy percentage to between 25 and 300 inclusive, so 310 becomes 300 and 20
        // becomes 25.
        return Math.max(25, Math.min(300, percent));
    }

    private static long safeAdd(long current, long add) {
        // Saturates instead of overflowing. This check assumes a non-negative add, which the
        // record methods ensure by rejecting amounts of zero or less.
        if (Long.MAX_VALUE - current < add) {
            return Long.MAX_VALUE;
        }

        return current + add;
    }

    private static long getCurrentHourKey(MinecraftServer server) {
        // Whole-number division makes every 72000 game ticks one market hour. Ticks 0 to 71999
        // give key 0, and tick 72000 starts key 1.
        return server.overworld().getGameTime() / 72000L;
    }
}
