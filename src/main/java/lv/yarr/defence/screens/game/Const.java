/*
 * Central store of game tuning values: feature flags, build and upgrade prices, unlock thresholds,
 * timings, ad pacing, and two lookup tables, one pairing building types with timer parameters and
 * one pairing chest types with element distributions. There are no methods; other code reads
 * everything through static fields. Nested classes group related values. The inner (non-static)
 * ones hold only compile-time constants, while the static nested ones also hold libGDX arrays that
 * are built when that nested class is first initialized, some of them from the mutable M. Arrays
 * that share an index, as in Hall and LandPrices, must keep equal lengths.
 */
package lv.yarr.defence.screens.game;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;

import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.ElementsDistribution;
import lv.yarr.defence.data.shop.ShopChestItemType;

/**
 * Every member is static, so the class is used only as a namespace. Some nested names repeat:
 * Cannon and DamageMultiplexer each exist both here and inside UpgradePrices.
 */
public class Const {
    public static final boolean FORCE_LOCAL_FILES = false;
    public static final int DEFAULT_PLAYABLE_WIDTH = 14;
    public static final int DEFAULT_PLAYABLE_HEIGHT = 12;
    public static final int DEFAULT_LEVEL_TO_GET_RATE_US = 11;

    public static final boolean INCLUDE_WALL_ARMOR_UPGRADE = false;
    public static final float WALL_HP = 2f;
    public static final float BUILDING_HP = 3f;
    public static final float DAMAGE_TO_BOSS_ON_STEAL = 50f;
    /**
     * M is not final, so it is read only when CannonCommon and Hall initialize their arrays. Those
     * arrays keep the value M had at that moment, and later changes to M leave them as they are.
     */
    public static float M = 60;

    public static final boolean FOR_PROMO_VIDEO     = false;
    public static final boolean DEBUG_SKILLS        = false;

    public static final float DRAG_ORIGIN_BUILDING_OFFSET_DEFAULT = 190;
    public static final float DRAG_ORIGIN_SKILLS_OFFSET_DEFAULT = 190;

    public static final boolean COMMON_COINS_AND_TECHS_IN_DEBUG = true;

    public static final boolean DEFAULT_SHOULD_STOP_TOWERS_DURING_UPGRADE = false;
    public static final float PERCENT_OF_SELL_VALUE = 0.8f;

    public static final float RESET_PROGRESS_REFUND_RATE = 0.3f;
    public static final int INCREASE_VICTORY_REWARD_MUL = 3;
    public static final int INCREASE_AWAY_REWARD_MUL = 3;
    /**
     * Because the first operand is 60f, the multiplication is done in float: 60 * 60 * 24 =
     * 86,400.
     */
    public static final float FREE_COMMON_CHEST_DELAY = 60f * 60 * 24;
    /**
     * 60 * 60 * 3 = 10,800, which is one eighth of the free common chest delay.
     */
    public static final float REWARDED_SPECIAL_CHEST_DELAY = 60f * 60 * 3;


    /**
     * Trace with the defaults below: one win adds 20, one loss takes 10 away and each spawn adds
     * 5. So two losses cancel one win, and four spawns equal one win.
     */
    public static final int    DYNAMIC_DIFFICULTY_START_LEVEL = 30;
    public static final int DEFAULT_DIFFICULTY_INCREASE_PER_WIN = 20;
    public static final int DEFAULT_DIFFICULTY_INCREASE_PER_SPAWN = 5;
    public static final int DEFAULT_DIFFICULTY_DECREASE_PER_LOOSE = 10;

    public static final int DEFAULT_VICTORY_AD_OFFER_EVERY = 3;
    public static final int DEFAULT_VICTORY_AD_OFFER_MIN_LEVEL = 5;
    public static final int DEFAULT_VICTORY_AD_OFFER_COUNTER_INITIAL = 0;

