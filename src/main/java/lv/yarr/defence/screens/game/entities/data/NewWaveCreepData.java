/*
 * Mutable holder for an eId plus two min/max int pairs, minC/maxC defaulting to 1 and 1 and
 * minL/maxL defaulting to 0 and 1.
 */
package lv.yarr.defence.screens.game.entities.data;

public class NewWaveCreepData {
    public String eId;
    public int minC = 1;
    public int maxC = 1;
    public int minL = 0;
    public int maxL = 1;
}
