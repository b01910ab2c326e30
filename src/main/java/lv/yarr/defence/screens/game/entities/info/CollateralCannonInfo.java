/*
 * Collateral cannon balance values. JSON supplies the bases and per-upgrade steps, and
 * BuildingsInfoParser sets each koef to step divided by base.
 */
package lv.yarr.defence.screens.game.entities.info;

public class CollateralCannonInfo {
    public float baseDmg;
    public float dmgImproveKoef;
    public float dmgIncPerUpgrade;

    public float baseCooldown;
    public float cooldownImproveKoef;
    public float cooldownDecPerUpgrade;

    public float baseRange;
    public float rangeImproveKoef;
    public float rangeIncPerUpgrade;
}
