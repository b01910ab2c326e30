/*
 * Builds the ordered list of quests for a map type. A fresh builder is made per call, so each
 * returned array is new and numbered from 0, with add stamping each quest with the next index as
 * it is appended. The common map gets its own list. The lava map and the three maps without their
 * own list get the obstacle list, with an error logged for the latter three. Any other type gets
 * an empty list after logging.
 */
package lv.yarr.defence.data.quests;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.Technology;

public class QuestRecords {
	private static final String TAG = QuestRecords.class.getSimpleName();

	/**
	 * Static entry point; the builder instance is dropped after returning its array.
	 */
	public static Array<QuestData> obtainQuests(MapType mapType) {
		return new QuestRecords().obtain(mapType);
	}

	private final Array<QuestData> quests = new Array<>();
	/**
	 * Next index to hand out, equal to the number of quests added so far.
	 */
	private int questIndex = 0;

	private Array<QuestData> obtain(MapType mapType) {
		switch (mapType) {
			case COMMON:
				fillCommonQuests();
				break;
			case LAVA:
				fillObstacleQuests();
				break;
			case ALIEN:
			case DESERT:
			case ICE:
				Gdx.app.error(TAG, "Quests not configured for " + mapType);
				fillObstacleQuests();
				break;
			// Any other map type leaves the array empty, so callers get no quests.
			default:
				Gdx.app.error(TAG, "Quests not configured for " + mapType);
		}
		return quests;
	}

	/**
	 * Each quest's index is its position in this sequence, and QuestsData derives nextQuestIndex
	 * from that index.
	 */
	private void fillCommonQuests() {
		add(new QuestData(QuestType.KILL_ENEMIES,					CurrencyType.COINS,	2000,	10));
		add(new BuildQuestData(BuildingType.CANNON,					CurrencyType.PREMIUM, 5,	2));
		add(new QuestData(QuestType.EARN_COINS,						CurrencyType.PREMIUM, 10,	5000));
		add(new BuildQuestData(BuildingType.HARVESTER,				CurrencyType.COINS,	3000,	4));
		// Total 3 is within the upgrade maximum of 5, so the constructor keeps it unchanged.
		add(new QuestData(QuestType.UPGRADE_CANNON_SPEED_TO_LEVEL,	CurrencyType.PREMIUM, 5,	3));
		add(new BuildQuestData(BuildingType.FREEZE_CANNON,			CurrencyType.PREMIUM, 5,	2));
		add(new QuestData(QuestType.WIN_BATTLES,					CurrencyType.COINS,	1000,	10));
		add(new ExploreQuestData(									CurrencyType.PREMIUM, 3,	1));
		// Two harvesters with production upgraded to level 2; the upgrade enum must match the
		// building or construction throws.
		add(new HaveUpgradedBuildingsQuestData(
										BuildingType.HARVESTER,
										HarvesterUpgradeType.PRODUCTION,
										2, CurrencyType.PREMIUM, 5,	2));
		add(new QuestData(QuestType.UPGRADE_CANNON_DAMAGE_TO_LEVEL,	CurrencyType.PREMIUM, 5,	2));
		add(new UnlockUpgradeQuestData(								CurrencyType.PREMIUM, 5,
			Technology.CANNON,				CannonUpgradeType.RANGE));
		add(new ExploreQuestData(									CurrencyType.PREMIUM, 5,	3));
		add(new QuestData(QuestType.KILL_ENEMIES,					CurrencyType.COINS,	4000,	150));

		// Buildings flagged exclude drop their quests, and every later quest then gets an index
		// one lower. Example: with the damage multiplexer excluded, the rocket cannon build quest
		// gets index 13 instead of 14.
		if(!BuildingType.DAMAGE_MULTIPLEXER.exclude) {
			add(new UnlockTechQuestData(
										CurrencyType.PREMIUM, 10,
				Technology.DAMAGE_MULTIPLEXER));
		}
		if(!BuildingType.ROCKET_CANNON.exclude) {
			add(new BuildQuestData(
									BuildingType.ROCKET_CANNON,
									CurrencyType.PREMIUM, 10,	4));
		}

		add(new HaveUpgradedBuildingsQuestData(
										BuildingType.FREEZE_CANNON,
										FreezeCannonUpgradeType.SPEED,
										3, CurrencyType.PREMIUM, 5, 4));
		add(new ExploreQuestData(									CurrencyType.PREMIUM, 7,	5));
		add(new UnlockTechQuestData(				CurrencyType.PREMIUM, 10,
			Technology.MULTIPLEXER));
		if(!BuildingType.ROCKET_CANNON.exclude) {
			add(new HaveUpgradedBuildingsQuestData(
											BuildingType.ROCKET_CANNON,
											RocketCannonUpgradeType.RANGE,
											2, CurrencyType.PREMIUM, 5, 3));
		}
		add(new HaveUpgradedBuildingsQuestData(
										BuildingType.HARVESTER,
										HarvesterUpgradeType.PRODUCTION,
										3, CurrencyType.PREMIUM, 10, 3));
		add(new ExploreQuestData(									CurrencyType.PREMIUM, 10, 7));

		if(!BuildingType.LASER_CANNON.exclude) {
			add(new BuildQuestData(
									BuildingType.LASER_CANNON,
									CurrencyType.PREMIUM, 15,	4));
		}

		add(new UnlockUpgradeQuestData(	CurrencyType.PREMIUM, 5,
			Technology.MULTIPLEXER,			MultiplexerUpgradeType.POWER));
		add(new ExploreQuestData(									CurrencyType.PREMIUM, 15, 9));
		add(new HaveUpgradedBuildingsQuestData(
			BuildingType.HARVESTER,
			HarvesterUpgradeType.PRODUCTION,
			4, CurrencyType.PREMIUM, 15, 5));
		// Level 5 equals the maximum, so no clamping happens.
		add(new HaveUpgradedBuildingsQuestData(
			BuildingType.CANNON,
			CannonUpgradeType.RANGE,
			5, CurrencyType.PREMIUM, 10, 5));
		add(new ExploreQuestData(					CurrencyType.PREMIUM, 25, 11));
	}

