/*
 * Builds the BuildingsInfo the game uses from JSON. It takes the remote config string under
 * "buildings" when one is set, and otherwise reads the bundled balance file. After parsing it
 * fills in derived values: coefficients from per-upgrade increments and base values, and primitive
 * FloatArray copies of the boxed JSON lists. Every building section except base is dereferenced
 * here, so each of them must be present in the JSON.
 */
package lv.yarr.defence.screens.game.entities.info;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import lv.yarr.common.RemoteConst;

public class BuildingsInfoParser extends BaseInfoParser {

    private static final String TAG = BuildingsInfoParser.class.getSimpleName();

    public static BuildingsInfo parseInfo() {
        return parseInfo(false);
    }

    /**
     * With force true the remote value is never read and the bundled file is always used. With
     * false, a null or empty remote string also falls back to the file.
     */
    public static BuildingsInfo parseInfo(boolean force) {
        BuildingsInfo info;
        String str = force ? null : RemoteConst.getString("buildings");
        if (force || str == null || str.isEmpty()) {
            FileHandle balanceFile = Gdx.files.internal("data/balance/buildings.json");
            info = new Json().fromJson(BuildingsInfo.class, balanceFile);
            Gdx.app.log(TAG, "Loaded from file");
        } else {
            info = new Json().fromJson(BuildingsInfo.class, str);
            Gdx.app.log(TAG, "Loaded from remote");
        }

        // Derived coefficients. For example, hpIncPerUpgrade 30 gives hpImproveKoef 10, and a
        // capacity pow base of 1.15 gives a capacity koef of about 0.15.
        info.wall.hpImproveKoef = info.wall.hpIncPerUpgrade / 3f;
        info.harvester.capacityImproveKoef = info.harvester.capacityUpgradePowBase - 1f;
        info.harvester.productionImproveKoef = info.harvester.productionUpgradePowBase - 1f;

        // Copies the parsed lists into FloatArray fields; a list left null by the JSON makes
        // convert throw.
        info.cannon.cooldownValuesFloatArray = convert(info.cannon.cooldownValues);
        // Each koef is the per-upgrade increment divided by the base: dmgIncPerUpgrade 5 over
        // baseDmg 20 gives 0.25. A base of 0 gives Infinity, or NaN when the increment is also 0.
        info.cannon.dmgImproveKoef = info.cannon.dmgIncPerUpgrade / info.cannon.baseDmg;
        info.cannon.rangeImproveKoef = info.cannon.rangeIncPerUpgrade / info.cannon.baseRange;

        info.freezeCannon.cooldownValuesFloatArray = convert(info.freezeCannon.cooldownValues);
        info.freezeCannon.freezeAreasFloatArray = convert(info.freezeCannon.freezeAreas);
        info.freezeCannon.rangeValuesFloatArray = convert(info.freezeCannon.rangeValues);
        info.freezeCannon.powerImproveKoef = info.freezeCannon.powerIncPerUpgrade / info.freezeCannon.baseFreezePower;

        info.rocketCannon.damageValuesFloatArray = convert(info.rocketCannon.damageValues);
        info.rocketCannon.speedValuesFloatArray = convert(info.rocketCannon.speedValues);
        info.rocketCannon.rangeValuesFloatArray = convert(info.rocketCannon.rangeValues);
        info.rocketCannon.speedImproveValuesFloatArray = convert(info.rocketCannon.speedImproveValues);

        info.laserCannon.dpsValuesFloatArray = convert(info.laserCannon.dpsValues);
        info.laserCannon.rangeValuesFloatArray = convert(info.laserCannon.rangeValues);
        info.laserCannon.durationValuesFloatArray = convert(info.laserCannon.durationValues);

        info.collateralCannon.dmgImproveKoef = info.collateralCannon.dmgIncPerUpgrade / info.collateralCannon.baseDmg;
        info.collateralCannon.cooldownImproveKoef = info.collateralCannon.cooldownDecPerUpgrade / info.collateralCannon.baseCooldown;
        info.collateralCannon.rangeImproveKoef = info.collateralCannon.rangeIncPerUpgrade / info.collateralCannon.baseRange;

        info.multiplexer.multiplexerImproveKoef = info.multiplexer.powerIncPerUpgrade / info.multiplexer.baseMultiplexPower;

        return info;
    }
}
