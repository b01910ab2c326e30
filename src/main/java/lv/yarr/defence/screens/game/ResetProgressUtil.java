/*
 * Computes and pays out the reset refund for the selected map: the refund rate applied to money
 * spent on each building and to the land price for each index below the exploration level, added
 * to the map's coins.
 */
package lv.yarr.defence.screens.game;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.MapData;

public class ResetProgressUtil {

    public static double evalResetProgressReward() {
        return evalResetRewardForMap(App.inst().getGameData().getSelectedMapData());
    }

    private static double evalResetRewardForMap(MapData map) {
        double result = 0;
        for (BuildingData structureData : map.getBuildings()) {
            result += structureData.getMoneySpendOn() * Const.RESET_PROGRESS_REFUND_RATE;
        }

        int expLvl = map.getExplorationLvl();
        // Indices run from 0 to one below the exploration level, so level 3 refunds the prices for
        // 0, 1 and 2.
        for (int i = 0; i < expLvl; i++) {
            result += GameMath.evalCashLandPrice(i) * Const.RESET_PROGRESS_REFUND_RATE;
        }

        return result;
    }

    public static void resetProgress() {
        GameData data = App.inst().getGameData();
        double reward = evalResetProgressReward();
        MapData mapData = data.getSelectedMapData();
        // The refund is added to the map's current coins before App resets the map.
        double newMoney = mapData.getCoins() + reward;
        App.inst().resetProgress(mapData, newMoney);

        GameAnalyst.logPrestige(reward);
    }
}
