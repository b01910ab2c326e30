package lv.yarr.defence.screens.game.data;

/**
 * Kind of damage dealt to enemies. Each kind has its own resistance in DamageResistance: bullets,
 * lasers and skills deal COMMON damage, rockets deal HEAVY damage.
 */
public enum DamageType {
    COMMON,
    HEAVY,
}
