/*
 * Keeps one scene2d Actor in step with the components of one entity. initialize caches the
 * entity's components, runs spatial binding once when the entity has a SpatialBindComponent,
 * subscribes the watcher listeners to component signals, and then pushes every property to the
 * actor once. Each watcher ignores the signal's payload, rereads the current component values and
 * writes one actor property. reset detaches the same listeners and drops every reference, so the
 * pooled node can be reused for another entity.
 */
package lv.yarr.defence.screens.game.systems.worldgroup;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.InjectComponent;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.GlobalSpatialComponent;
import lv.yarr.defence.screens.game.components.InfoComponent;
import lv.yarr.defence.screens.game.components.PivotOriginComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.ScaleComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.components.VisibilityComponent;
import lv.yarr.defence.screens.game.systems.SpatialBindingSystem;

public class ActorNode implements Pool.Poolable {

    @InjectComponent ActorComponent cActor;
    @InjectComponent RenderLayerComponent cRenderLayer;
    @InjectComponent PositionComponent cPosition;
    @InjectComponent SizeComponent cSize;
    @InjectComponent RotationComponent cRotation;
    @InjectComponent ScaleComponent cScale;
    @InjectComponent GlobalSpatialComponent cSpatial;
    @InjectComponent PivotOriginComponent cPivotOrigin;
    @InjectComponent PositionOriginComponent cPositionOrigin;
    @InjectComponent ColorComponent cColor;
    @InjectComponent VisibilityComponent cVisibility;
    @InjectComponent InfoComponent cInfo;

    /**
     * Stays null until initialize runs and after reset; reset uses it to tell whether listeners
     * were ever attached.
     */
    Entity entity;
    SpatialBindingSystem spatialBindingSystem;

    public void initialize(Engine engine, Entity entity) {
        this.entity = entity;
        spatialBindingSystem = engine.getSystem(SpatialBindingSystem.class);

        // Ashley's ComponentMapper.get yields null for a missing component; InfoComponent is not
        // part of WorldGroupSystem.actorFamily, so cInfo may be null.
        cActor = ActorComponent.mapper.get(entity);
        cRenderLayer = RenderLayerComponent.mapper.get(entity);
        cPosition = PositionComponent.mapper.get(entity);
        cSize = SizeComponent.get(entity);
        cRotation = RotationComponent.mapper.get(entity);
        cScale = ScaleComponent.mapper.get(entity);
        cSpatial = GlobalSpatialComponent.mapper.get(entity);
        cPivotOrigin = PivotOriginComponent.mapper.get(entity);
        cPositionOrigin = PositionOriginComponent.mapper.get(entity);
        cColor = ColorComponent.mapper.get(entity);
        cVisibility = VisibilityComponent.mapper.get(entity);
        cInfo = InfoComponent.mapper.get(entity);

        // Bind spatial to it's parent props
        if (SpatialBindComponent.mapper.has(entity)) {
            // Runs before the initial updates below, so those updates read whatever values the
            // binding writes into the components.
            spatialBindingSystem.processNode(entity);
        }

        // The size signal drives size, position and pivot origin, because the position and pivot
        // both scale with size.
        cSize.signal.add(sizeWatcher);
        cSize.signal.add(positionWatcher);
        cSize.signal.add(pivotOriginWatcher);
        // Position depends on the global spatial position and on the position origin as well as
        // size, so all three signals share one watcher.
        cSpatial.positionChanged.add(positionWatcher);
        cPositionOrigin.signal.add(positionWatcher);
        cSpatial.rotationChanged.add(rotationWatcher);
        cSpatial.scaleChanged.add(scaleWatcher);
        cPivotOrigin.signal.add(pivotOriginWatcher);
        cColor.signal.add(colorWatcher);
        cVisibility.signal.add(visibilityWatcher);

        // Initial actor props update
        sizeWatcher.update();
        positionWatcher.update();
        rotationWatcher.update();
        scaleWatcher.update();
        pivotOriginWatcher.update();
        visibilityWatcher.update();
        colorWatcher.update();
    }

    /**
     * Unregisters the watchers and drops references, so a pooled node keeps no entity alive.
     * initialize must run again before any watcher fires.
     */
    @Override
    public void reset() {
        // A node that was reset without ever being initialized has null components, so removal is
        // skipped.
        if (entity != null) {
            // This removal list has to match the add list in initialize; a listener left attached
            // would call into the fields nulled below.
            cSize.signal.remove(sizeWatcher);
            cSize.signal.remove(positionWatcher);
            cSize.signal.remove(pivotOriginWatcher);
            cSpatial.positionChanged.remove(positionWatcher);
            cPositionOrigin.signal.remove(positionWatcher);
            cSpatial.rotationChanged.remove(rotationWatcher);
            cSpatial.scaleChanged.remove(scaleWatcher);
            cPivotOrigin.signal.remove(pivotOriginWatcher);
            cColor.signal.remove(colorWatcher);
            cVisibility.signal.remove(visibilityWatcher);
        }
        entity = null;
        spatialBindingSystem = null;

        cActor = null;
        cRenderLayer = null;
        cPosition = null;
        cSize = null;
        cRotation = null;
        cScale = null;
        cSpatial = null;
        cPivotOrigin = null;
        cPositionOrigin = null;
        cColor = null;
        cVisibility = null;
        cInfo = null;
    }

    /**
     * Offsets the global position by the origin fraction times size, e.g. x 10, origin 0.5 and
     * width 4 place the actor at x 8.
     */
    private final SignalWatcher positionWatcher = new SignalWatcher() {
        @Override
        void update() {
            cActor.getActor().setPosition(
                    cSpatial.getX() - cPositionOrigin.getOriginX()*cSize.getWidth(),
                    cSpatial.getY() - cPositionOrigin.getOriginY()*cSize.getHeight());
        }
    };

    private final SignalWatcher sizeWatcher = new SignalWatcher() {
        @Override void update() {
            Actor actor = cActor.getActor();
            actor.setSize(cSize.getWidth(), cSize.getHeight());
            // Widgets implementing Layout are invalidated so they lay out again at the new size.
            if (actor instanceof Layout) {
                ((Layout)actor).invalidate();
            }
        }
    };
    private final SignalWatcher rotationWatcher = new SignalWatcher() {
        @Override void update() {
            cActor.getActor().setRotation(cSpatial.getRotation());
        }
    };
    private final SignalWatcher scaleWatcher = new SignalWatcher() {
        @Override void update() {
            cActor.getActor().setScale(cSpatial.getScaleX(), cSpatial.getScaleY());
        }
    };
    /**
     * The pivot is a fraction of the size, e.g. width 4 and origin 0.5 put the actor's origin at
     * 2.
     */
    private final SignalWatcher pivotOriginWatcher = new SignalWatcher() {
        @Override void update() {
            cActor.getActor().setOrigin(
                    cSize.getWidth() * cPivotOrigin.getOriginX(),
                    cSize.getHeight() * cPivotOrigin.getOriginY());
        }
    };
    private final SignalWatcher visibilityWatcher = new SignalWatcher() {
        @Override void update() {
            cActor.getActor().setVisible(cVisibility.isVisible());
        }
    };
    private final SignalWatcher colorWatcher = new SignalWatcher() {
        @Override void update() {
            cActor.getActor().setColor(cColor.getColor());
        }
    };

    /**
     * The signal and the object it carries are ignored, which lets one watcher sit on several
     * signals that all mean recompute.
     */
    private static abstract class SignalWatcher implements Listener {
        @Override public void receive(Signal signal, Object object) { update(); }
        abstract void update();
    }
}
