/*
 * Marker component with no fields: its presence on an entity is the only thing it records, read
 * through the mapper. init and reset are empty, and init returns this so it chains like the other
 * components.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

public class SkillsTutorialEnemyComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<SkillsTutorialEnemyComponent> mapper = ComponentMapper.getFor(SkillsTutorialEnemyComponent.class);

    public static SkillsTutorialEnemyComponent get(Entity entity) {
        //noinspection unchecked
        return mapper.get(entity);
    }
	public SkillsTutorialEnemyComponent() {}

    public SkillsTutorialEnemyComponent init() {
        // add any settings if needed
        return this;
    }

    @Override
    public void reset() {

    }
}
