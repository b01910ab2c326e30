/*
 * Groups fixed double constants by building kind, each in its own nested class with a PRICE and
 * several UNLOCK_ values, except Cannon, which has only UNLOCK_ values. The nested classes are
 * inner classes, but they hold only compile-time constants, so a value such as
 * TechnologyResearch.Cannon.UNLOCK_DAMAGE is read without any instance. Every value is a literal,
 * and nothing is computed here.
 */
package lv.yarr.defence.screens.game.gamebalance;

public class TechnologyResearch {
    public class Cannon {
        /**
         * Values are written in exponent form: 1e3 is 1000, 15e3 is 15000 and 1e5 is 100000.
         */
        public static final double UNLOCK_CARTRIDGE = 1e3;
        public static final double UNLOCK_DAMAGE = 1e3;
        public static final double UNLOCK_RADIUS = 5e3;
        public static final double UNLOCK_SPEED = 1e0;
    }
    public class FreezeCannon {
        public static final double PRICE = 1e3;
        public static final double UNLOCK_POWER = 2.5e3;
        public static final double UNLOCK_RANGE = 4e3;
        public static final double UNLOCK_SPEED = 1.5e3;
    }
    public class RocketCannon {
        public static final double PRICE = 3e3;
        public static final double UNLOCK_DAMAGE = 15e3;
        public static final double UNLOCK_RANGE = 25e3;
        public static final double UNLOCK_SPEED = 10e3;
    }
    public class LaserCannon {
        public static final double PRICE = 1e5;
        public static final double UNLOCK_DAMAGE = 3e4;
        public static final double UNLOCK_RANGE = 5e4;
        public static final double UNLOCK_DURATION = 2e4;
    }
    public class CollateralCannon {
        public static final double PRICE = 5e5;
        public static final double UNLOCK_DAMAGE = 5e4;
        public static final double UNLOCK_RADIUS = 75e3;
        public static final double UNLOCK_COOLDOWN = 15e4;
    }
    public class Harvaster {
        public static final double PRICE = 10;
        public static final double UNLOCK_PRODUCTION = 5e2;
        public static final double UNLOCK_CAPACITY = 1e3;
    }
    public class Multiplexer {
        /**
         * 75e4 is 750000, the largest PRICE among these classes.
         */
        public static final double PRICE = 75e4;
        public static final double UNLOCK_POWER = 2e5;
    }
    public class DamageMultiplexer {
        public static final double PRICE = 125e3;
        public static final double UNLOCK_POWER = 225e3;
    }
    public class Wall {
        public static final double PRICE = 50;
        /**
         * 1e6, one million, is the largest value in the whole class.
         */
        public static final double UNLOCK_ARMOR = 1e6;
    }
}
