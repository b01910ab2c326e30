/*
 * Pooled Ashley component for a placed building, holding its hit points, an obstacle flag and a
 * reference to its BuildingData. Each change in hp goes through setHp, which notifies hpSignal
 * listeners only when the value really differs. Upgrade and deactivation timers live in
 * BuildingData as a start time in milliseconds plus a duration in seconds. The query methods
 * derive remaining time, progress and state from those two values. setUpgraded and setActivated
 * zero both values to end a timer. reset clears the per-entity state so the pool can hand the
 * instance to another building.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.common.ModifiableFloat;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;

public class BuildingComponent implements Component, Pool.Poolable {

    /**
     * Shared mapper used by get for fast component lookup on an entity.
     */
    public static final ComponentMapper<BuildingComponent> mapper = ComponentMapper.getFor(BuildingComponent.class);

    /**
     * Set only by init and left alone by reset, so it holds its value until the next init.
     */
    private float baseMaxHp;

    private float hp;
    private float maxHp;

    private boolean isObstacle;

    private BuildingData buildingData;

    /**
     * Dispatched with this component whenever hp really changes. reset removes every listener so a
     * reused instance does not notify the previous owner's listeners.
     */
    public final Signal<BuildingComponent> hpSignal = new Signal<>();

    /**
     * Both rate modifiers are built with 1 and live as long as the component; reset calls their
     * own reset instead of replacing them.
     */
    private final ModifiableFloat damageRate = new ModifiableFloat(1);
    private final ModifiableFloat performanceRate = new ModifiableFloat(1);

    public static BuildingComponent get(Entity e) {
        return mapper.get(e);
    }

    /**
     * hp starts equal to maxHp, so a new building is at full health. Returns this so calls such as
     * obstacle() can be chained.
     */
    public BuildingComponent init(BuildingData buildingData, float baseMaxHp, float maxHp) {
        this.buildingData = buildingData;
        this.maxHp = maxHp;
        this.baseMaxHp = baseMaxHp;
        this.hp = maxHp;

        return this;
    }

    public BuildingComponent obstacle() {
        isObstacle = true;
        return this;
    }

    public float getDamageRateValue() {
        return damageRate.getValue();
    }

    public float getPerformanceRateValue() {
        return performanceRate.getValue();
    }

    public ModifiableFloat getDamageRate() {
        return damageRate;
    }

    public ModifiableFloat getPerformanceRate() {
        return performanceRate;
    }

    /**
     * No clamping is done: hp 50 with delta -70 becomes -20 and still dispatches hpSignal.
     */
    public void changeHp(float delta) {
        setHp(hp + delta);
    }

    public void setHp(float hp) {
        // Skipping equal values keeps listeners from firing on no-op updates.
        if (this.hp == hp)
            return;

        this.hp = hp;
        hpSignal.dispatch(this);
    }

    public void setHp(float hp, float maxHp) {
        // maxHp is assigned before setHp so listeners read the new maximum; if only maxHp changes,
        // no signal is sent.
        this.maxHp = maxHp;
        setHp(hp);
    }

    public void setMaxHp(float maxHp) {
        // Neither adjusts hp nor dispatches hpSignal.
        this.maxHp = maxHp;
    }

    public float getHp() {
        return hp;
    }

    public boolean isFullHp() {
        // Exact float comparison, so hp must equal maxHp bit for bit.
        return hp == maxHp;
    }

    public float getHpRate() {
        // With maxHp 0, as after reset, float division gives NaN or infinity.
        return hp / maxHp;
    }

    public float getMaxHp() {
        return maxHp;
    }

    public float getBaseMaxHp() {
        return baseMaxHp;
    }

    public int getTileX() {
        return buildingData.getX();
    }

    public int getTileY() {
        return buildingData.getY();
    }

    public BuildingType getBuildingType() {
        return buildingData.getBuildingType();
    }

    public BuildingData getBuildingData() {
        return buildingData;
    }

    public boolean isObstacle() {
        return isObstacle;
    }

    public void setDeactivationTime(float deactivationTime) {
        // The start is stamped with the wall-clock millisecond time of the call; the duration is
        // in seconds.
        buildingData.setDeactivationStart(TimeUtils.millis());
        buildingData.setDeactivationTime(deactivationTime);
    }

    /**
     * In seconds
     */
    public float getDeactivationTimeLeftSec() {
        long now = TimeUtils.millis();
        // Example: start 10000 ms, duration 2.5 s gives activation at 12500 ms; at now 11000 this
        // returns 1.5, and after 12500 it returns 0.
        float left = (getActivationTime() - now) / 1000f;
        return Math.max(0, left);
    }

    public long getActivationTime() {
        // Seconds are turned into milliseconds, and the cast truncates any fraction of a
        // millisecond.
        return buildingData.getDeactivationStart() + (long) (buildingData.getDeactivationTime() * 1000);
    }

    public boolean isDeactivated() {
        // Stays true after the time runs out, until setActivated zeroes the duration;
        // shouldActivate is what reports that the time has elapsed.
        return buildingData.getDeactivationTime() != 0;
    }

    public boolean isBuildingInProcess() {
        // An upgrade timer running with no current upgrade counts as the building still being
        // built.
        return isUpgrading() && buildingData.getCurrentUpgrade() == null;
    }

    public boolean isDeactivatedOrBuildingInProcess() {
        return isDeactivated() || isBuildingInProcess();
    }

    public boolean shouldActivate() {
        return getDeactivationTimeLeftSec() <= 0;
    }

    public void forceFinishUpgrade() {
        // A tiny nonzero duration keeps isUpgrading true while the completion time becomes start +
        // 10 ms, normally already past, so the usual shouldCompleteUpgrade and setUpgraded path
        // finishes the upgrade.
        buildingData.setUpgradeTime(0.01f);
    }

    public void forceFinishDeactivation() {
        // Without this guard, a building with no deactivation would get 0.01 s and turn
        // deactivated.
        if (!isDeactivated())
            return;

        buildingData.setDeactivationTime(0.01f);
    }

    public void setUpgradeTime(float upgradeTime) {
        buildingData.setUpgradeStart(TimeUtils.millis());
        buildingData.setUpgradeTime(upgradeTime);
    }

    public boolean isUpgrading() {
        return buildingData.getUpgradeTime() > 0;
    }

    public long getUpgradeCompleteTime() {
        return buildingData.getUpgradeStart() + (long) (buildingData.getUpgradeTime() * 1000);
    }

    /**
     * In seconds
     */
    public float getUpgradeTimeLeftSec() {
        long now = TimeUtils.millis();
        float left = (getUpgradeCompleteTime() - now) / 1000f;
        return Math.max(0, left);
    }

    public boolean shouldCompleteUpgrade() {
        return getUpgradeTimeLeftSec() <= 0;
    }

    public float getUpgradeProgress() {
        // This is the fraction of time remaining, not the fraction done: 3 s left of 10 s gives
        // 0.3, falling to 0 at completion.
        return MathUtils.clamp(getUpgradeTimeLeftSec() / buildingData.getUpgradeTime(), 0, 1);
    }

    public float getDeactivationProgress() {
        return MathUtils.clamp(getDeactivationTimeLeftSec() / buildingData.getDeactivationTime(), 0, 1);
    }

    public void setActivated() {
        // Zeroing both values is what makes isDeactivated false.
        buildingData.setDeactivationTime(0);
        buildingData.setDeactivationStart(0);
    }

    public void setUpgraded() {
        // Zeroing the duration is what makes isUpgrading false.
        buildingData.setUpgradeTime(0);
        buildingData.setUpgradeStart(0);
    }

    @Override
    public void reset() {
        this.maxHp = 0;
        this.hp = 0;
        this.buildingData = null;
        this.isObstacle = false;
        this.hpSignal.removeAllListeners();
        this.damageRate.reset();
        this.performanceRate.reset();
    }
}
