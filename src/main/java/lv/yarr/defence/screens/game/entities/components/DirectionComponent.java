/*
 * Pooled Ashley component storing one of four facing directions. Both init and reset return it to
 * UP.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

public class DirectionComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<DirectionComponent> mapper = ComponentMapper.getFor(DirectionComponent.class);

    private Direction direction;

    public static DirectionComponent get(Entity e) {
        return mapper.get(e);
    }

    public DirectionComponent init() {
        this.direction = Direction.UP;
        return this;
    }

    public void set(Direction direction) {
        this.direction = direction;
    }

    public Direction get() {
        return this.direction;
    }

    @Override
    public void reset() {
        // Restoring UP means a reused instance starts with the same facing as a fresh init.
        this.direction = Direction.UP;
    }

    @SuppressWarnings("unused")
    public enum Direction {
        UP, RIGHT, DOWN, LEFT
    }

}
