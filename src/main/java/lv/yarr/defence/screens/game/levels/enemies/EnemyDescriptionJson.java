/*
 * Raw enemy record from JSON. The three boost rates and vulnerability default to 1 when a record
 * omits them.
 */
package lv.yarr.defence.screens.game.levels.enemies;

public class EnemyDescriptionJson {
    public String id;

    public String visual;
    public String tacticType;

    public float hp;
    public float cd;
    public float damage;
    public float speed;

    public float hpBoostRate = 1f;
    public float speedBoostRate = 1f;
    public float damageBoostRate = 1f;

    public float vulnerability = 1f;
}