    //adds premium currency as reward to see ad on victory
    public static final double PREMIUM_CURRENCY_FOR_AD_REWARD = 5.0;

    /**
     * Starting premium currency for fresh installation
     */
    public static final double STARTING_PREMIUM_CURRENCY = 10.0;

    /**
     * Spawn enemies in bulk
     */
    public static final boolean SPAWN_ENEMIES_BULK = true;


    /**
     * Enable/disable the spawn button
     */
    public static final boolean USE_SPAWN_BUTTON = true;

    /**
     * Enable/disable banner ads
     */
    public static final boolean BANNER_ENABLED = false;


    public static final boolean USE_NEW_WAVE_GENERATION = false;

    /**
     * Marker flag for features that are kept in code but not enabled in this version.
     */
    public static final boolean SHOULD_BE_IN_THIS_VERSION = false;

    /**
     * The value is taken from SHOULD_BE_IN_THIS_VERSION, so turning that marker on also turns this
     * flag on.
     */
    public static final boolean ENABLE_PARALLEL_RESEARCH = SHOULD_BE_IN_THIS_VERSION;

    public static final boolean ENABLE_SKILLS = true;

    // MAPS
    public static final int HALL_LEVEL_TO_UNLOCK_MAPS = 2;
    /**
     * As an inner (non-static) class it can declare these static fields only because each one is a
     * compile-time constant. Non-constant statics such as IntArray belong in a static nested class
     * like LandPrices.
     */
    public class StartingCoins {
        public static final int MAP_COMMON = 40;
        public static final int MAP_DESERT= 50;
        public static final int MAP_OBSTACLE = 50;
        public static final int MAP_ICE = 50;
        public static final int MAP_ALIEN = 50;
        public static final int MAP_SOON = 50;
    }

    /**
     * Holds five map entries. StartingCoins also has a MAP_SOON entry, but there is none here.
     */
    public class ElementsRewardsForPortals {
        public static final int MAP_COMMON = 250;
        public static final int MAP_DESERT= 750;
        public static final int MAP_OBSTACLE = 500;
        public static final int MAP_ICE = 1000;
        public static final int MAP_ALIEN = 1250;
    }



    public static final double DEFAULT_FIRST_OBSTACLE_REMOVAL = 300;
    public static final float DEFAULT_OBSTACLE_REMOVAL_PRICE_POW_MUL = 1.11f;

    public static class CannonCommon {
        /**
         * With M = 60 the six entries are 30, 90, 600, 1,800, 3,600 and 7,200, and the field name
         * marks them as seconds.
         */
        public static final FloatArray UPGRADE_DEACTIVATION_TIMES_SEC = FloatArray.with(M * 0.5f, M * 1.5f, M * 10f, M * 30f, M * 60f, M * 120f);
        /**
         * PRICE_PER_MIN divided by 60: 0.2 / 60 is about 0.00333 per second.
         */
        public static final float UPGRADE_DEACTIVATION_SPEEDUP_PRICE_PER_SEC = CannonCommon.UPGRADE_DEACTIVATION_SPEEDUP_PRICE_PER_MIN / 60;
        /**
         * This field is a compile-time constant, and the field above it names it through the
         * class. That is why the earlier field gets 0.2 / 60 rather than a default zero, even
         * though it is declared first. If this line became a non-constant initializer, that result
         * would break.
         */
        public static final float UPGRADE_DEACTIVATION_SPEEDUP_PRICE_PER_MIN = 0.2f;
    }

