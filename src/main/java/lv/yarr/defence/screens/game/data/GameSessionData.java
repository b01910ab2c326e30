/*
 * Holds per-session game state and publishes a change event through the context's event manager.
 * Setters for phase, acceleration, construction mode, premium speedup hiding and bulk spawning
 * compare first and dispatch only on a real change. Delta time and base damage are stored without
 * any event. Changing the phase also re-evaluates bulk spawning from the selected map's level, and
 * getMissionDeltaMultiplier combines phase, construction mode and acceleration into a time scale.
 */
package lv.yarr.defence.screens.game.data;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.events.GameAccelerationChangedEvent;
import lv.yarr.defence.screens.game.data.events.GameConstructionModeChangedEvent;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.data.events.HideTechPremiumSpeedupChangedEvent;
import lv.yarr.defence.screens.game.data.events.SpawnEnemiesBulkChangedEvent;

public class GameSessionData {
    private final GameContext ctx;

    private GamePhase gamePhase;

    private float currentUpdateDeltaTime;
    private boolean accelerationEnabled;
    private boolean constructionModeEnabled;
    private boolean spawnEnemiesBulk;
    private boolean baseWasDamagedDuringMission;
    private boolean hidePremiumTechSpeedup;

    /**
     * The constructor dispatches nothing and does not evaluate bulk spawning, so spawnEnemiesBulk
     * stays false until refreshSpawnEnemiesBulk runs.
     */
    public GameSessionData(GameContext ctx, GamePhase initialPhase) {
        this.ctx = ctx;
        this.gamePhase = initialPhase;
    }

    public void setGamePhase(GamePhase gamePhase) {
        if (this.gamePhase == gamePhase) return;

        GamePhase oldPhase = this.gamePhase;
        this.gamePhase = gamePhase;
        GamePhaseChangedEvent.dispatch(ctx.getEvents(), oldPhase, gamePhase);

        // The phase event goes out before bulk spawning is refreshed, so phase listeners still see
        // the old bulk flag.
        refreshSpawnEnemiesBulk();
    }

    public GamePhase getGamePhase() {
        return gamePhase;
    }

    public void setCurrentUpdateDeltaTime(float currentUpdateDeltaTime) {
        this.currentUpdateDeltaTime = currentUpdateDeltaTime;
    }

    public float getCurrentUpdateDeltaTime() {
        return currentUpdateDeltaTime;
    }

    public void setAccelerationEnabled(boolean accelerationEnabled) {
        if (this.accelerationEnabled == accelerationEnabled) return;
        this.accelerationEnabled = accelerationEnabled;

        GameAccelerationChangedEvent.dispatch(ctx.getEvents());
    }

    public boolean isAccelerationEnabled() {
        return accelerationEnabled;
    }

    public void setConstructionModeEnabled(boolean constructionModeEnabled) {
        if (this.constructionModeEnabled == constructionModeEnabled) return;
        this.constructionModeEnabled = constructionModeEnabled;

        GameConstructionModeChangedEvent.dispatch(ctx.getEvents());
    }

    public boolean isConstructionModeEnabled() {
        return constructionModeEnabled;
    }

    public float getMissionDeltaMultiplier() {
        // Inside MISSION, construction mode pauses time with 0 and takes priority over
        // acceleration's 2; otherwise the result is 1. Example: MISSION with both flags on gives
        // 0, and IDLE with acceleration on gives 1.
        return gamePhase == GamePhase.MISSION
                ? constructionModeEnabled ? 0 :  accelerationEnabled ? 2 : 1
                : 1;
    }

    public void setBaseWasDamagedDuringMission(boolean baseWasDamagedDuringMission) {
        this.baseWasDamagedDuringMission = baseWasDamagedDuringMission;
    }

    public void setHidePremiumTechSpeedup(boolean val) {
        if (hidePremiumTechSpeedup != val) {
            hidePremiumTechSpeedup = val;
            HideTechPremiumSpeedupChangedEvent.dispatch(ctx.getEvents());
        }
    }

    public boolean hidePremiumTechSpeedup() {
        return hidePremiumTechSpeedup;
    }

    public boolean baseWasDamagedDuringMission() {
        return baseWasDamagedDuringMission;
    }

    public boolean isSpawnEnemiesBulk() {
        return spawnEnemiesBulk;
    }

    public void refreshSpawnEnemiesBulk() {
        boolean spawnEnemiesBulk;
        // Level 11 and above spawns in bulk; level 10 gives false.
        if (ctx.getData().getSelectedMapData().getLevel() >= 11) {
            spawnEnemiesBulk = true;
        } else {
            spawnEnemiesBulk = false;
        }
        // The event fires only when the flag actually flips.
        if (spawnEnemiesBulk != this.spawnEnemiesBulk) {
            this.spawnEnemiesBulk = spawnEnemiesBulk;
            SpawnEnemiesBulkChangedEvent.dispatch(ctx.getEvents());
        }
    }
}
