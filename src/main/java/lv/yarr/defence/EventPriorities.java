/*
 * Integer listener priorities, one nested class per event type. ENEMY_SPAWN uses 100, while the
 * common-spawn and spawn-button listeners share -100 across events.
 */
package lv.yarr.defence;

public class EventPriorities {
    public static class ExplorationLevelChangedEvent{
        public static final int ENEMY_SPAWN = 100;
        public static final int ENEMY_COMMON_SPAWN = -100;
        public static final int SPAWN_BUTTON = -100;
    }

    public static class GamePhaseChangedEvent {
        public static final int SPAWN_BUTTON = -100;
    }

    public static class EnemySpawnsKilledAmountChangedEvent{
        public static final int ENEMY_COMMON_SPAWN = -100;
        public static final int SPAWN_BUTTON = -100;
    }
}
