/*
 * Wall balance; hpImproveKoef is derived as a third of hpIncPerUpgrade.
 */
package lv.yarr.defence.screens.game.entities.info;

public class WallInfo {
    public float hpIncPerUpgrade;
    public float hpImproveKoef;
}
