/*
 * Maps game events to job rewards: block breaks, block placements and entity kills each look up a
 * JobReward that holds a job type, a money amount in cents and an experience amount. Three static
 * maps are filled once, during class initialization, by the register methods, and are only read
 * afterwards. A break lookup first checks a fixed set of farmer blocks, most of which pay only in
 * certain block states, and then falls back to the break map. Placements always pay the builder
 * job and kills always pay the hunter job.
 */
package de.garritix.cityguard;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class JobRewardRegistry {
    /**
     * Keyed by block identity and filled only by addBreakReward with lumberjack, miner and digger
     * rewards, so in the code here it never holds a farmer reward.
     */
    private static final Map<Block, JobReward> BREAK_REWARDS = new HashMap<>();
    /**
     * Builder rewards by block, read only by getPlaceReward.
     */
    private static final Map<Block, JobReward> PLACE_REWARDS = new HashMap<>();
    /**
     * Hunter rewards keyed by entity type, read only by getKillReward.
     */
    private static final Map<EntityType<?>, JobReward> KILL_REWARDS = new HashMap<>();
    /**
     * Farmer rewards are kept in constants rather than in the break map because
     * getFarmerBreakReward picks them by block and by block state; for example, FARMER_WHEAT pays
     * 50 cents and 2 experience.
     */
    private static final JobReward FARMER_WHEAT = new JobReward(JobType.FARMER, 50, 2);
    private static final JobReward FARMER_CARROTS = new JobReward(JobType.FARMER, 45, 2);
    private static final JobReward FARMER_POTATOES = new JobReward(JobType.FARMER, 45, 2);
    private static final JobReward FARMER_BEETROOTS = new JobReward(JobType.FARMER, 60, 3);
    private static final JobReward FARMER_NETHER_WART = new JobReward(JobType.FARMER, 80, 3);
    private static final JobReward FARMER_COCOA = new JobReward(JobType.FARMER, 75, 3);
    private static final JobReward FARMER_SWEET_BERRIES = new JobReward(JobType.FARMER, 40, 2);
    private static final JobReward FARMER_MELON = new JobReward(JobType.FARMER, 100, 4);
    private static final JobReward FARMER_PUMPKIN = new JobReward(JobType.FARMER, 120, 5);
    private static final JobReward FARMER_SUGAR_CANE = new JobReward(JobType.FARMER, 35, 1);
    private static final JobReward FARMER_CACTUS = new JobReward(JobType.FARMER, 40, 1);

    static {
        // This block must stay below the map fields, because static initializers run in source
        // order and put would otherwise be called on null maps. If the same block or entity type
        // appeared in two register calls, the later call would overwrite the earlier reward.
        registerLumberjackRewards();
        registerMinerRewards();
        registerDiggerRewards();
        registerBuilderRewards();
        registerHunterRewards();
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private JobRewardRegistry() {
    }

    public static JobReward getBreakReward(BlockState state) {
        if (state == null) {
            return null;
        }

        // Farmer rewards take precedence over any BREAK_REWARDS entry for the same block, since
        // their payout also depends on the state's properties.
        JobReward farmerReward = getFarmerBreakReward(state);
        if (farmerReward != null) {
            return farmerReward;
        }

        // Other break rewards depend only on the block, so every state of a registered block pays
        // the same amount.
        return BREAK_REWARDS.get(state.m_60734_());
    }

    public static JobReward getPlaceReward(BlockState state) {
        if (state == null) {
            return null;
        }

        // Any state of a block in PLACE_REWARDS yields its builder reward; unregistered blocks
        // give null.
        return PLACE_REWARDS.get(state.m_60734_());
    }

    public static JobReward getKillReward(EntityType<?> entityType) {
        if (entityType == null) {
            return null;
        }

        // Returns null for entity types that registerHunterRewards did not register.
        return KILL_REWARDS.get(entityType);
    }

    /**
     * Returns true if the block has a break reward that is not a farmer reward,
     * so placed instances of it should be tracked.
     */
    public static boolean shouldTrackPlacedBlockForBreakRewards(BlockState state) {
        if (state == null) {
            return false;
        }

        // Only the break map is checked, so blocks that only getFarmerBreakReward rewards give
        // false here.
        JobReward reward = BREAK_REWARDS.get(state.m_60734_());
        if (reward == null) {
            return false;
        }

        // For example, a block with a lumberjack reward of 120 cents returns true, while a block
        // with no break reward has already returned false above.
        return reward.jobType() != JobType.FARMER;
    }

    /**
     * Returns a farmer reward when the block is one of the listed blocks and its state qualifies;
     * otherwise it returns null so that getBreakReward falls back to the break map.
     */
    private static JobReward getFarmerBreakReward(BlockState state) {
        Block block = state.m_60734_();

        // For any crop block, cropBlock.m_52307_(state) must be true or the method returns null at
        // once and skips every later check. A crop block that is not one of the four compared here
        // falls through to the checks below.
        if (block instanceof CropBlock cropBlock) {
            if (!cropBlock.m_52307_(state)) {
                return null;
            }

            if (block == Blocks.f_50092_) {
                return FARMER_WHEAT;
            }
            if (block == Blocks.f_50249_) {
                return FARMER_CARROTS;
            }
            if (block == Blocks.f_50250_) {
                return FARMER_POTATOES;
            }
            if (block == Blocks.f_50444_) {
                return FARMER_BEETROOTS;
            }
        }

        // These three blocks pay only once an integer property reaches a threshold: at least 3 for
        // the first and third, and at least 2 for the second. For example, a state whose
        // NetherWartBlock.f_54967_ is 2 gets no reward and reaches the final return null.
        if (block == Blocks.f_50200_ && state.m_61143_(NetherWartBlock.f_54967_) >= 3) {
            return FARMER_NETHER_WART;
        }

        if (block == Blocks.f_50262_ && state.m_61143_(CocoaBlock.f_51736_) >= 2) {
            return FARMER_COCOA;
        }

        if (block == Blocks.f_50685_ && state.m_61143_(SweetBerryBushBlock.f_57244_) >= 3) {
            return FARMER_SWEET_BERRIES;
        }

        // The remaining four blocks pay in every state, with no property check.
        if (block == Blocks.f_50186_) {
            return FARMER_MELON;
        }

        if (block == Blocks.f_50133_) {
            return FARMER_PUMPKIN;
        }

        if (block == Blocks.f_50130_) {
            return FARMER_SUGAR_CANE;
        }

        if (block == Blocks.f_50128_) {
            return FARMER_CACTUS;
        }

        return null;
    }

    /**
     * There are three lumberjack tiers: 120 cents with 1 experience, 130 cents with 1 experience,
     * and 140 cents with 2 experience. All blocks in a tier share one JobReward instance.
     */
    private static void registerLumberjackRewards() {
        addBreakReward(JobType.LUMBERJACK, 120, 1,
                Blocks.f_49999_, Blocks.f_50000_, Blocks.f_50001_, Blocks.f_50002_,
                Blocks.f_50003_, Blocks.f_50004_, Blocks.f_220832_, Blocks.f_271170_,
                Blocks.f_50695_, Blocks.f_50686_, Blocks.f_256831_);

        addBreakReward(JobType.LUMBERJACK, 130, 1,
                Blocks.f_50010_, Blocks.f_50005_, Blocks.f_50006_, Blocks.f_50007_,
                Blocks.f_50008_, Blocks.f_50009_, Blocks.f_220835_, Blocks.f_271326_,
                Blocks.f_50696_, Blocks.f_50687_, Blocks.f_256740_);

        addBreakReward(JobType.LUMBERJACK, 140, 2,
                Blocks.f_50011_, Blocks.f_50012_, Blocks.f_50013_, Blocks.f_50014_,
                Blocks.f_50015_, Blocks.f_50043_, Blocks.f_220836_, Blocks.f_271348_,
                Blocks.f_50697_, Blocks.f_50688_, Blocks.f_50044_, Blocks.f_50045_,
                Blocks.f_50046_, Blocks.f_50047_, Blocks.f_50048_, Blocks.f_50049_,
                Blocks.f_220837_, Blocks.f_271145_, Blocks.f_50698_, Blocks.f_50689_);
    }

    /**
     * Each call puts one or two blocks at a single miner rate; the highest rate here is 5000 cents
     * with 25 experience.
     */
    private static void registerMinerRewards() {
        addBreakReward(JobType.MINER, 200, 1, Blocks.f_49997_);
        addBreakReward(JobType.MINER, 220, 1, Blocks.f_152469_);
        addBreakReward(JobType.MINER, 250, 2, Blocks.f_152505_, Blocks.f_152506_);
        addBreakReward(JobType.MINER, 400, 3, Blocks.f_49996_, Blocks.f_152468_);
        addBreakReward(JobType.MINER, 600, 4, Blocks.f_49995_, Blocks.f_152467_);
        addBreakReward(JobType.MINER, 350, 3, Blocks.f_50173_, Blocks.f_152473_);
        addBreakReward(JobType.MINER, 500, 4, Blocks.f_50059_, Blocks.f_152472_);
        addBreakReward(JobType.MINER, 1500, 10, Blocks.f_50089_, Blocks.f_152474_);
        addBreakReward(JobType.MINER, 1800, 12, Blocks.f_50264_, Blocks.f_152479_);
        addBreakReward(JobType.MINER, 300, 2, Blocks.f_50331_);
        addBreakReward(JobType.MINER, 450, 3, Blocks.f_49998_);
        addBreakReward(JobType.MINER, 5000, 25, Blocks.f_50722_);
    }

    /**
     * Digger rates run from 10 cents with 1 experience up to 50 cents with 2 experience.
     */
    private static void registerDiggerRewards() {
        addBreakReward(JobType.DIGGER, 10, 1,
                Blocks.f_50493_, Blocks.f_50546_, Blocks.f_152549_, Blocks.f_50440_,
                Blocks.f_50599_, Blocks.f_50195_);

        addBreakReward(JobType.DIGGER, 15, 1, Blocks.f_49992_, Blocks.f_49993_);
        addBreakReward(JobType.DIGGER, 18, 1, Blocks.f_49994_);
        addBreakReward(JobType.DIGGER, 30, 1, Blocks.f_220864_, Blocks.f_220843_);
        addBreakReward(JobType.DIGGER, 40, 2, Blocks.f_50129_);
        addBreakReward(JobType.DIGGER, 50, 2, Blocks.f_50135_, Blocks.f_50136_);
    }

    /**
     * Placement rewards always go to BUILDER through addPlaceReward, in tiers of 15, 20, 25, 30
     * and 50 cents.
     */
    private static void registerBuilderRewards() {
        addPlaceReward(15, 1,
                Blocks.f_50705_, Blocks.f_50741_, Blocks.f_50742_, Blocks.f_50743_,
                Blocks.f_50744_, Blocks.f_50745_, Blocks.f_220865_, Blocks.f_271304_,
                Blocks.f_244477_, Blocks.f_50655_, Blocks.f_50656_);

        addPlaceReward(20, 1,
                Blocks.f_50652_, Blocks.f_50069_, Blocks.f_50470_, Blocks.f_50222_,
                Blocks.f_50076_, Blocks.f_50079_, Blocks.f_50223_, Blocks.f_50334_,
                Blocks.f_50228_, Blocks.f_50122_, Blocks.f_50387_, Blocks.f_50281_,
                Blocks.f_50175_, Blocks.f_152496_, Blocks.f_152550_, Blocks.f_152551_,
                Blocks.f_152555_, Blocks.f_152589_, Blocks.f_152559_, Blocks.f_220844_,
                Blocks.f_50197_, Blocks.f_50452_);

        addPlaceReward(25, 1,
                Blocks.f_50058_, Blocks.f_50147_, Blocks.f_50148_, Blocks.f_50202_,
                Blocks.f_50203_, Blocks.f_50204_, Blocks.f_50205_, Blocks.f_50206_,
                Blocks.f_50207_, Blocks.f_50208_, Blocks.f_50209_, Blocks.f_50210_,
                Blocks.f_50211_, Blocks.f_50212_, Blocks.f_50213_, Blocks.f_50214_,
                Blocks.f_50215_);

        addPlaceReward(30, 2,
                Blocks.f_50542_, Blocks.f_50543_, Blocks.f_50544_, Blocks.f_50545_,
                Blocks.f_50494_, Blocks.f_50495_, Blocks.f_50496_, Blocks.f_50497_,
                Blocks.f_50498_, Blocks.f_50499_, Blocks.f_50500_, Blocks.f_50501_,
                Blocks.f_50502_, Blocks.f_50503_, Blocks.f_50504_, Blocks.f_50505_,
                Blocks.f_50352_, Blocks.f_50287_, Blocks.f_50288_, Blocks.f_50289_,
                Blocks.f_50290_, Blocks.f_50291_, Blocks.f_50292_, Blocks.f_50293_,
                Blocks.f_50294_, Blocks.f_50295_, Blocks.f_50296_, Blocks.f_50297_,
                Blocks.f_50298_, Blocks.f_50299_, Blocks.f_50300_, Blocks.f_50301_,
                Blocks.f_50302_);

        addPlaceReward(50, 2,
                Blocks.f_50333_, Blocks.f_50714_, Blocks.f_50283_, Blocks.f_50472_);
    }

    /**
     * Hunter tiers rise from 100 cents with 2 experience to 1600 cents with 20 experience, and the
     * entity types in each tier share one reward object.
     */
    private static void registerHunterRewards() {
        addKillReward(100, 2,
                EntityType.f_20555_, EntityType.f_20557_, EntityType.f_20510_,
                EntityType.f_20520_, EntityType.f_20517_);

        addKillReward(150, 2,
                EntityType.f_20556_, EntityType.f_20519_, EntityType.f_20480_,
                EntityType.f_147034_);

        addKillReward(200, 3,
                EntityType.f_20499_, EntityType.f_20452_, EntityType.f_147035_);

        addKillReward(300, 4,
                EntityType.f_20501_, EntityType.f_20562_, EntityType.f_20458_,
                EntityType.f_20524_, EntityType.f_20481_, EntityType.f_20479_,
                EntityType.f_20554_);

        addKillReward(400, 6,
                EntityType.f_20558_, EntityType.f_20526_, EntityType.f_20468_);

        addKillReward(650, 8, EntityType.f_20551_, EntityType.f_20509_);
        addKillReward(700, 8, EntityType.f_20566_);
        addKillReward(800, 10, EntityType.f_20495_, EntityType.f_20513_,
                EntityType.f_20493_, EntityType.f_20568_);
        addKillReward(1000, 12, EntityType.f_20497_, EntityType.f_20512_);
        addKillReward(1200, 15, EntityType.f_20453_, EntityType.f_20518_);
        addKillReward(1600, 20, EntityType.f_20456_, EntityType.f_20500_);
    }

    /**
     * Builds one JobReward and maps every given block to that same instance. A block passed twice,
     * or in two calls, keeps the last reward put for it.
     */
    private static void addBreakReward(JobType jobType, long moneyCents, long experience, Block... blocks) {
        JobReward reward = new JobReward(jobType, moneyCents, experience);

        for (Block block : blocks) {
            BREAK_REWARDS.put(block, reward);
        }
    }

    /**
     * Works like addBreakReward but always uses JobType.BUILDER and writes to PLACE_REWARDS.
     */
    private static void addPlaceReward(long moneyCents, long experience, Block... blocks) {
        JobReward reward = new JobReward(JobType.BUILDER, moneyCents, experience);

        for (Block block : blocks) {
            PLACE_REWARDS.put(block, reward);
        }
    }

    /**
     * Works like addPlaceReward but always uses JobType.HUNTER and is keyed by entity type.
     */
    private static void addKillReward(long moneyCents, long experience, EntityType<?>... entityTypes) {
        JobReward reward = new JobReward(JobType.HUNTER, moneyCents, experience);

        for (EntityType<?> entityType : entityTypes) {
            KILL_REWARDS.put(entityType, reward);
        }
    }
}
