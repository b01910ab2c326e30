/*
 * Holds only three upgrade references for an entity: duration, damage and range. It keeps no base
 * values, cooldown or ammo. The references are set together through initUpgrades and cleared
 * together by reset, so a reused instance has none until initUpgrades runs again.
 */
package lv.yarr.defence.screens.game.entities.components.cannon;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class LaserCannonComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<LaserCannonComponent> mapper = ComponentMapper.getFor(LaserCannonComponent.class);

    public static LaserCannonComponent get(Entity entity) {
        //noinspection unchecked
        return mapper.get(entity);
    }

    private Upgrade damageUpgrade;
    private Upgrade rangeUpgrade;
    private Upgrade durationUpgrade;

    /**
     * Parameters come in the order duration, damage, range, not field order. All three share the
     * Upgrade type, so swapped arguments compile and store an upgrade in the wrong slot.
     */
    public LaserCannonComponent initUpgrades(Upgrade durationUpgrade, Upgrade damageUpgrade, Upgrade rangeUpgrade) {
        this.damageUpgrade = damageUpgrade;
        this.rangeUpgrade = rangeUpgrade;
        this.durationUpgrade = durationUpgrade;
        return this;
    }

    public Upgrade getDamageUpgrade() {
        return damageUpgrade;
    }

    public Upgrade getRangeUpgrade() {
        return rangeUpgrade;
    }

	public Upgrade getDurationUpgrade() {
		return durationUpgrade;
	}

    @Override
    public void reset() {
        damageUpgrade = null;
        rangeUpgrade = null;
        durationUpgrade = null;
    }
}
