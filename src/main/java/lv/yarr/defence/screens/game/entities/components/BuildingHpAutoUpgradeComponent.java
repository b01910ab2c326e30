/*
 * Pooled Ashley component that configures automatic max-hp growth for a building. It stores a
 * level step, a MaxHpEvaluator and a list of Upgrade dependencies. The caller sets these by
 * chaining init and addUpgradeDependency, and reads them back through the getters.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.entities.BuildingHpAutoUpgrader;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class BuildingHpAutoUpgradeComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<BuildingHpAutoUpgradeComponent> mapper = ComponentMapper.getFor(BuildingHpAutoUpgradeComponent.class);

    private int levelsBetweenUpgrade;
    private BuildingHpAutoUpgrader.MaxHpEvaluator maxHpEvaluator;

    /**
     * Grows only through addUpgradeDependency, with duplicates kept, and is emptied by reset.
     */
    private final Array<Upgrade> upgrades = new Array<>();

    public static BuildingHpAutoUpgradeComponent get(Entity e) {
        return mapper.get(e);
    }

    /**
     * Does not clear upgrades, so dependencies from an earlier use are gone only if reset ran
     * first.
     */
    public BuildingHpAutoUpgradeComponent init(int levelsBetweenUpgrade, BuildingHpAutoUpgrader.MaxHpEvaluator maxHpEvaluator) {
        this.levelsBetweenUpgrade = levelsBetweenUpgrade;
        this.maxHpEvaluator = maxHpEvaluator;

        return this;
    }

    public BuildingHpAutoUpgradeComponent addUpgradeDependency(Upgrade upgrade) {
        upgrades.add(upgrade);
        return this;
    }

    public Array<Upgrade> getUpgrades() {
        return upgrades;
    }

    public int getLevelsBetweenUpgrade() {
        return levelsBetweenUpgrade;
    }

    public BuildingHpAutoUpgrader.MaxHpEvaluator getMaxHpEvaluator() {
        return maxHpEvaluator;
    }

    @Override
    public void reset() {
        upgrades.clear();
        // levelsBetweenUpgrade is not cleared here; the next init overwrites it.
        maxHpEvaluator = null;
    }
}