    // BUILDINGS
    public class Prices {
        /**
         * Each building has a FIRST_ price. Its later prices are set either by a single POW_MUL or
         * by an ADDITION_BASE and ADDITION_POW_BASE pair, and the fields mix double and float, so
         * callers widen the floats.
         */
        public static final double FIRST_WALL = 10;
        public static final float  WALL_PRICE_POW_MUL = 1.35f;
        public static final double FIRST_HARVESTER = 30;
        public static final float  HARVESTER_PRICE_POW_MUL = 3f;
        public static final double FIRST_CANON = 20;
        public static final float CANON_PRICE_ADDITION_BASE = 16;
        public static final float CANON_PRICE_ADDITION_POW_BASE = 1.1f;
        public static final double FIRST_FREEZE_CANON = 1000;
        public static final float FREEZE_CANON_PRICE_ADDITION_BASE = 3000;
        public static final float FREEZE_CANON_PRICE_ADDITION_POW_BASE = 1.5f;
        public static final double FIRST_ROCKET_CANON = 2000;
        public static final float ROCKET_CANON_PRICE_ADDITION_BASE = 3000;
        public static final float ROCKET_CANON_PRICE_ADDITION_POW_BASE = 1.5f;
        public static final double FIRST_LASER_CANON = 7000;
        public static final float LASER_CANON_PRICE_ADDITION_BASE = 7000;
        public static final float LASER_CANON_PRICE_ADDITION_POW_BASE = 1.5f;
        public static final double FIRST_COLLATERAL = 10000;
        public static final float COLLATERAL_PRICE_ADDITION_BASE = 13000;
        public static final float COLLATERAL_PRICE_ADDITION_POW_BASE = 1.25f;
        public static final double FIRST_MULTIPLEXER = 75000;
        public static final double MULTIPLEXER_PRICE_POW_MUL = 10;
        public static final double FIRST_DAMAGE_MULTIPLEXER = 100000;
        public static final double DAMAGE_MULTIPLEXER_PRICE_POW_MUL = 9.5;
        /**
         * This is a separate tutorial price of 10, while FIRST_HARVESTER is 30.
         */
        public static final double TUTORIAL_HARVESTER_PRICE = 10;
    }
    public class Enemy {
        /**
         * The harvester deactivation of 30 is twice the cannon's 15.
         */
        public static final float CANNON_DEACTIVATION_TIME = 15;
        public static final float HARVESTER_DEACTIVATION_TIME = 30;
    }
    /**
     * Inside UpgradePrices the simple name DamageMultiplexer resolves to
     * UpgradePrices.DamageMultiplexer. Code there that needs these power values must write
     * Const.DamageMultiplexer.
     */
    public class DamageMultiplexer {
        public static final float BASE_POWER = 1.3f;
        public static final float POWER_INC_PER_UPGRADE = 0.3f;
        /**
         * 0.3 / 1.3 is about 0.2308.
         */
        public static final float POWER_IMPROVE_KOEF = POWER_INC_PER_UPGRADE / BASE_POWER;
    }
    /**
     * LEVELS_REQUIRED_TO_UNLOCK and CASH_PRICES each have 11 entries and are read by the same
     * index. For example, index 4 pairs level 60 with a cash price of 50,000, so adding a step
     * means adding to both arrays.
     */
    public static class LandPrices {
        public static final double PREMIUM_FIRST_PRICE = 25;
        public static final double PREMIUM_NEXT_PRICE_BASE = 50;
        public static final double PREMIUM_NEXT_PRICE_POW_BASE = 3;
        public static final IntArray LEVELS_REQUIRED_TO_UNLOCK = IntArray.with(10, 20, 30, 40, 60, 80, 100, 120, 140, 170, 200);
        public static final IntArray CASH_PRICES = IntArray.with(1000, 5000, 10000, 20000, 50000, 100000, 200000,500000,1000000, 5000000, 10000000);
    }
    public static class Hall {
        /**
         * HALL_PRICES, HALL_UPGRADE_PORTAL_REQUIRED and HALL_RESEARCH_TIME each have 20 entries
         * and share an index. Index 0 is zero in all three, and index 2 costs 1,500, needs 2
         * portals and takes M * 90. From index 6 onward the price is 1,000,000,000, which still
         * fits in an int (maximum 2,147,483,647).
         */
        public static final IntArray HALL_PRICES = IntArray.with(0, 10,
              1500, 2000, 2500, 3000, 1000000000, 1000000000, 1000000000, 1000000000, 1000000000, 1000000000, 1000000000,
              1000000000, 1000000000, 1000000000, 1000000000, 1000000000, 1000000000, 1000000000);
        public static final IntArray HALL_UPGRADE_PORTAL_REQUIRED = IntArray.with(0, 1,
                 2,   4,    6,      8,      15,     20,     25,     30,     35,     40,     45,     50,    55,     60,    65,    70,    75,    80);
        /**
         * With M = 60 the entries start at 0, 300, 5,400, 10,800, 28,800 and 43,200, and from
         * index 6 onward each is 86,400.
         */
        public static final FloatArray HALL_RESEARCH_TIME = FloatArray.with(0, M * 5,
            M * 90, M * 180, M * 480, M * 720, M * 1440, M * 1440, M * 1440, M * 1440, M * 1440, M * 1440, M * 1440,
            M * 1440, M * 1440, M * 1440, M * 1440, M * 1440, M * 1440, M * 1440);
    }

