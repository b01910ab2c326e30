/*
 * Attaches an armor upgrade reference to an entity. init stores it and returns this. reset nulls
 * it, so a pooled instance does not keep the previous upgrade. get returns null for entities
 * without this component.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class WallComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<WallComponent> mapper = ComponentMapper.getFor(WallComponent.class);

    public static WallComponent get(Entity entity) {
        //noinspection unchecked
        return mapper.get(entity);
    }

    private Upgrade armorUpgrade;

    public WallComponent() {}

    public WallComponent init(Upgrade armorUpgrade) {
        this.armorUpgrade = armorUpgrade;
        return this;
    }

    public Upgrade getArmorUpgrade() {
        return armorUpgrade;
    }

    @Override
    public void reset() {
        armorUpgrade = null;
    }
}
