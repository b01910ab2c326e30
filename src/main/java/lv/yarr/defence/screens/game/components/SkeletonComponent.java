/*
 * Pooled component attaching a Spine Skeleton to an entity: init stores it, getSkeleton returns
 * it, and reset drops the reference. It has no signal, so swapping skeletons notifies no one.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Skeleton;

public class SkeletonComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<SkeletonComponent> mapper = ComponentMapper.getFor(SkeletonComponent.class);

    public static SkeletonComponent get(Entity entity) {
        return mapper.get(entity);
    }

    private Skeleton skeleton;

    public SkeletonComponent init(Skeleton skeleton) {
        this.skeleton = skeleton;
        return this;
    }

    @Override
    public void reset() {
        // Only the reference is cleared; the skeleton object itself is left untouched for anyone
        // else who holds it.
        skeleton = null;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }
}