    /**
     * The declaration order is not the unlock order. Sorted by portal count it runs COMMON 0,
     * OBSTACLE 2, DESERT 3, ICE 6, ALIEN 12.
     */
    public class PortalsToUnlockMap {
        public static final int MAP_OBSTACLE = 2;
        public static final int MAP_COMMON = 0;
        public static final int MAP_DESERT= 3;
        public static final int MAP_ICE = 6;
        public static final int MAP_ALIEN = 12;
    }

    /**
     * Every array here rises strictly. WALL has 1 entry, HARVESTER 9, MULTIPLEXER 5, and the five
     * cannon-type arrays 15 each.
     */
    public static class TechElementsLevels {
        public static final IntArray WALL = IntArray.with(20);
        public static final IntArray HARVESTER = IntArray.with(2, 5, 15, 25, 50, 100, 125, 250, 500);

        public static final IntArray MULTIPLEXER = IntArray.with(25, 50, 100, 500, 1000);
        public static final IntArray CANNON = IntArray.with(2, 5, 10, 20, 25, 50, 75, 100, 125, 250, 500, 750, 1500, 2000, 2500);
        public static final IntArray FREEZE = IntArray.with(5, 10, 25, 50, 75, 100, 125, 250, 500, 750, 1000,1250,1500,2200,3700);
        public static final IntArray ROCKET = IntArray.with(10, 15, 25, 50, 100, 250, 500, 750, 1000,1250,1500,1750,2000,2500,5000);
        public static final IntArray LASER = IntArray.with(15, 20, 35, 50, 100, 200, 500, 750, 1000,1250,1500,2000,2500,5000,7500);
        public static final IntArray CASE_SHOT = IntArray.with(25, 50, 75, 100, 250, 500, 750, 1000,1250,1500,2000,2500,5000,7500,10000);

        /**
         * Holds three levels, 5, 9 and 15, in rising order.
         */
        public static final IntArray UPGRADE_REQUIRED_LEVELS = IntArray.with(5, 9, 15);

    }


