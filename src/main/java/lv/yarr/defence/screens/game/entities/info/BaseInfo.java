/*
 * Holds the base's hit points and restore rates, filled from balance JSON.
 */
package lv.yarr.defence.screens.game.entities.info;

public class BaseInfo {
    public float hp;

    public float hpRestoreRate;

    public float hpRestoreOnDefeatRate;
}
