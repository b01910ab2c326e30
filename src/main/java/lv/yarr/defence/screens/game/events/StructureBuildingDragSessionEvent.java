/*
 * Reports the START or END phase of a structure drag session in one shared instance carrying the
 * phase, the moved entity and a success flag; all three stay set after dispatch until the next
 * call.
 */
package lv.yarr.defence.screens.game.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class StructureBuildingDragSessionEvent implements EventInfo {

    private static final StructureBuildingDragSessionEvent inst = new StructureBuildingDragSessionEvent();

    private Phase phase;
    private Entity movedEntity;
    private boolean successful;

    public Phase getPhase() {
        return phase;
    }

    /**
     * True whenever a moved entity was passed to dispatch; a null entity gives false.
     */
    public boolean isMove() {
        return movedEntity != null;
    }

    public Entity getMovedEntity() {
        return movedEntity;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public static void dispatch(EventManager eventManager, Phase phase, Entity movedEntity, boolean successful) {
        inst.phase = phase;
        inst.movedEntity = movedEntity;
        inst.successful = successful;
        eventManager.dispatchEvent(inst);
    }

    public enum Phase {
        START, END
    }
}