    /**
     * Each priced upgrade has a FIRST_PRICE and a PRICE_MUL. UPGRADE_COUNT_MAX is 5, and all
     * nested classes here are inner classes that hold only constants.
     */
    public class UpgradePrices {
        public static final double ARMOR_UPGRADE_FIRST_PRICE = 40;
        public static final float  ARMOR_UPGRADE_PRICE_MUL = 1.3f;
        public static final int UPGRADE_COUNT_MAX = 5;
        public class Harvaster {
            public static final double HARVESTER_PRODUCTION_UPGRADE_FIRST_PRICE = 500;
            public static final float HARVESTER_PRODUCTION_UPGRADE_PRICE_MUL = 10;
            public static final double HARVESTER_CAPACITY_UPGRADE_FIRST_PRICE = 1000;
            public static final float HARVESTER_CAPACITY_UPGRADE_PRICE_MUL = 10;
        }
        public class Multiplexer {
            public static final double POWER_UPGRADE_FIRST_PRICE = 150000;
            public static final float  POWER_UPGRADE_PRICE_MUL = 5;
        }
        /**
         * The name is shared with Const.Cannon, which holds cartridge values. Code outside
         * UpgradePrices must qualify the name as UpgradePrices.Cannon to reach these prices.
         */
        public class Cannon {
            public static final double CANON_DMG_UPGRADE_FIRST_PRICE = 500;
            public static final float  CANON_DMG_UPGRADE_PRICE_MUL = 3.5f;
            public static final double CANON_CARTRIDGE_UPGRADE_FIRST_PRICE = 1000;
            public static final float  CANON_CARTRIDGE_UPGRADE_PRICE_MUL = 4f;
            public static final double CANON_RANGE_UPGRADE_FIRST_PRICE = 2500;
            public static final float  CANON_RANGE_UPGRADE_PRICE_MUL = 3.5f;
            public static final double CANON_SPEED_UPGRADE_FIRST_PRICE = 100;
            public static final float  CANON_SPEED_UPGRADE_PRICE_MUL = 3.5f;
        }
        public class Freeze {
            public static final double FREEZE_CANON_POWER_UPGRADE_FIRST_PRICE = 750;
            public static final float  FREEZE_CANON_POWER_UPGRADE_PRICE_MUL = 4f;
            public static final double FREEZE_CANON_RANGE_UPGRADE_FIRST_PRICE = 3000;
            public static final float  FREEZE_CANON_RANGE_UPGRADE_PRICE_MUL = 3.5f;
            public static final double FREEZE_CANON_SPEED_UPGRADE_FIRST_PRICE = 300;
            public static final float  FREEZE_CANON_SPEED_UPGRADE_PRICE_MUL = 4.5f;
        }

        /**
         * Unlike its siblings, this class uses short field names without a cannon prefix.
         */
        public class RocketCannon {
        public static final double SPEED_UPGRADE_FIRST_PRICE = 2000;
        public static final float  SPEED_UPGRADE_PRICE_MUL = 5f;
        public static final double DMG_UPGRADE_FIRST_PRICE = 4000;
        public static final float  DMG_UPGRADE_PRICE_MUL = 4f;
        public static final double RANGE_UPGRADE_FIRST_PRICE = 15000;
        public static final float  RANGE_UPGRADE_PRICE_MUL = 3.5f;
    }

        public class LaserCannon {
            public static final double LASER_CANNON_DMG_UPGRADE_FIRST_PRICE = 20000;
            public static final float  LASER_CANNON_DMG_UPGRADE_PRICE_MUL = 4f;
            public static final double LASER_CANNON_RANGE_UPGRADE_FIRST_PRICE = 30000;
            public static final float  LASER_CANNON_RANGE_UPGRADE_PRICE_MUL = 3.5f;
            public static final double LASER_CANNON_DURATION_UPGRADE_FIRST_PRICE = 10000;
            public static final float  LASER_CANNON_DURATION_UPGRADE_PRICE_MUL = 5f;
        }

        public class CollateralCannon {
            public static final double COLLATERAL_CANNON_DMG_UPGRADE_FIRST_PRICE = 50000;
            public static final float  COLLATERAL_CANNON_DMG_UPGRADE_PRICE_MUL = 5f;
            public static final double COLLATERAL_CANNON_COOLDOWN_UPGRADE_FIRST_PRICE = 45000;
            public static final float  COLLATERAL_CANNON_COOLDOWN_UPGRADE_PRICE_MUL = 4f;
            public static final double COLLATERAL_CANNON_RANGE_UPGRADE_FIRST_PRICE = 30000;
            public static final float  COLLATERAL_CANNON_RANGE_UPGRADE_PRICE_MUL = 5f;
        }

