/*
 * Enemy area shapes, each linked to a text key for lookup from string data.
 */
package lv.yarr.defence.screens.game.entities.components;

public enum EnemyAreaType {

    SIMPLE("simple"),
    SQUARE2x2("2x2")
    ;

    private final String key;

    EnemyAreaType(String key) {
        this.key = key;
    }

    public static EnemyAreaType fromKey(String s) {
        // Linear scan over all constants; both an unknown key and null return null, since
        // equals(null) is false.
        for (int i = 0; i < values().length; i++) {
            EnemyAreaType areaType = values()[i];
            if (areaType.key.equals(s)) {
                return areaType;
            }
        }
        return null;
    }
}
