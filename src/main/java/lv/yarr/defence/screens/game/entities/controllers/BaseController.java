package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.data.BaseData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.entities.actors.BaseHpBar;
import lv.yarr.defence.screens.game.entities.components.BaseComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.events.BaseDestroyedEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyAttackedBuildingEvent;
import lv.yarr.defence.screens.game.entities.producers.BuildingProgressBarProducer;
import lv.yarr.defence.screens.game.events.RestoreBaseHpEvent;
import lv.yarr.defence.screens.game.events.ShowRestoreBasePopupEvent;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;

/**
 * Owns the player's main base and its HP. Enemies reaching the base take their damage off it
 * (EnemyAttackedBuildingEvent); at zero HP BaseDestroyedEvent is sent once, until HP is restored
 * by RestoreBaseHpEvent. HP also regenerates over time at the base info's hpRestoreRate, the same
 * rate GameLogic applies for the time away. The current HP rate is mirrored into BaseData so it is
 * saved with the map. Tapping a damaged base opens the restore popup.
 */
public class BaseController extends EntitySystem implements EventHandler {
    private static final Family family = Family.all(BaseComponent.class, BuildingComponent.class).get();

    /** Vertical offset of the HP bar from the base position, the same as for other buildings. */
    private static final float HP_BAR_Y = -2f;

    private final GameContext ctx;
    private final BaseListener baseListener = new BaseListener();
    private final HpListener hpListener = new HpListener();

    private Entity base;
    private BuildingComponent cBuilding;
    private BaseHpBar hpBar;
    /** Set when HP reaches zero and cleared once it is above zero again. */
    private boolean destroyed;

    public BaseController(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        engine.addEntityListener(family, baseListener);

        ctx.getEvents().addHandler(this,
                EnemyAttackedBuildingEvent.class,
                RestoreBaseHpEvent.class);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        engine.removeEntityListener(baseListener);
        ctx.getEvents().removeHandler(this);
        detachBase();
    }

    /**
     * The base entity, or null before it is added to the engine.
     */
    public Entity getBase() {
        return base;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof EnemyAttackedBuildingEvent) {
            EnemyAttackedBuildingEvent event = (EnemyAttackedBuildingEvent) eventInfo;
            // Other buildings are damaged by BuildingController.
            if (base != null && event.getBuilding() == base) {
                damage(event.getDamage());
            }
        } else if (eventInfo instanceof RestoreBaseHpEvent) {
            restore(((RestoreBaseHpEvent) eventInfo).getHpPercent());
        }
    }

    @Override
    public void update(float deltaTime) {
        // Regenerates hpRestoreRate of the max HP per second, while the base is alive. A destroyed
        // base waits for RestoreBaseHpEvent.
        if (cBuilding == null || destroyed || cBuilding.isFullHp()) return;

        float maxHp = cBuilding.getMaxHp();
        float hp = cBuilding.getHp() + ctx.getBuildingsInfo().base.hpRestoreRate * maxHp * deltaTime;
        cBuilding.setHp(Math.min(maxHp, hp));
    }

    /**
     * Takes damage off the base HP, never below zero, and marks the mission as one where the base
     * was damaged (no difficulty rise on victory).
     */
    public void damage(float damage) {
        if (cBuilding == null || damage <= 0) return;

        ctx.getSessionData().setBaseWasDamagedDuringMission(true);
        cBuilding.setHp(Math.max(0f, cBuilding.getHp() - damage));
    }

    /**
     * Raises HP to hpPercent (0..1) of the max HP. A restore never lowers HP. The state is saved
     * right away.
     */
    public void restore(float hpPercent) {
        if (cBuilding == null) return;

        float maxHp = cBuilding.getMaxHp();
        float hp = MathUtils.clamp(hpPercent, 0f, 1f) * maxHp;
        if (hp > cBuilding.getHp()) {
            cBuilding.setHp(hp);
        }
        ctx.getLogic().saveWholeState(false);
    }

    private void attachBase(Entity entity) {
        if (base != null) detachBase();

        base = entity;
        cBuilding = BuildingComponent.get(entity);
        destroyed = cBuilding.getHp() <= 0;
        cBuilding.hpSignal.add(hpListener);

        Entity barEntity = BuildingProgressBarProducer.createForBase(ctx, entity, 0f, HP_BAR_Y);
        hpBar = (BaseHpBar) ActorComponent.get(barEntity).getActor();
        // One segment per whole HP point.
        hpBar.setSegmentsAmount(Math.max(2, (int) cBuilding.getMaxHp()));
        ctx.getEngine().addEntity(barEntity);
        refreshHpBar();

        ActorComponent.get(entity).getActor().addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                onBaseTap();
            }
        });
    }

    private void detachBase() {
        if (cBuilding != null) {
            cBuilding.hpSignal.remove(hpListener);
        }
        // The HP bar is bound to the base and is deleted with it.
        base = null;
        cBuilding = null;
        hpBar = null;
        destroyed = false;
    }

    private void onBaseTap() {
        if (cBuilding == null || cBuilding.isFullHp()) return;
        // A drag over the base pans the camera and must not open the popup.
        if (ctx.getSystem(WorldCameraSystem.class).isCameraHandlingPan()) return;

        ShowRestoreBasePopupEvent.dispatch(ctx.getEvents(),
                cBuilding.getHpRate(),
                ctx.getLogic().getSecondsToBaseFullHp(cBuilding));
    }

    private void onHpChanged() {
        BuildingComponent cBuilding = this.cBuilding;
        if (cBuilding.getBuildingData() instanceof BaseData) {
            ((BaseData) cBuilding.getBuildingData()).setHpRate(MathUtils.clamp(cBuilding.getHpRate(), 0f, 1f));
        }
        refreshHpBar();

        if (cBuilding.getHp() <= 0) {
            if (!destroyed) {
                destroyed = true;
                BaseDestroyedEvent.dispatch(ctx.getEvents());
            }
        } else {
            destroyed = false;
        }
    }

    private void refreshHpBar() {
        if (hpBar == null) return;
        // Whole HP points, as for the other buildings: 4.9 HP shows 4 segments.
        int segments = Math.max(2, (int) cBuilding.getMaxHp());
        hpBar.setProgress(MathUtils.clamp((int) cBuilding.getHp(), 0, segments));
    }

    private class HpListener implements Listener<BuildingComponent> {
        @Override
        public void receive(Signal<BuildingComponent> signal, BuildingComponent object) {
            onHpChanged();
        }
    }

    private class BaseListener implements EntityListener {
        @Override
        public void entityAdded(Entity entity) {
            attachBase(entity);
        }

        @Override
        public void entityRemoved(Entity entity) {
            if (entity == base) {
                detachBase();
            }
        }
    }
}
