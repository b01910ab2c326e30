/*
 * Carries no data: its presence marks an entity, which systems find through the mapper. init and
 * reset are empty, and init returns this so creation code can chain it.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

public class ObstacleComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<ObstacleComponent> mapper = ComponentMapper.getFor(ObstacleComponent.class);

    public static ObstacleComponent get(Entity entity) {
        //noinspection unchecked
        return mapper.get(entity);
    }

    public ObstacleComponent() {}

    public ObstacleComponent init() {
        // add any settings if needed
        return this;
    }

    @Override
    public void reset() {

    }
}
