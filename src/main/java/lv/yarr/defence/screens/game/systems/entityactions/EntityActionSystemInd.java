/*
 * Same action system, except that every update ignores the engine's delta and ticks actions with
 * TimeUtil.getDeltaTimeLimited() instead.
 */
package lv.yarr.defence.screens.game.systems.entityactions;

import lv.yarr.defence.common.TimeUtil;

public class EntityActionSystemInd extends EntityActionSystem {

    public EntityActionSystemInd(int priority) {
        super(priority);
    }

    @Override
    public void update(float deltaTime) {
        super.update(TimeUtil.getDeltaTimeLimited());
    }
}
