/*
 * Maps technologies and upgrades to fixed research durations and prices, and counts how many
 * research actions the player can start right now. The lookups are switch tables keyed by the
 * technology enum, or by the concrete upgrade enum class found through an instanceof chain.
 * Unmatched cases fall to a default duration, or to a price of -1 after logging an error. The
 * counting methods read technology data from the GameContext and return 0 when research is
 * unavailable overall. Otherwise they ask the game logic whether enough elements are held, or
 * compare remaining elements against levels computed by GameMath.
 */
package lv.yarr.defence.utils;

import com.badlogic.gdx.Gdx;

import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.TechnologiesData;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.WallUpgradeType;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;

public class ResearchUtil {
	private final static String TAG = "ResearchUtil";

	/**
	 * Durations are in seconds: MINUTE is 60 and HOUR is 3600, so HOUR * 1.5f gives 5400.
	 */
	public static final float MINUTE = 60;
	public static final float HOUR = 60 * MINUTE;

	/**
	 * HARVESTER and WALL take 0 time, and any technology without its own case reaches the
	 * 5400-second value after the switch.
	 */
	public static float getResearchTime(TechnologyData data) {
		switch(data.getTechnology()) {
		case LASER_CANNON:
			return HOUR;
		case FREEZE_CANNON:
			return MINUTE * 30;
		case CANNON:
			return HOUR;
		case COLLATERAL_CANNON:
			return HOUR * 1.5f;
		case ROCKET_CANNON:
			return HOUR;
		case HARVESTER:
			return 0;
		case MULTIPLEXER:
		// MULTIPLEXER has no body and falls through to share the two-hour case with
		// DAMAGE_MULTIPLEXER.
		case DAMAGE_MULTIPLEXER:
			return HOUR * 2;
		case WALL:
			return 0;
		default:
			break;
		}
		// Reached only by technologies that break out through the default branch.
		return HOUR * 1.5f;
	}
	
	/**
	 * The branch is chosen by the upgrade enum's concrete class. A class with no branch here, such
	 * as DamageMultiplexerUpgradeType, or a constant missing from its switch, falls out to the
	 * 30-minute default.
	 */
	public static float getResearchTime(UpgradeData data) {
		UpgradeType type  = data.getUpgradeType();
		if(type instanceof CannonUpgradeType) {
			switch ((CannonUpgradeType)type) {
			case DAMAGE: return MINUTE * 30;
			case SPEED: return MINUTE * 45;
			case RANGE: return HOUR;
			case CARTRIDGE: return MINUTE * 15;
			}
		} else if(type instanceof FreezeCannonUpgradeType) {
			switch ((FreezeCannonUpgradeType)type) {
			case SPEED: return MINUTE * 30;
			case RANGE: return HOUR * 1.5f;
			case POWER: return MINUTE * 45;
			}
		} else if(type instanceof HarvesterUpgradeType) {
			switch ((HarvesterUpgradeType)type) {
			case PRODUCTION: return MINUTE * 15;
			case CAPACITY: return MINUTE * 30;
			}
		} else if(type instanceof WallUpgradeType) {
			switch ((WallUpgradeType)type) {
			case ARMOR: return HOUR * 2;
			}
		} else if(type instanceof MultiplexerUpgradeType) {
			switch ((MultiplexerUpgradeType)type) {
			case POWER: return HOUR * 2;
			}
		} else if(type instanceof CollateralCannonUpgradeType) {
			switch ((CollateralCannonUpgradeType)type) {
			case DAMAGE: return MINUTE * 30;
			case COOLDOWN: return MINUTE * 30;
			case RANGE: return HOUR;
			}
		} else if(type instanceof LaserCannonUpgradeType) {
			switch ((LaserCannonUpgradeType)type) {
			case DAMAGE: return HOUR * 1.5f;
			case RANGE: return HOUR * 1.5f;
			case DURATION: return HOUR;
			}
		} else if(type instanceof RocketCannonUpgradeType) {
			switch ((RocketCannonUpgradeType)type) {
			case DAMAGE: return HOUR;
			case RANGE: return HOUR;
			case SPEED: return MINUTE * 30;
			}
		}
		return MINUTE * 30;
	}
	
	/**
	 * CANNON breaks out of the switch like the default case, so it and any unlisted technology log
	 * an error and return -1 instead of a price.
	 */
	public static double evalResearchPrice(TechnologyData data) {
		switch (data.getTechnology()) {
		case WALL:
			return 50;
		case CANNON:
			break;
		case FREEZE_CANNON:
			return 1000;
		case LASER_CANNON:
			return 100000;
		case ROCKET_CANNON:
			return 3000;
		case COLLATERAL_CANNON:
			return 500000;
		case HARVESTER:
			return 10;
		case MULTIPLEXER:
			return 750000;
		case DAMAGE_MULTIPLEXER:
			return 125000;
		default:
			break;
		}
		Gdx.app.error(TAG, "Invalid technology to unlock: "+data.getTechnology());
		return -1;
	}

