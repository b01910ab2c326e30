package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

/**
 * Marker component of the player's main base. The base's HP lives in its BuildingComponent;
 * BaseController finds the base through this marker.
 */
public class BaseComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<BaseComponent> mapper = ComponentMapper.getFor(BaseComponent.class);

    public static BaseComponent get(Entity entity) {
        return mapper.get(entity);
    }

    public BaseComponent() {}

    public BaseComponent init() {
        return this;
    }

    @Override
    public void reset() {

    }
}
