/*
 * Builds a fresh event per dispatch and fills in a currency type, an amount and two analytics
 * source fields, one premium and one soft, before handing it to the event manager.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.data.CurrencyType;

public class ShowCurrencyRewardPopupEvent extends ShowRewardPopupEvent {

    private CurrencyType currencyType;
    private double rewardAmount;
    private AnalyticsEvents.PremiumEarn.Source premiumRewardSource;
    private AnalyticsEvents.SoftEarn.Source softRewardSource;

    public CurrencyType getCurrencyType() {
        return currencyType;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }

    public AnalyticsEvents.PremiumEarn.Source getPremiumRewardSource() {
        return premiumRewardSource;
    }

    public AnalyticsEvents.SoftEarn.Source getSoftRewardSource() {
        return softRewardSource;
    }

    public static void dispatch(EventManager eventManager, CurrencyType currencyType, double rewardAmount,
                                AnalyticsEvents.PremiumEarn.Source premiumRewardSource,
                                AnalyticsEvents.SoftEarn.Source softRewardSource) {
        // A new object on each call means a listener that keeps the event sees stable values,
        // since later dispatches cannot overwrite it.
        ShowCurrencyRewardPopupEvent event = new ShowCurrencyRewardPopupEvent();
        event.currencyType = currencyType;
        event.rewardAmount = rewardAmount;
        // Both source fields are stored exactly as passed, whatever currencyType is; nothing here
        // chooses between them.
        event.premiumRewardSource = premiumRewardSource;
        event.softRewardSource = softRewardSource;
        eventManager.dispatchEvent(event);
    }

}
