/*
 * Runs time-limited purchase offers: each entry of offersData stores in preferences when it was
 * first shown and whether it was bought, and that state decides which offer comes next. When the
 * game phase turns IDLE, the first offer that is neither expired nor bought is shown once the
 * selected map reaches its level. A new game session shows it again while it can still be bought.
 * A purchase event from the app-wide event bus marks the offer bought and dispatches popups for
 * its coin, premium, element and text rewards.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.PreferencesHelper;
import lv.yarr.defence.App;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.shop.ShopChestItemType;
import lv.yarr.defence.data.shop.ShopOfferItemData;
import lv.yarr.defence.events.OfferPurchasedEvent;
import lv.yarr.defence.purchases.PurchaseKey;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.ShowCurrencyRewardPopupEvent;
import lv.yarr.defence.screens.game.events.ShowElementsRewardPopupEvent;
import lv.yarr.defence.screens.game.events.ShowOfferEvent;
import lv.yarr.defence.screens.game.events.ShowStringRewardPopupEvent;
import lv.yarr.defence.screens.game.events.StartGameSessionEvent;

public class OfferSystem extends EntitySystem implements EventHandler {
    /**
     * Preferences file that holds the show time and bought flag of every offer, each under that
     * offer's showTimeKey.
     */
    private static final String PREFS_NAME = "starter_pack_system";

    /**
     * Order matters: getNextOffer and getCurrentOffer scan from the start, so the second offer is
     * considered only after the first has expired or been bought. The numbers are the minimum map
     * level and the availability window in seconds, so 86400 gives 86,400,000 ms after the first
     * show.
     */
    public Array<OfferData> offersData = new Array<OfferData>(new OfferData[] {
        new OfferData(PurchaseKey.STARTER_PACK, 12, 86400, "ROCKET CANNON", "ROCET\nCANNON", "packShownTime2",
                AnalyticsEvents.PremiumEarn.Source.SHOP_STARTER_PACK, AnalyticsEvents.SoftEarn.Source.STARTER_PACK),
        new OfferData(PurchaseKey.LASER_PACK, 81, 86400, "2 LASER CANNONS", "2 LASER\nCANNONS", "laser_pack",
                AnalyticsEvents.PremiumEarn.Source.SHOP_LASER_PACK,
                AnalyticsEvents.SoftEarn.Source.LASER_PACK),
    });

    private GameContext ctx;
    private final PreferencesHelper prefHelper;

    public OfferSystem(GameContext ctx) {
        this.ctx = ctx;
        prefHelper = new PreferencesHelper(PREFS_NAME);
        // Restores the saved show times and bought flags before any event can query the offers.
        for (OfferData offerData : offersData) {
            offerData.load(prefHelper);
        }
    }

    @Override
    public void addedToEngine(Engine e) {
        // Purchases arrive on the app-wide bus, while phase and session events come from this
        // game's own bus, so the handler is registered on both and removed from both in
        // removedFromEngine.
        App.inst().getEvents().addHandler(this, OfferPurchasedEvent.class);
        ctx.getEvents().addHandler(this, GamePhaseChangedEvent.class, StartGameSessionEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams eventParams) {
        if (eventInfo instanceof GamePhaseChangedEvent) {
            if (((GamePhaseChangedEvent) eventInfo).getPhase() == GamePhase.IDLE) {
                // Nothing to offer once every offer has expired or been bought.
                if (!hasNextOffer()) return;
                OfferData currentOffer = getNextOffer();
                // The show time is written only once, so an offer that was already shown keeps its
                // original window instead of restarting it at every IDLE phase.
                if (currentOffer.isAlreadyShown()) return;
                int currentLevel = App.inst().getGameData().getSelectedMapData().getLevel();
                // Too early in progression; the same offer is checked again at the next IDLE
                // phase.
                if (currentLevel < currentOffer.getMinRequiredLevel()) return;
                makeAvailable(currentOffer);
            }
        }
        else if (eventInfo instanceof OfferPurchasedEvent) {
            claimReward(((OfferPurchasedEvent) eventInfo).getPurchaseKey());
        }
        else if (eventInfo instanceof StartGameSessionEvent) {
            // Presents again an offer that was shown earlier, including one restored from
            // preferences, for as long as its window is open.
            if (hasNextOffer() && getNextOffer().isAvailableToBuy()) {
                ShowOfferEvent.dispatch(getNextOffer(), ctx.getEvents());
            }
        }
    }

    @Override
    public void removedFromEngine(Engine e) {
        ctx.getEvents().removeHandler(this);
        App.inst().getEvents().removeHandler(this);

    }

    /**
     * Nothing runs per frame; all work happens in handle.
     */
    @Override
    public void update(float deltaTime) {
    }

    private boolean hasNextOffer() {
        return getNextOffer() != null;
    }

    /**
     * Returns the first offer that has been shown, has not expired and is not bought, or null.
     * Unlike getNextOffer, it skips offers that were never shown.
     */
    public OfferData getCurrentOffer(){
        for (OfferData offerData : offersData) {
            if(offerData.isAvailableToBuy())return offerData;
        }
        return null;
    }

    /**
     * Returns the first offer that is not expired and not bought, whether shown or not. An unshown
     * offer cannot expire, because isExpired needs a non-zero show time.
     */
    private OfferData getNextOffer() {
        for (OfferData offerData : offersData) {
            if (!offerData.isExpiredOrBought()) {
                return offerData;
            }
        }
        return null;
    }

    /**
     * Matches purchase keys by identity and returns null for a key that is not in offersData.
     */
    public OfferData getOffer(PurchaseKey purchase){
        for (OfferData data : offersData) {
            if(data.purchaseKey == purchase)return data;
        }
        return null;
    }

    /**
     * Expects purchaseKey to belong both to an entry of offersData and to a special offer in the
     * shop data. The offer is marked bought and saved before any reward is built.
     */
    public void claimReward(PurchaseKey purchaseKey) {
        ShopOfferItemData offerItemData = ctx.getData().getShopData().getSpecialOffer(purchaseKey);
        OfferData nextOffer = getOffer(purchaseKey);
        nextOffer.setBought(prefHelper);

        for (BuildingType type : offerItemData.getFreeBuildings()) {
            ctx.getData().addFreeBuild(type);
        }

        int count = offerItemData.getElementsAmount();
        // Random elements are drawn with the common-chest distribution, and then the offer's fixed
        // extras are added per key. For example, a drawn 3 plus an extra 2 gives 5, and a key that
        // was not drawn starts from 0.
        ObjectIntMap elementsReward = ctx.getLogic().distributeElements(count,
                Const.CHEST_ELEMENTS_DISTRIBUTION.get(ShopChestItemType.COMMON));

        for (Object item : offerItemData.getAdditionalElements()) {
            ObjectIntMap.Entry entry = (ObjectIntMap.Entry) item;
            elementsReward.put(entry.key, elementsReward.get(entry.key, 0) + entry.value);
        }

        // Runs after the sums, so the fixed extras are included in the overflow correction.
        ctx.getLogic().fixElementsDistributionOverflows(elementsReward);

        // Coins carry the soft-currency analytics source and premium carries the premium source;
        // each popup gets null for the other source.
        ShowCurrencyRewardPopupEvent.dispatch(ctx.getEvents(),
                CurrencyType.COINS,
                offerItemData.getCoinAmount(),
                null, nextOffer.getSoftRewardSource());

        ShowCurrencyRewardPopupEvent.dispatch(ctx.getEvents(),
                CurrencyType.PREMIUM,
                offerItemData.getPremiumAmount(),
                nextOffer.getPremiumRewardSource(),
                null);

        ShowElementsRewardPopupEvent.dispatch(ctx.getEvents(), elementsReward);
        // The popup text is rewardText, which is the fourth constructor argument.
        ShowStringRewardPopupEvent.dispatch(ctx.getEvents(), nextOffer.getRewardText());
    }

    /**
     * Formats whole hours and minutes and truncates the seconds. For example, 5,430,000 ms is 5430
     * s, which is 1 hour with 1830 s left over, giving "1h 30m".
     */
    public String getTimeLeftString(OfferData data) {
        if (data.isExpired()) {
             return "Expired";
        } else {
            float secondsLeft = data.getTimeLeft() / 1000f;
            int hours = (int) (secondsLeft / 3600);
            int minutes = (int) (secondsLeft % 3600 / 60);
            return hours + "h " + minutes + "m";
        }
    }

    /**
     * Saving the show time first starts the availability window; only then is the UI asked to show
     * the offer.
     */
    private void makeAvailable(OfferData data) {
        data.makeAvailable(prefHelper);
        ShowOfferEvent.dispatch(data, ctx.getEvents());
    }

    /**
     * Per-offer state: the fixed settings from the constructor plus the show time and bought flag
     * kept in preferences.
     */
    public static class OfferData {
        private boolean isAlreadyShown;
        private boolean isBought;
        /**
         * Milliseconds from TimeUtils.millis() at the first show; 0 means never shown, and
         * isExpired relies on that.
         */
        private long packShownTime;
        /**
         * The bought flag is stored under this same key with "_bought" appended.
         */
        private String showTimeKey;

        private PurchaseKey purchaseKey;

        private int minRequiredLevel;
        /**
         * In seconds; expireTime converts it to milliseconds.
         */
        private int availabilityTime;

        private String rewardText;
        private String rewardPopupText;

        private AnalyticsEvents.PremiumEarn.Source premiumRewardSource;
        private AnalyticsEvents.SoftEarn.Source softRewardSource;

        public OfferData(PurchaseKey key, int minRequiredLevel, int availabilityTime, String offerName2,
                         String rewardPopupText, String showTimeKey,
                         AnalyticsEvents.PremiumEarn.Source premiumRewardSource,
                         AnalyticsEvents.SoftEarn.Source softRewardSource) {
            this.purchaseKey = key;
            this.minRequiredLevel = minRequiredLevel;
            this.availabilityTime = availabilityTime;

            this.rewardText = offerName2;
            this.rewardPopupText = rewardPopupText;

            this.showTimeKey = showTimeKey;
            this.premiumRewardSource = premiumRewardSource;
            this.softRewardSource = softRewardSource;
        }

        public void load(PreferencesHelper prefs) {
            // The presence of the show-time key is what marks an offer as shown; the bought flag
            // is read only when that key exists.
            if (prefs.contains(showTimeKey)) {
                isAlreadyShown = true;
                packShownTime = prefs.getLong(showTimeKey, 0L);
                isBought = prefs.getBoolean(showTimeKey + "_bought", false);
            }
        }

        private void makeAvailable(PreferencesHelper prefs) {
            isAlreadyShown = true;
            packShownTime = TimeUtils.millis();
            prefs.putLong(showTimeKey, packShownTime);
        }

        private void setBought(PreferencesHelper prefs) {
            isBought = true;
            prefs.putBoolean(showTimeKey + "_bought", isBought);
        }

        private long expireTime() {
            // For example, shown at 1,000,000 ms with 86400 s gives 87,400,000 ms.
            return packShownTime + availabilityTime * 1000;
        }

        public boolean isExpired() {
            // An offer that was never shown (time 0) never counts as expired, so getNextOffer
            // keeps returning it until it is shown.
            return packShownTime > 0 && TimeUtils.millis() >= expireTime();
        }

        public boolean isBought() { return isBought; }

        public boolean isExpiredOrBought() {
            return isExpired() || isBought();
        }

        public boolean isAvailableToBuy() {
            return isAlreadyShown && !isExpired() && !isBought();
        }

        public long getTimeLeft() {
            // Negative once the window has passed; getTimeLeftString checks isExpired before using
            // it.
            return expireTime() - TimeUtils.millis();
        }

        public boolean isAlreadyShown() { return isAlreadyShown; }

        public int getMinRequiredLevel() { return minRequiredLevel; }

        public String getRewardText() { return rewardText; }

        public AnalyticsEvents.PremiumEarn.Source getPremiumRewardSource() { return premiumRewardSource; }

        public PurchaseKey getPurchaseKey() { return purchaseKey; }

        public String getRewardPopupText() { return rewardPopupText; }

        public AnalyticsEvents.SoftEarn.Source getSoftRewardSource() { return softRewardSource; }
    }
}
