/*
 * Enemy behaviour kinds, each linked to a text key for lookup from string data.
 */
package lv.yarr.defence.screens.game.entities.components;

public enum EnemyTacticType {

    COMMON("common"),
    FLY_STRAIGHT("fly"),
    STEAL_HARVESTER("harvester"),
    DISABLE_CANNON("cannon")
    ;

    private final String key;

    EnemyTacticType(String key) {
        this.key = key;
    }

    /**
     * Unlike EnemyAreaType.fromKey, an unknown or null key falls back to COMMON instead of null.
     */
    public static EnemyTacticType fromKey(String s) {
        for (int i = 0; i < values().length; i++) {
            EnemyTacticType tacticType = values()[i];
            if (tacticType.key.equals(s)) {
                return tacticType;
            }
        }
        return COMMON;
    }
}