        /**
         * This class shadows Const.DamageMultiplexer within UpgradePrices. The values also differ
         * from Multiplexer above: the first price is 125,000 rather than 150,000, and both use a
         * multiplier of 5.
         */
        public class DamageMultiplexer {
            public static final double POWER_UPGRADE_FIRST_PRICE = 125000;
            public static final float  POWER_UPGRADE_PRICE_MUL = 5;
        }
    }

    // TIMINGS
    public class Idle {
        /**
         * The whole-number fields are long. RESET_BATTLE_TIME (600,000) is ten times MIN_IDLE_TIME
         * (60,000).
         */
        public static final float   IDLE_PRODUCTION_RATE = 0.5f;
        public static final long    MAX_IDLE_HARVESTER_CAPACITY = 8;
        public static final long    MIN_IDLE_TIME = 60000;
        public static final long    MIN_IDLE_REWARD = 10;
        public static final long    RESET_BATTLE_TIME = 600000;
    }
    public class UX {
        public static final float   HIDE_MESSAGE_POPUP_TIME = 1.2f;
        public static final float   HIDE_CURRENCY_REWARD_POPUP_TIME = 0.4f;
        public static final float   LONG_PRESS_DURATION = 0.35f;
        public static final float   HIDE_PRE_LEVEL_POPUP_TIME = 1.5f;
    }
    public class Tutorial {
        /**
         * The L suffix makes this a long constant, so comparisons with long level values need no
         * cast.
         */
        public static final long SHOW_BUILDING_PRICE_TILL_LEVEL = 3L;
    }

    /**
     * 5 * 5 is folded to 25 at compile time.
     */
    public static final int     VICTORY_LEVEL_PRICE_MUL = 5 * 5;

    // BULLETS
    public class Bullet {
        /**
         * The 1f factor makes each product a float, giving 30, 70 and 25, so SLOW is below REGULAR
         * and FAST is above both.
         */
        public static final float SPEED_REGULAR = 1f * 30;
        public static final float SPEED_FAST = 1f * 70;
        public static final float SPEED_SLOW = 1f * 25;
    }

    // REWARDS
    public static final float RESEARCH_SPEEDUP_TIME_AMOUNT = 60f * 30;

    // ADS
    public static final int DEF_SKIP_INTERSTITIAL_BEFORE_LEVEL = 6;

    /**
     * These defaults rise in steps of 30: 30, 60, 90 and 120.
     */
    public static final int DEF_SKIP_INTERSTITIAL_AFTER_START = 30;
    public static final int DEF_SKIP_INTERSTITIAL_AFTER_INTERSTITIAL = 60;
    public static final int DEF_SKIP_INTERSTITIAL_AFTER_REWARDED = 90;
    public static final int DEF_SKIP_INTERSTITIAL_AFTER_FIRST_LAUNCH = 120;

    public static final int FIRST_MAP_LEVEL_TO_UNLOCK_MAPS = 16;
    public static final int LEVEL_TO_GET_WAVE_SPEEDUP = 11;

    /**
     * 86,400 is twelve times MAP_BOOST_DURATION (7,200), so the cap holds the length of twelve
     * boosts.
     */
    public static final float MAX_MAP_BOOST_DURATION = 60f * 60 * 24;
    public static final float MAP_BOOST_DURATION = 60f * 60 * 2;
    public static final int MAP_BOOST_PREMIUM_COST = 15;
    public static final int MAP_BOOST_INCOME_RATE = 2;
    public static final int MAP_BOOST_IDLE_INCOME_RATE = 2;


