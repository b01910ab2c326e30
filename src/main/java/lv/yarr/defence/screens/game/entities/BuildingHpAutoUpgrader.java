/*
 * Keeps a building's max HP in step with the summed levels of the upgrades it depends on. After
 * init and addUpgradeDependency, both initializeHp and every upgrade signal recompute max HP
 * through the evaluator. The current HP is then set to the building's getHpRate() times the new
 * maximum. reset unsubscribes from every signal and clears the list so a pooled instance starts
 * empty.
 */
package lv.yarr.defence.screens.game.entities;

import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class BuildingHpAutoUpgrader implements Listener<Upgrade>, Pool.Poolable {

	public interface MaxHpEvaluator {
		float evaluate(BuildingComponent cBuilding, int upgradeLevel);
	}

	private BuildingComponent cBuilding;
	private int levelsBetweenUpgrade;
	private MaxHpEvaluator maxHpEvaluator;
	private final Array<Upgrade> upgrades = new Array<Upgrade>();

	public BuildingHpAutoUpgrader init(BuildingComponent cBuilding, int levelsBetweenUpgrade, MaxHpEvaluator maxHpEvaluator) {
		this.cBuilding = cBuilding;
		this.maxHpEvaluator = maxHpEvaluator;
		this.levelsBetweenUpgrade = levelsBetweenUpgrade;
		return this;
	}

	public BuildingHpAutoUpgrader addUpgradeDependency(Upgrade upgrade) {
		upgrades.add(upgrade);
		upgrade.signal.add(this);
		return this;
	}

	public void initializeHp() {
		reevaluate();
	}

	@Override
	public void receive(Signal<Upgrade> signal, Upgrade object) {
		reevaluate();
	}

	@Override
	public void reset() {
		for (Upgrade up : upgrades) {
			up.signal.remove(this);
		}
		upgrades.clear();
		cBuilding = null;
	}

	private void reevaluate() {
		int totalLevel = 0;
		for (Upgrade up : upgrades) totalLevel += up.getCurrentLevel();
		// Integer division, so levels 3 and 4 with levelsBetweenUpgrade 3 give upgrade level 2; a
		// zero step throws ArithmeticException.
		int upgradeLevel = totalLevel / levelsBetweenUpgrade;
		float maxHp = maxHpEvaluator.evaluate(cBuilding, upgradeLevel);
		cBuilding.setHp(cBuilding.getHpRate() * maxHp, maxHp);
	}
}
