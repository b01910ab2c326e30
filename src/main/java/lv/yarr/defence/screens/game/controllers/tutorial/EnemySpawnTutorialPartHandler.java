package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Interpolation;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.events.EnemySpawnsKilledAmountChangedEvent;
import lv.yarr.defence.data.events.ExplorationLevelChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.controllers.EnemySpawnController;
import lv.yarr.defence.screens.game.systems.WorldCameraSystem;

/**
 * Introduces the first enemy portal. Once the map level reaches startLevel and a portal is active
 * (it appears with the land unlocked in the part before), the part waits for the IDLE phase,
 * scrolls the camera to the portal, points an arrow at it and at the 'Fight' button, and with
 * showReward also opens the portal's reward popup. The part ends when the mission starts, or at
 * once when a portal has already been destroyed on this map.
 */
public class EnemySpawnTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    private static final float SCROLL_DURATION = 0.5f;

    private final Timer timer = new Timer();
    private final BottomHudViewController bottomHudViewController;
    private final int startLevel;
    private final boolean showReward;

    private boolean isStarted;

    public EnemySpawnTutorialPartHandler(GameContext ctx, HudController hud, Listener listener, int startLevel, boolean showReward) {
        super(ctx, hud.getTopHud(), TutorialPart.ENEMY_SPAWN, listener);
        this.bottomHudViewController = hud.getBottomHud();
        this.startLevel = startLevel;
        this.showReward = showReward;
    }

    @Override
    public void init() {
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class);
        // The spawn controller handles land exploration with a higher priority, so the new portal
        // is already active when this handler sees the event.
        App.inst().getEvents().addHandler(this,
                ExplorationLevelChangedEvent.class,
                EnemySpawnsKilledAmountChangedEvent.class);
        tryStart();
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        timer.update(delta);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof GamePhaseChangedEvent) {
            if (isStarted) {
                if (ctx.getSessionData().getGamePhase() == GamePhase.MISSION) {
                    // The player went to fight the portal.
                    completed();
                }
            } else {
                tryStart();
            }
        } else if (info instanceof ExplorationLevelChangedEvent) {
            tryStart();
        } else if (info instanceof EnemySpawnsKilledAmountChangedEvent) {
            completed();
        }
    }

    @Override
    public void completed() {
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);
        timer.reset();

        // Only what start() changed is restored.
        if (isStarted) {
            isStarted = false;
            helper.stopIntroducingEntity();
            helper.stopIntroducingFightBtn();
            ctx.getSystem(WorldCameraSystem.class).setBlockY(false);
            bottomHudViewController.setBuildingsForceDisabled(null, false);
        }
        super.completed();
    }

    private void tryStart() {
        if (ctx.getData().getSelectedMapData().getEnemySpawnsKilled() > 0) {
            // A portal has been destroyed already, so there is nothing to introduce.
            completed();
            return;
        }

        if (isStarted) return;
        if (ctx.getSessionData().getGamePhase() != GamePhase.IDLE) return;
        if (ctx.getData().getSelectedMapData().getLevel() < startLevel) return;

        // Without an active portal the part waits for the next exploration or phase change.
        EnemySpawnController spawnController = ctx.getSystem(EnemySpawnController.class);
        if (spawnController.isSpawnActive() && !spawnController.isActiveSpawnInDeathState()) {
            start(spawnController.getActiveSpawn());
        }
    }

    private void start(Entity spawn) {
        setStarted();
        isStarted = true;

        bottomHudViewController.setBuildingsForceDisabled(null, true);

        final WorldCameraSystem worldCameraSystem = ctx.getSystem(WorldCameraSystem.class);
        worldCameraSystem.scrollTo(PositionComponent.get(spawn).getY(), SCROLL_DURATION, Interpolation.sine, true);
        // The arrow is placed in HUD coordinates from the camera position, so it waits for the
        // scroll to end and the camera is then held in place.
        timer.start(SCROLL_DURATION + 0.1f, new Timer.Listener() {
            @Override
            public void onTimeUp() {
                worldCameraSystem.setBlockY(true);
                introduceSpawn();
            }
        });
    }

    private void introduceSpawn() {
        EnemySpawnController spawnController = ctx.getSystem(EnemySpawnController.class);
        if (!spawnController.isSpawnActive()) return;

        Entity spawn = spawnController.getActiveSpawn();
        helper.introduceEntityWithArrow(spawn, 0, helper.getTileSize() * 2);
        helper.introduceFightBtn();

        if (showReward) {
            spawnController.showRewardPopup(spawn);
        }
    }
}
