package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

/**
 * Free-form debug description of an entity, such as the asset it was created from. It has no
 * effect on the game; EntityUtils.toString prints it.
 */
public class InfoComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<InfoComponent> mapper = ComponentMapper.getFor(InfoComponent.class);

    public static InfoComponent get(Entity entity) {
        return mapper.get(entity);
    }

    private String info;

    public InfoComponent() {}

    public InfoComponent init(String info) {
        this.info = info;
        return this;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public void reset() {
        info = null;
    }

    @Override
    public String toString() {
        return info;
    }
}
