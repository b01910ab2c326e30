/*
 * Mutable holder describing one parent swap: the entity that moved, its former parent and its new
 * one; init fills all three and returns this so one instance can be reused.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Entity;

public class ParentChangeData {
    public Entity entity;
    public Entity prevParent;
    public Entity newParent;

    public ParentChangeData init(Entity entity, Entity prevParent, Entity newParent) {
        this.entity = entity;
        this.prevParent = prevParent;
        this.newParent = newParent;
        return this;
    }
}
