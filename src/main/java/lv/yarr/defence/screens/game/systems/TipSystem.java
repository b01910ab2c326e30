/*
 * Shows at most one upgrade tip. When the game phase changes to IDLE, it reads the selected map's
 * coins and asks the harvester controller, then the cannon controller, for a node whose upgrades
 * those coins can buy. The handler registers for phase-change events when the system is added and
 * unregisters on removal or as soon as a tip is shown. After the first tip, later phase changes
 * are not handled.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.entities.controllers.CannonController;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;

public class TipSystem extends EntitySystem
        implements EventHandler<EntityEventParams> {

    private GameContext ctx;
    private boolean upgradeTipsShown = false;

    public TipSystem(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        ctx.getEvents().removeHandler(this);
    }

    @Override
    public void handle(EventInfo eventInfo, EntityEventParams params) {
        if (eventInfo instanceof GamePhaseChangedEvent) {
            GamePhaseChangedEvent event = (GamePhaseChangedEvent) eventInfo;
            if (event.getPhase() == GamePhase.IDLE) {
                double coins = App.inst().getGameData().getSelectedMapData().getCoins();
                tryToShowUpgradeTips(coins);
            }
        }
    }

    private void tryToShowUpgradeTips(double coins) {
        HarvesterController harvesterController = ctx.getSystem(HarvesterController.class);
        int idx = harvesterController.findNodeWithAvailableUpgrades(coins);
        // -1 means no harvester node qualifies; harvesters take precedence, so cannons are only
        // searched when no harvester node has an affordable upgrade.
        if (idx != -1) {
            harvesterController.showTipAt(idx);
            onTipShown();
        } else {
            CannonController cannonController = ctx.getSystem(CannonController.class);
            idx = cannonController.findNodeWithAvailableUpgrades(coins);
            if (idx != -1) {
                cannonController.showTipAt(idx);
                onTipShown();
            }
        }
    }

    /**
     * Unregistering stops all further phase-change handling, so idle phases that follow show no
     * tip unless the system is added to an engine again.
     */
    private void onTipShown() {
        upgradeTipsShown = true;
        ctx.getEvents().removeHandler(this);
    }
}
