/*
 * Lists every enemy look, each pairing a string key with an EnemyCategory. Boss status is derived
 * from the category, and the area type defaults to SIMPLE. Every constant here uses the
 * two-argument constructor, so each one gets SIMPLE. fromKey maps a key string back to its
 * constant.
 */
package lv.yarr.defence.screens.game.entities;

import lv.yarr.defence.screens.game.entities.components.EnemyAreaType;

public enum  EnemyVisualType {
    MEAT0("meat0", EnemyCategory.MEAT),
    MEAT1("meat1", EnemyCategory.MEAT),
    MEAT2("meat2", EnemyCategory.MEAT),
    MEAT3("meat3", EnemyCategory.MEAT),
    MEAT4("meat4", EnemyCategory.MEAT),
    MEAT5("meat5", EnemyCategory.MEAT),
    MEAT6("meat6", EnemyCategory.MEAT),
    MEAT7("meat7", EnemyCategory.MEAT),
    MEAT8("meat8", EnemyCategory.MEAT),

    FAST0("fast0", EnemyCategory.FAST),
    FAST1("fast1", EnemyCategory.FAST),
    FAST2("fast2", EnemyCategory.FAST),
    FAST3("fast3", EnemyCategory.FAST),
    FAST4("fast4", EnemyCategory.FAST),

    CANNON0("cannon0", EnemyCategory.CANNON),
    CANNON1("cannon1", EnemyCategory.CANNON),
    CANNON2("cannon2", EnemyCategory.CANNON),

    HARVEST0("harvest0", EnemyCategory.HARVEST),
    HARVEST1("harvest1", EnemyCategory.HARVEST),
    HARVEST2("harvest2", EnemyCategory.HARVEST),

    FLYING0("flying0", EnemyCategory.FLYING),

    HEAVY0("heavy0", EnemyCategory.HEAVY),

    BOSS_MEDIUM0("boss_m0", EnemyCategory.BOSS_M),
    BOSS_MEDIUM1("boss_m1", EnemyCategory.BOSS_M),
    BOSS_MEDIUM2("boss_m2", EnemyCategory.BOSS_M),

    BOSS_BIG0("boss_b0", EnemyCategory.BOSS_B),
    BOSS_BIG1("boss_b1", EnemyCategory.BOSS_B),
    BOSS_BIG2("boss_b2", EnemyCategory.BOSS_B),
    ;

    public final String key;
    public final EnemyCategory category;
    /**
     * True only for the BOSS_B and BOSS_M categories, which here means the six BOSS_MEDIUM and
     * BOSS_BIG constants; it is computed once in the constructor.
     */
    public final boolean isBoss;
    public final EnemyAreaType areaType;

    /**
     * Delegates with EnemyAreaType.SIMPLE as the area type.
     */
    EnemyVisualType(String key, EnemyCategory category) {
        this(key, category, EnemyAreaType.SIMPLE);
    }

    EnemyVisualType(String key, EnemyCategory category, EnemyAreaType areaType) {
        this.key = key;
        this.category = category;
        this.isBoss = category == EnemyCategory.BOSS_B || category == EnemyCategory.BOSS_M;
        this.areaType = areaType;
    }

    /**
     * Scans values() in declaration order and compares keys with equals. It returns null when no
     * constant matches, including for a null key. Example: "boss_m1" yields BOSS_MEDIUM1, while
     * "BOSS_M1" yields null because the match is case-sensitive.
     */
    public static EnemyVisualType fromKey(String key) {
        for (int i = 0; i < EnemyVisualType.values().length; i++) {
            EnemyVisualType visualType = EnemyVisualType.values()[i];
            if (visualType.key.equals(key))
                return visualType;
        }
        return null;
    }
}
