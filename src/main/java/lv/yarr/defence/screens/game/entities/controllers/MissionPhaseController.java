/*
 * Runs a mission from its start to victory or defeat. On a phase change or session start while the
 * phase is MISSION, it builds a wave through WaveGenerator, counts the total enemies and enters
 * state MISSION. update advances the generator only in that state, scaled by the mission
 * multiplier. Destroying the last enemy with an empty spawn queue, or a change in killed enemy
 * spawns, leads to VICTORY, and base destruction leads to DEFEAT. Each of these starts
 * levelResultTimer, whose listener holds the pause and shows a popup. The popup listeners pay
 * rewards, adjust difficulty on dynamic-difficulty levels, and either return to IDLE or resume the
 * mission after an extra life.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.Settings;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.events.EnemySpawnsKilledAmountChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.events.BaseDestroyedEvent;
import lv.yarr.defence.screens.game.entities.events.LastEnemyDestroyedEvent;
import lv.yarr.defence.screens.game.entities.events.MissionStartedEvent;
import lv.yarr.defence.screens.game.entities.events.SpawnEnemiesEvent;
import lv.yarr.defence.screens.game.entities.events.WaveEnemiesAmountChanged;
import lv.yarr.defence.screens.game.events.CameraShakeEvent;
import lv.yarr.defence.screens.game.events.MissionFailedEvent;
import lv.yarr.defence.screens.game.events.RemoveRemainingEnemiesEvent;
import lv.yarr.defence.screens.game.events.RestoreBaseHpEvent;
import lv.yarr.defence.screens.game.events.ShowDefeatPopupEvent;
import lv.yarr.defence.screens.game.events.ShowVictoryPopupEvent;
import lv.yarr.defence.screens.game.events.StartGameSessionEvent;
import lv.yarr.defence.screens.game.systems.PauseSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;

public class MissionPhaseController extends EntitySystem implements EventHandler {
    private static final String TAG = MissionPhaseController.class.getSimpleName();

    private final GameContext ctx;
    private final GameData gameData;
    /**
     * Null until the first mission is generated. Only MISSION lets the wave generator run and lets
     * the result events act.
     */
    private State state;
    private WaveGenerator waveGenerator;
    private EnemyController enemyController;
    /**
     * One timer is shared by the victory and defeat paths. It is updated every frame, so a result
     * delay keeps counting after the state has left MISSION.
     */
    private final Timer levelResultTimer = new Timer();
    private final DefeatPendingListener defeatPendingListener = new DefeatPendingListener();
    private final VictoryPendingListener victoryPendingListener = new VictoryPendingListener();
    private final DefeatPopupListener defeatPopupListener = new DefeatPopupListener();
    private final VictoryPopupListener victoryPopupListener = new VictoryPopupListener();

    /**
     * Set at mission start from the enemies present plus the queued spawns. After that it grows
     * only through SpawnEnemiesEvent instances that are not from a wave.
     */
    private int totalEnemies;
    private int difficultyIncreasePerWin;
    private int difficultyIncreasePerEnemySpawn;
    private int difficultyDecreasePerWin;

    public MissionPhaseController(GameContext ctx) {
        this.ctx = ctx;
        gameData = ctx.getData();
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        // The killed-spawns event arrives on the app-wide event manager, while the rest arrive on
        // the session's manager, so removedFromEngine has to unsubscribe from both.
        App.inst().getEvents().addHandler(this, EnemySpawnsKilledAmountChangedEvent.class);

        ctx.getEvents().addHandler(
                this,
                StartGameSessionEvent.class,
                GamePhaseChangedEvent.class,
                LastEnemyDestroyedEvent.class,
                BaseDestroyedEvent.class,
                SpawnEnemiesEvent.class);

        waveGenerator = new WaveGenerator(ctx);

        difficultyIncreasePerWin = RemoteConst.getInt("difficultyIncreasePerWin");
        // This value is read from the "difficultyDecreasePerLoose" key and is applied only when a
        // defeat is accepted in DefeatPopupListener.
        difficultyDecreasePerWin = RemoteConst.getInt("difficultyDecreasePerLoose");
        difficultyIncreasePerEnemySpawn = RemoteConst.getInt("difficultyIncreasePerEnemySpawn");
        Gdx.app.log(TAG, "Using difficulty settings - increase: " + difficultyIncreasePerWin + ", decrease: " + difficultyDecreasePerWin + ", inc spawn: " + difficultyIncreasePerEnemySpawn);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof GamePhaseChangedEvent ||
                info instanceof StartGameSessionEvent) {
            if (isMissionPhase()) {
                generateMission();
            }
        } else if (info instanceof LastEnemyDestroyedEvent) {
            // Victory requires an empty spawn queue as well as state MISSION. If the field is
            // cleared while spawns are still queued, the next branch brings the next spawn forward
            // instead.
            if (isMissionPhase() && waveGenerator.getSpawnQueueSize() == 0 && state == State.MISSION) {
                state = State.VICTORY;
                victoryPendingListener.isEnemySpawnVictory = false;
                levelResultTimer.start(1f, victoryPendingListener);
            } else if (isMissionPhase() && state == State.MISSION) {
                waveGenerator.forceSpawn(); // forces next spawn to appear immediately
            }
        } else if (info instanceof BaseDestroyedEvent) {
            // Guarded by state, so a repeated base-destroyed event, or one that arrives after
            // victory has begun, changes nothing.
            if (state == State.MISSION) {
                state = State.DEFEAT;
                levelResultTimer.start(0.5f, defeatPendingListener);
                CameraShakeEvent.dispatchStrong(ctx.getEvents());
            }
        } else if (info instanceof EnemySpawnsKilledAmountChangedEvent) {
            if (state == State.MISSION) {
                // Killing a spawn ends the mission at once. The queue is cleared, the remaining
                // enemies are removed with the flag set to true, and victory follows after 2
                // seconds instead of 1.
                waveGenerator.reset();
                RemoveRemainingEnemiesEvent.dispatch(ctx.getEvents(), true);

                state = State.VICTORY;
                victoryPendingListener.isEnemySpawnVictory = true;
                levelResultTimer.start(2f, victoryPendingListener);
            }
        } else if (info instanceof SpawnEnemiesEvent) {
            SpawnEnemiesEvent event = (SpawnEnemiesEvent) info;
            // Spawns with isFromWave set do not grow totalEnemies. The count-changed event goes
            // through EntityActionSystem rather than being dispatched inside this handler.
            if (!event.isFromWave()) {
                totalEnemies += event.getAmount();
                ctx.getSystem(EntityActionSystem.class).addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        WaveEnemiesAmountChanged.dispatch(ctx.getEvents());
                    }
                }));
            }
        }
    }

    @Override
    public void update(float deltaTime) {
        if (state == State.MISSION) {
            // Since levelResultTimer is started only as the state leaves MISSION, it normally runs
            // on unscaled time, while the wave runs on scaled time.
            deltaTime *= ctx.getSessionData().getMissionDeltaMultiplier();
            waveGenerator.update(deltaTime);
        }

        levelResultTimer.update(deltaTime);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);

        waveGenerator.dispose();
        waveGenerator = null;
        enemyController = null;
    }

    public EnemyDescription findEnemyDescription(String name) {
        return waveGenerator.findEnemyDescription(name);
    }

    /**
     * With gainResources set to true, the battle ends even outside MISSION, as on the defeat path
     * where the state is already DEFEAT. The state field itself is not changed here; only the game
     * phase becomes IDLE.
     */
    public void forceFinishBattle(boolean gainResources) {
        // Forcibly kill all spawned enemies and disable spawn.
        if (gainResources || state == State.MISSION) {
            waveGenerator.reset();

            ctx.getSessionData().setGamePhase(GamePhase.IDLE);

            // Dispatch event to remove all enemies from the field
            RemoveRemainingEnemiesEvent.dispatch(ctx.getEvents(), false);

            // Notify that the mission has failed.
            MissionFailedEvent.dispatch(ctx.getEvents());
        }
    }

    public int getTotalEnemies() {
        return totalEnemies;
    }

    /**
     * Adds queued spawns to the enemy nodes that are still alive. Nodes that are present but not
     * alive are not counted, so 10 queued plus 3 alive out of 4 nodes gives 13.
     */
    public int getAliveAndQueuedEnemies() {
        int count = waveGenerator.getSpawnQueueSize();
        Array<EnemyController.Node> nodes = getEnemyController().getNodes();
        for (EnemyController.Node node : nodes) {
            if (node.getEnemyComponent().isAlive()) {
                count += 1;
            }
        }
        return count;
    }

    public WaveGenerator getWaveGenerator() {
        return waveGenerator;
    }

    /**
     * Looked up lazily on first use and cleared in removedFromEngine, so a re-added system looks
     * it up again.
     */
    private EnemyController getEnemyController() {
        if (enemyController == null) {
            enemyController = ctx.getSystem(EnemyController.class);
        }
        return enemyController;
    }

    private boolean isMissionPhase() {
        return ctx.getSessionData().getGamePhase() == GamePhase.MISSION;
    }

    private void generateMission() {
        state = State.MISSION;
        ctx.getSessionData().setBaseWasDamagedDuringMission(false);

        int mapLevel = gameData.getSelectedMapData().getLevel();
        waveGenerator.createWave(mapLevel);
        // Counts enemies already on the field as well as the new queue. For example, 2 left over
        // plus 10 queued gives 12.
        totalEnemies = getEnemyController().getNodes().size + waveGenerator.getSpawnQueueSize();

        MissionStartedEvent.dispatch(ctx.getEvents());

        // The map type is encoded in the thousands: level 12 on the map type with ordinal 2 is
        // logged as 2012.
        int analyticsLevel = mapLevel + gameData.getSelectedMapType().ordinal() * 1000;
        GameAnalyst.logLevelStarted(analyticsLevel);
    }

    private enum State {
        MISSION,
        DEFEAT,
        VICTORY
    }

    private class VictoryPendingListener implements Timer.Listener {
        public boolean isEnemySpawnVictory = false;

        @Override
        public void onTimeUp() {
            // The pause is held under TAG. It is released in claim when the reward was not
            // increased, or in the defeat onResult when the popup was not dismissed.
            ctx.getSystem(PauseSystem.class).holdPause(TAG);

            int level = gameData.getSelectedMapData().getLevel();
            victoryPopupListener.init(
                    GameMath.evalRewardForMission(ctx, level),
                    GameMath.evalElementsLevelVictoryReward(gameData.getSelectedMapType(), level));

            // Clearing the extra-life flag on victory lets the next defeat offer an extra life
            // again.
            defeatPopupListener.reset();

            int analyticsLevel = level + gameData.getSelectedMapType().ordinal() * 1000;
            GameAnalyst.logLevelCompleted(analyticsLevel);

            ShowVictoryPopupEvent.dispatch(ctx.getEvents(), level, victoryPopupListener);

            boolean isDynamicDifficultyMap = level >= RemoteConst.getInt("dynamicDifficultyStartLevel");
            // Difficulty rises only on levels at or past the remote start level, and only if the
            // base took no damage. The increment is the per-win value plus the per-spawn value
            // times spawns killed, so 5 + 2 * 3 gives 11.
            if (isDynamicDifficultyMap && !ctx.getSessionData().baseWasDamagedDuringMission()) {
                int currentDifficulty = ctx.getData().getSelectedMapData().getDifficulty();
                int evaluatedDifficultyIncrement = difficultyIncreasePerWin + difficultyIncreasePerEnemySpawn * ctx.getData().getSelectedMapData().getEnemySpawnsKilled();
                Gdx.app.log(TAG, "Increasing difficulty by: " + evaluatedDifficultyIncrement);
                ctx.getData().getSelectedMapData().setDifficulty(currentDifficulty + evaluatedDifficultyIncrement);
            }
        }
    }

    private class VictoryPopupListener implements ShowVictoryPopupEvent.Listener {

        private double reward;
        private int mul;
        private ObjectIntMap<Technology> elements;

        void init(double reward) {
            init(reward, null);
        }

        void init(double reward, ObjectIntMap<Technology> elements) {
            this.reward = reward;
            this.elements = elements;
            // The multiplier is re-read from remote constants on each init, so it applies to this
            // popup only.
            this.mul = RemoteConst.getInt("increaseVictoryRewardMul");
        }

        @Override
        public void increaseReward() {
            // Both the reward and every element count are multiplied by mul. With mul 2, a reward
            // of 100 and 3 of an element become 200 and 6. A second call multiplies them again.
            reward = getRewardIncrease();
            for (ObjectIntMap.Entry<Technology> elem : elements) {
                int elemCount = elements.get(elem.key, 0);
                elements.put(elem.key, elemCount * mul);
            }
        }

        @Override
        public double getReward() {
            return reward;
        }

        @Override
        public double getRewardIncrease() {
            return reward * mul;
        }

        @Override
        public ObjectIntMap<Technology> getElements() {
            return elements;
        }

        @Override
        public void claim(boolean increased) {
            App.inst().getGameLogic().onLevelCompleted(reward, elements);

            // The phase change and the pause release happen only when increased is false. When
            // increased is true, both the phase and the held pause are left as they are.
            if (!increased) {
                if (Settings.isVibrationsEnabled()) {
                    App.inst().getActionResolver().hapticFeedback();
                }

                ctx.getSessionData().setGamePhase(GamePhase.IDLE);

                // release pause, that was held when the victory popup was shown
                ctx.getSystem(PauseSystem.class).releasePause(TAG);
            }
        }
    }

    private class DefeatPendingListener implements Timer.Listener {
        @Override
        public void onTimeUp() {
            ctx.getSystem(PauseSystem.class).holdPause(TAG);

            int analyticsLevel = ctx.getData().getSelectedMapData().getLevel() + gameData.getSelectedMapType().ordinal() * 1000;
            GameAnalyst.logLevelFailed(analyticsLevel);

            ShowDefeatPopupEvent.dispatch(
                    ctx.getEvents(),
                    defeatPopupListener);
        }
    }

    private class DefeatPopupListener implements ShowDefeatPopupEvent.Listener {

        private boolean extraLifeGranted;

        @Override
        public boolean allowExtraLife() {
            // The extra life is offered at most once until a victory resets the flag. It is
            // offered only while enemy nodes remain, alive or not, or spawns are still queued.
            return !extraLifeGranted &&
                    (ctx.getSystem(EnemyController.class).getNodes().size != 0 ||
                            waveGenerator.getSpawnQueueSize() != 0);
        }

        @Override
        public void onResult(boolean extraLifeGranted, boolean dismissed) {
            if (!dismissed) {
                if (!extraLifeGranted) {
                    // Accepting defeat ends the battle first. The difficulty then drops and is
                    // clamped at 0, so difficulty 3 with a decrease of 5 becomes 0, and a
                    // difficulty of 0 is left untouched.
                    forceFinishBattle(true);

                    boolean isDynamicDifficultyMap = ctx.getData().getSelectedMapData().getLevel() >= RemoteConst.getInt("dynamicDifficultyStartLevel");
                    if (isDynamicDifficultyMap) {
                        int currentDifficulty = ctx.getData().getSelectedMapData().getDifficulty();
                        if (currentDifficulty > 0) {
                            currentDifficulty -= difficultyDecreasePerWin;
                            if (currentDifficulty < 0) {
                                currentDifficulty = 0;
                            }
                            ctx.getData().getSelectedMapData().setDifficulty(currentDifficulty);
                        }
                    }
                } else {
                    // Returning to MISSION lets update drive the wave generator again and lets
                    // result events act once more.
                    state = State.MISSION;
                }
            }

            // The grant is recorded even when the popup is dismissed, which blocks a second extra
            // life.
            this.extraLifeGranted = extraLifeGranted;

            // Restore base HP, using extra life or not.
            RestoreBaseHpEvent.dispatch(ctx.getEvents(), extraLifeGranted ? 1 : ctx.getBuildingsInfo().base.hpRestoreOnDefeatRate);

            // A dismissed popup leaves the pause held under TAG.
            if (!dismissed) {
                // Release the pause.
                ctx.getSystem(PauseSystem.class).releasePause(TAG);
            }
        }

        void reset() {
            extraLifeGranted = false;
        }

    }
}