    /**
     * Distinct from UpgradePrices.Cannon, which holds prices rather than cartridge values.
     */
    public static class Cannon {
        public static final float BASE_CARTRIDGE_COOLDOWN = 2.5f;
        public static final float CARTRIDGE_RELOAD_DEC_PER_UPGRADE = 0.2f;
        public static final float CARTRIDGE_CAPACITY_INC_PER_UPGRADE = 8f;
        /**
         * The f suffix keeps this as float division. 1 / 125000000 in int arithmetic would be 0,
         * whereas here it is 8e-9, the same as the 8 per upgrade above divided by 1,000,000,000.
         */
        public static final float CARTRIDGE_CAPACITY_IMPROVE_KOEF = 1 / 125000000f;
        public static final int BASE_CARTRIDGE_CAPACITY = 999999999;
    }

    public static class FreezeCannon {
        /**
         * The cooldown of 5 is twice the regular cannon's 2.5, and each upgrade decrease is 1
         * rather than 0.2.
         */
        public static final float BASE_CARTRIDGE_COOLDOWN = 5f;
        public static final int BASE_CARTRIDGE_CAPACITY = 99999999;
        public static final float CARTRIDGE_RELOAD_DEC_PER_UPGRADE = 1f;
    }


    /**
     * Built by double-brace initialization, an anonymous ObjectMap subclass whose initializer runs
     * the puts. The field is not final, so it can be replaced. Each entry repeats its key as the
     * type. Seven types map to a null timerData, and ObjectMap.get returns null for a type that
     * was never put.
     */
    public static ObjectMap<BuildingType, BuildingTypeData> BUILDING_TYPE_DATA = new ObjectMap<BuildingType, BuildingTypeData>() {{
        put(BuildingType.BASE, new BuildingTypeData(BuildingType.BASE, null));
        put(BuildingType.WALL_1x2, new BuildingTypeData(BuildingType.WALL_1x2, null));
        put(BuildingType.WALL_2x1, new BuildingTypeData(BuildingType.WALL_2x1, null));
        put(BuildingType.ENEMY_SPAWN, new BuildingTypeData(BuildingType.ENEMY_SPAWN, null));
        put(BuildingType.OBSTACLE, new BuildingTypeData(BuildingType.OBSTACLE, null));
        put(BuildingType.WALL_2x2, new BuildingTypeData(BuildingType.WALL_2x2, null));

        // Harvester timer: timePow 2.3 and timeMul 10. The cannon below uses 1.45 and 5.
        put(BuildingType.HARVESTER, new BuildingTypeData(BuildingType.HARVESTER,
            new BuildingTypeData.TimerData(2.3f, 10f)
        ));
        put(BuildingType.CANNON, new BuildingTypeData(BuildingType.CANNON,
                new BuildingTypeData.TimerData(1.45f, 5f)
        ));
        // 60f * 10.f = 600. The later entries give 720 for rocket, 900 for laser, 1,200 for
        // collateral and 1,800 for the multiplexer, with timePow 0.7 except the multiplexer's 0.8.
        put(BuildingType.FREEZE_CANNON, new BuildingTypeData(BuildingType.FREEZE_CANNON,
                new BuildingTypeData.TimerData(0.7f, 60f * 10.f)
        ));
        put(BuildingType.ROCKET_CANNON, new BuildingTypeData(BuildingType.ROCKET_CANNON,
                new BuildingTypeData.TimerData(0.7f, 60f * 12.f)
        ));
        put(BuildingType.LASER_CANNON, new BuildingTypeData(BuildingType.LASER_CANNON,
                new BuildingTypeData.TimerData(0.7f, 60f * 15f)
        ));
        put(BuildingType.COLLATERAL_CANNON, new BuildingTypeData(BuildingType.COLLATERAL_CANNON,
                new BuildingTypeData.TimerData(0.7f, 60f * 20)
        ));
        put(BuildingType.MULTIPLEXER, new BuildingTypeData(BuildingType.MULTIPLEXER,
                new BuildingTypeData.TimerData(0.8f, 60f * 30)
        ));
        // DAMAGE_MULTIPLEXER has a price in Prices but a null timerData, so readers must check for
        // null before using its timer.
        put(BuildingType.DAMAGE_MULTIPLEXER, new BuildingTypeData(BuildingType.DAMAGE_MULTIPLEXER, null));
    }};

