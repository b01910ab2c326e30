/*
 * Wraps premium currency changes with analytics logging. Both methods first change the balance
 * through game logic, passing the amount negated when spending. Then, if a source is given, they
 * log the amount together with the balance read after the change.
 */
package lv.yarr.defence.logic;

import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;

public class GameLogicUtil {

    public static void addPremiumCurrency(double amount, AnalyticsEvents.PremiumEarn.Source source) {
        App.inst().getGameLogic().changePremiumCurrency(amount);
        // With a null source the balance still changes, but nothing is logged.
        if (source != null) {
            GameAnalyst.logPremiumEarn(amount, App.inst().getGameData().getPremiumCurrencyAmount(), source);
        }
    }

    public static void spendPremiumCurrency(double amount, AnalyticsEvents.PremiumSpend.Source source) {
        App.inst().getGameLogic().changePremiumCurrency(-amount);
        if (source != null) {
            GameAnalyst.logPremiumSpend(amount, App.inst().getGameData().getPremiumCurrencyAmount(), source);
        }
    }
}
