/*
 * Harvester balance values. BuildingsInfoParser overwrites both improve koefs with their pow base
 * minus one.
 */
package lv.yarr.defence.screens.game.entities.info;

public class HarvesterInfo {

    public float baseProductionCapacityBonus;
    public float productionCapacityBonusPowBase;
    public float baseCapacity;
    public float capacityUpgradePowBase;
    public float capacityImproveKoef;
    public float baseProductionSpeed;
    public float productionUpgradePowBase;
    public float productionImproveKoef;
    public float idleProductionRate;
}
