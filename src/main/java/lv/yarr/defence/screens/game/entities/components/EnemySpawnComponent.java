/*
 * Pooled Ashley component that attaches one EnemySpawnData to an entity; reset drops the
 * reference.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.data.EnemySpawnData;

public class EnemySpawnComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<EnemySpawnComponent> mapper = ComponentMapper.getFor(EnemySpawnComponent.class);

    private EnemySpawnData data;

    public static EnemySpawnComponent get(Entity e) {
        return mapper.get(e);
    }

    public EnemySpawnComponent init(EnemySpawnData data) {
        // Keeps the given object itself, so changes made through getData affect that same data.
        this.data = data;

        return this;
    }

    public EnemySpawnData getData() {
        return data;
    }

    @Override
    public void reset() {
        this.data = null;
    }
}
