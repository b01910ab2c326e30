/*
 * Estimates the coins earned while away by summing a figure for every harvester node the engine's
 * HarvesterController holds. Each harvester earns half its production speed per second over the
 * given time, boosted seconds pay double, and an optional cap is tied to its capacity.
 */
package lv.yarr.defence.utils;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;
import lv.yarr.defence.screens.game.entities.controllers.HarvesterController;

public class IdleUtils {
    /**
     * Boost time is read from the selected map only when hasBooster is set; otherwise it is zero
     * and no harvester gets the double rate.
     */
    public static double calculateIdleIncome(final GameContext gameContext, final float time, final boolean capped, final boolean hasBooster) {
        final float boostedTime = hasBooster
                ? gameContext.getData().getSelectedMapData().getBoostTimeLeft()
                : 0f;
        double income = 0d;
        final HarvesterController harvesterController = gameContext.getEngine().getSystem(HarvesterController.class);
        for (final HarvesterController.HarvesterNode harvesterNode : harvesterController.getNodes()) {
            income += evalHarvesterIdleProduction(boostedTime, harvesterNode, time, capped);
        }
        return income;
    }

    private static double evalHarvesterIdleProduction(final float boostedTime, final HarvesterController.HarvesterNode harvesterNode,
                                                      final float time, final boolean capped) {
        // Share of the idle time covered by boost, clipped to 1 when the boost outlasts it.
        final float boosterRatio = Math.min(boostedTime / time, 1f);

        final HarvesterComponent harvester = harvesterNode.getHarvesterComponent();
        final double productionSpeed = harvester.getProductionSpeed();
        final double maxCapacity = harvester.getMaxCapacity();
        final double coinsPerSecond = productionSpeed * 0.5;

        // Production during the boosted part of the idle time counts twice
        final double boostedCoins = coinsPerSecond * time * boosterRatio;
        // Example: speed 4 gives 2 coins/s; 100 s with 25 s of boost gives a ratio of 0.25,
        // boostedCoins of 50, and coins of 150 + 100 = 250.
        final double coins = (coinsPerSecond * time * (1 - boosterRatio)) + (boostedCoins * 2);

        if (!capped) {
            return coins;
        } else {
            // The booster can raise the cap by at most another full cap
            final double coinsCap = maxCapacity * 8.0;
            return Math.min(coins, boostedTime > 0f
                    ? coinsCap + Math.min(boostedCoins, coinsCap)
                    : coinsCap);
        }
    }
}