	/**
	 * Shared by the lava map and the maps without their own list, and the only list with
	 * DESTROY_OBSTACLES quests.
	 */
	private void fillObstacleQuests() {
		add(new BuildQuestData(BuildingType.CANNON, CurrencyType.COINS, 500, 5));
		add(new QuestData(QuestType.DESTROY_OBSTACLES, CurrencyType.PREMIUM, 5, 5));
		add(new BuildQuestData(BuildingType.HARVESTER, CurrencyType.COINS, 5000, 6));
		add(new QuestData(QuestType.KILL_ENEMIES, CurrencyType.COINS, 2500, 125));
		add(new ExploreQuestData(CurrencyType.PREMIUM, 5, 3));
		add(new QuestData(QuestType.UPGRADE_CANNON_DAMAGE_TO_LEVEL, CurrencyType.PREMIUM, 10, 4));
		add(new QuestData(QuestType.WIN_BATTLES, CurrencyType.COINS, 2000, 15));
		add(new BuildQuestData(BuildingType.FREEZE_CANNON, CurrencyType.PREMIUM, 5, 4));
		add(new HaveUpgradedBuildingsQuestData(
			BuildingType.CANNON,
			CannonUpgradeType.SPEED,
			3, CurrencyType.PREMIUM, 15,8));
		add(new ExploreQuestData(CurrencyType.PREMIUM, 10, 6));

		if(!BuildingType.LASER_CANNON.exclude) {
			add(new HaveUpgradedBuildingsQuestData(
				BuildingType.LASER_CANNON,
				LaserCannonUpgradeType.RANGE,
				3, CurrencyType.PREMIUM, 15, 4));
		}
		add(new QuestData(QuestType.KILL_ENEMIES, CurrencyType.COINS, 10000, 500));
		// Total 5 sits at the maximum allowed for this type, so it is kept.
		add(new QuestData(QuestType.UPGRADE_CANNON_SPEED_TO_LEVEL, CurrencyType.PREMIUM, 10, 5));
		add(new ExploreQuestData(CurrencyType.PREMIUM, 15, 8));

		add(new HaveUpgradedBuildingsQuestData(
			BuildingType.HARVESTER,
			HarvesterUpgradeType.PRODUCTION,
			3, CurrencyType.PREMIUM, 15, 5));
		add(new QuestData(QuestType.DESTROY_OBSTACLES, CurrencyType.PREMIUM, 10, 8));
		add(new ExploreQuestData(CurrencyType.PREMIUM, 15, 10));
		// As above, an excluded rocket cannon skips this quest and shifts the indices of the
		// quests after it.
		if(!BuildingType.ROCKET_CANNON.exclude) {
			add(new HaveUpgradedBuildingsQuestData(
				BuildingType.ROCKET_CANNON,
				RocketCannonUpgradeType.SPEED,
				4, CurrencyType.PREMIUM, 15, 5));
		}
		add(new QuestData(QuestType.WIN_BATTLES, CurrencyType.PREMIUM, 10, 25));
		add(new HaveUpgradedBuildingsQuestData(
			BuildingType.CANNON,
			CannonUpgradeType.DAMAGE,
			5, CurrencyType.PREMIUM, 20, 8));
		add(new ExploreQuestData(CurrencyType.PREMIUM, 25, 11));
	}

	/**
	 * Indexes match array positions because every quest enters the array through here.
	 */
	private void add(QuestData data) {
		data.index = questIndex;
		questIndex++;

		quests.add(data);
	}
}
