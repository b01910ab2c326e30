/*
 * Groups the balance settings of each building type; BuildingsInfoParser fills them from one JSON
 * object whose keys match these field names.
 */
package lv.yarr.defence.screens.game.entities.info;

/**
 *  {@link BuildingsInfoParser#parseInfo()}
 */
public class BuildingsInfo {
    public BaseInfo base;
    public WallInfo wall;
    public HarvesterInfo harvester;
    public CannonInfo cannon;
    public FreezeCannonInfo freezeCannon;
    public RocketCannonInfo rocketCannon;
    public LaserCannonInfo laserCannon;
    public CollateralCannonInfo collateralCannon;
    public MultiplexerInfo multiplexer;
}