	/**
	 * Uses the same instanceof dispatch as the upgrade time lookup, and also has a branch for
	 * DamageMultiplexerUpgradeType. Any unmatched class or constant logs an error and returns -1.
	 */
	public static double evalResearchPrice(UpgradeData data) {
		UpgradeType type = data.getUpgradeType();
		if(type instanceof WallUpgradeType) {
			switch ((WallUpgradeType)type) {
			case ARMOR:
				return 1000000;
			}
		} else if(type instanceof CannonUpgradeType) {
			switch ((CannonUpgradeType)type) {
			case DAMAGE:
				return 1000;
			case SPEED:
				return 1;
			case RANGE:
				return 5000;
			case CARTRIDGE:
				return 1000;
			}
		} else if(type instanceof FreezeCannonUpgradeType) {
			switch ((FreezeCannonUpgradeType)type) {
			case SPEED:
				return 1500;
			case RANGE:
				return 4000;
			case POWER:
				return 2500;
			}
		} else if(type instanceof HarvesterUpgradeType) {
			switch ((HarvesterUpgradeType)type) {
			case PRODUCTION:
				return 500;
			case CAPACITY:
				return 1000;
			}
		} else if(type instanceof MultiplexerUpgradeType) {
			switch ((MultiplexerUpgradeType)type) {
			case POWER:
				return 200000;
			}
		} else if(type instanceof CollateralCannonUpgradeType) {
			switch ((CollateralCannonUpgradeType)type) {
			case DAMAGE:
				return 50000;
			case RANGE:
				return 75000;
			case COOLDOWN:
				return 150000;
			}
		} else if(type instanceof LaserCannonUpgradeType) {
			switch ((LaserCannonUpgradeType)type) {
			case RANGE:
				return 50000;
			case DURATION:
				return 20000;
			case DAMAGE:
				return 30000;
			}
		} else if(type instanceof RocketCannonUpgradeType) {
			switch ((RocketCannonUpgradeType)type) {
			case DAMAGE:
				return 15000;
			case RANGE:
				return 25000;
			case SPEED:
				return 10000;
			}
		} else if(type instanceof DamageMultiplexerUpgradeType) {
			switch ((DamageMultiplexerUpgradeType)type) {
			case POWER:
				return 225000;
			}
		}
		
		Gdx.app.error(TAG, "Invalid upgrade type to unlock: "+type);
		return -1;
	}

	/**
	 * True when countNewTechAvailable finds at least one action.
	 */
	public static boolean checkNewTechAvailable(GameContext s) {
		return countNewTechAvailable(s) > 0;
	}
	
	/**
	 * Counts each technology at most once. A locked one counts when the logic reports enough
	 * elements to unlock it. One in state UNLOCKED counts when at least one of its locked upgrades
	 * is reachable. Other states are skipped. Example: two affordable locked technologies plus one
	 * unlocked technology with a reachable upgrade gives 3.
	 */
	public static int countNewTechAvailable(GameContext s) {
		TechnologiesData techData = s.getData().getTechnologiesData();
		// When research is closed overall nothing is counted, whatever each technology's own
		// state.
		if(!techData.isResearchAvailable()) {
			return 0;
		}
		
		int c = 0;
		for (TechnologyData technologyData : techData.getTechnologiesData()) {
			if(technologyData.isLocked()) {
				if(s.getLogic().haveEnoughElements(technologyData)) {
					c++;
				}
			} else if(technologyData.getResearchState() == ResearchState.UNLOCKED) {
				if(checkNewUpgradeAvailable(technologyData)) {
					c++;
				}
			}
		}
		return c;
	}
	
	/**
	 * Counts each technology not IN_RESEARCH that has a next-level upgrade and whose element
	 * requirement is met. Unlike countNewTechAvailable, locked technologies are not excluded here.
	 */
	public static int countTechLevelUpsAvailable(GameContext s) {
		TechnologiesData techData = s.getData().getTechnologiesData();
		if(!techData.isResearchAvailable()) {
			return 0;
		}

		int c = 0;
		for (TechnologyData technologyData : techData.getTechnologiesData()) {
			if(technologyData.getResearchState() != ResearchState.IN_RESEARCH) {
				if(GameMath.hasTechnologyNextLevelUpgrade(technologyData)) {
					if(s.getLogic().haveEnoughElements(technologyData)) {
						c++;
					}
				}
			}
		}
		return c;
	}
	
	/**
	 * Returns true at the first locked upgrade whose required level from GameMath is at most
	 * getElementsLeft. For example, 5 elements left against a required 3 returns true. With no
	 * locked upgrades the result is false.
	 */
	private static boolean checkNewUpgradeAvailable(TechnologyData<?> td) {
		for (UpgradeData upgradeData : td.getUpgrades()) {
			if(upgradeData.isLocked()) {
				if(td.getElementsLeft() >= GameMath.evalRequiredTechLevelForUpgrade(td, upgradeData)) {
					return true;
				}
			}
		}
		return false;
	}

}
