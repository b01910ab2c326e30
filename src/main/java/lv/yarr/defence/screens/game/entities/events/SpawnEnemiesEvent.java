/*
 * Carries an enemy spawn request through the event manager using one shared static instance. The
 * public dispatch sends a wave spawn with no special component. dispatchNotFromWave marks the
 * spawn as outside a wave and attaches a component class. Both routes go through the private
 * dispatch, which sets every field before listeners run. The description is dropped after they
 * return.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Component;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.screens.game.entities.EnemyDescription;

public class SpawnEnemiesEvent implements EventInfo {
    private static final SpawnEnemiesEvent inst = new SpawnEnemiesEvent();

    private EnemyDescription description;
    private int amount;
    private float hpRate;
    private boolean forced;
    private boolean notFromWave;

    /**
     * Raw Class, set only through dispatchNotFromWave; the plain dispatch stores null here.
     */
    private Class specialComponent;

    public EnemyDescription getDescription() {
        return description;
    }

    public int getAmount() {
        return amount;
    }

    public float getHpRate() {
        return hpRate;
    }

    public boolean isForced() {
        return forced;
    }

    /**
     * Negates the stored flag, so the default false of notFromWave reads as a wave spawn.
     */
    public boolean isFromWave() {
        return !notFromWave;
    }

    public Class getSpecialComponent() {
        return specialComponent;
    }

    public static <T extends Component> void dispatchNotFromWave(EventManager eventManager, EnemyDescription description, int amount, float hpRate, boolean forced, Class<T> specialComponent) {
        dispatch(eventManager, description, amount, hpRate, forced, true, specialComponent);
    }

    public static void dispatch(EventManager eventManager, EnemyDescription description, int amount, float hpRate, boolean forced) {
        dispatch(eventManager, description, amount, hpRate, forced, false, null);
    }

    private static <T extends Component> void dispatch(EventManager eventManager, EnemyDescription description, int amount, float hpRate, boolean forced, boolean notFromWave, Class<T> specialComponent) {
        SpawnEnemiesEvent info = inst;
        info.description = description;
        info.amount = amount;
        info.hpRate = hpRate;
        info.forced = forced;
        info.notFromWave = notFromWave;
        info.specialComponent = specialComponent;

        eventManager.dispatchEvent(inst);

        // Only the description is cleared once listeners have returned, so a kept reference sees
        // null there while amount, hpRate and the flags keep their last values.
        inst.description = null;
    }
}