    /**
     * Each distribution is a 4 by 4 table. In row i every column before i is zero, each row sums
     * to 1 within float rounding, and the last row is always 0, 0, 0, 1. The extra inner braces
     * are a plain initializer block inside the anonymous subclass.
     */
    public static ObjectMap<ShopChestItemType, ElementsDistribution> CHEST_ELEMENTS_DISTRIBUTION
            = new ObjectMap<ShopChestItemType, ElementsDistribution>() {{
        {
            // COMMON is the identity table, so each row puts all its weight in its own column.
            this.put(ShopChestItemType.COMMON, new ElementsDistribution(new FloatArray[]{
                    FloatArray.with(1f, 0f, 0f, 0f),
                    FloatArray.with(0f, 1f, 0f, 0f),
                    FloatArray.with(0f, 0f, 1f, 0f),
                    FloatArray.with(0f, 0f, 0f, 1f),
            }));
            this.put(ShopChestItemType.SPECIAL, new ElementsDistribution(new FloatArray[]{
                    FloatArray.with(0.9f, 0.1f, 0f, 0f),
                    FloatArray.with(0f, 0.9f, 0.1f, 0f),
                    FloatArray.with(0f, 0f, 1f, 0f),
                    FloatArray.with(0f, 0f, 0f, 1f),
            }));
            this.put(ShopChestItemType.UNCOMMON, new ElementsDistribution(new FloatArray[]{
                    FloatArray.with(0.75f, 0.25f, 0f, 0f),
                    FloatArray.with(0f, 0.75f, 0.25f, 0f),
                    FloatArray.with(0f, 0f, 0.98f, 0.02f),
                    FloatArray.with(0f, 0f, 0f, 1f),
            }));
            // Worked check for EPIC: row 0 is 0.5 + 0.49 + 0.01 = 1, and row 1 is 0.7 + 0.29 +
            // 0.01 = 1.
            this.put(ShopChestItemType.EPIC, new ElementsDistribution(new FloatArray[]{
                    FloatArray.with(0.5f, 0.49f, 0.01f, 0f),
                    FloatArray.with(0f, 0.7f, 0.29f, 0.01f),
                    FloatArray.with(0f, 0f, 0.95f, 0.05f),
                    FloatArray.with(0f, 0f, 0f, 1f),
            }));
            // Worked check for RARE: row 0 is 0.25 + 0.59 + 0.15 + 0.01 = 1.00. It is the only
            // table that puts weight in every column of row 0.
            this.put(ShopChestItemType.RARE, new ElementsDistribution(new FloatArray[]{
                    FloatArray.with(0.25f, 0.59f, 0.15f, 0.01f),
                    FloatArray.with(0f, 0.65f, 0.30f, 0.05f),
                    FloatArray.with(0f, 0f, 0.9f, 0.1f),
                    FloatArray.with(0f, 0f, 0f, 1f),
            }));
        }
    }};

    /**
     * An immutable pair of a building type and its optional timer. Both fields are final and set
     * once in the constructor, and timerData may be null.
     */
    public static class BuildingTypeData {
        public final BuildingType type;
        public final TimerData timerData;

        public BuildingTypeData(BuildingType type, TimerData timerData) {
            this.type = type;
            this.timerData = timerData;
        }

        /**
         * Holds two final floats taken in the order timePow, then timeMul. The entries above pass
         * them positionally, so swapping the constructor parameters would silently swap every
         * value.
         */
        public static class TimerData {
            public final float timePow;
            public final float timeMul;

            public TimerData(float timePow, float timeMul) {
                this.timePow = timePow;
                this.timeMul = timeMul;
            }
        }
    }
}
