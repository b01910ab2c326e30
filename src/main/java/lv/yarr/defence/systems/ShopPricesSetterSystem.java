/*
 * Copies store-localised prices from the purchase controller into the shop data, then dispatches
 * ShopPricesUpdatedEvent so listeners can refresh. Prices are set at construction if the
 * controller is already ready, and again whenever a PurchaseControllerInstalledEvent arrives.
 * Premium currency packs, the no-ads item and two special offers are updated. Any product without
 * purchase info keeps its previous local price.
 */
package lv.yarr.defence.systems;

import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.systems.AppSystemAdapter;

import lv.yarr.defence.App;
import lv.yarr.defence.data.shop.ShopData;
import lv.yarr.defence.data.shop.ShopPremiumCurrencyItemData;
import lv.yarr.defence.events.PurchaseControllerInstalledEvent;
import lv.yarr.defence.events.ShopPricesUpdatedEvent;
import lv.yarr.defence.purchases.PurchaseController;
import lv.yarr.defence.purchases.PurchaseInfo;
import lv.yarr.defence.purchases.PurchaseKey;

public class ShopPricesSetterSystem extends AppSystemAdapter implements EventHandler {

    public ShopPricesSetterSystem() {
        // Registering before the ready check means a controller installed after construction still
        // triggers a refresh.
        App.inst().getEvents().addHandler(this, PurchaseControllerInstalledEvent.class);

        if (App.inst().getPurchaseController().isReady()) {
            refreshPrices();
        }
    }

    @Override
    public void handle(EventInfo info, EventParams eventParams) {
        if (info instanceof PurchaseControllerInstalledEvent) {
            refreshPrices();
        }
    }

    /**
     * The update event is dispatched even if no product had purchase info.
     */
    private void refreshPrices() {
        PurchaseController purchaseController = App.inst().getPurchaseController();
        ShopData shopData = App.inst().getGameData().getShopData();

        for (ShopPremiumCurrencyItemData data : shopData.getPremiumCurrencyItems()) {
            PurchaseInfo purchaseInfo = purchaseController.getPurchaseInfo(data.purchaseKey);
            if (purchaseInfo != null) {
                data.setLocalPrice(purchaseInfo.localPrice);
            }
        }

        PurchaseInfo removeAdsInfo = purchaseController.getPurchaseInfo(PurchaseKey.NO_ADS);
        if (removeAdsInfo != null) {
            shopData.getNoAdsItem().setLocalPrice(removeAdsInfo.localPrice);
        }

        PurchaseInfo starterPackInfo = purchaseController.getPurchaseInfo(PurchaseKey.STARTER_PACK);
        if (starterPackInfo != null) {
            // getSpecialOffer must return an item for STARTER_PACK and LASER_PACK whenever the
            // store has info for them.
            shopData.getSpecialOffer(PurchaseKey.STARTER_PACK).setLocalPrice(starterPackInfo.localPrice);
        }

        PurchaseInfo laserPackInfo = purchaseController.getPurchaseInfo(PurchaseKey.LASER_PACK);
        if (laserPackInfo != null) {
            shopData.getSpecialOffer(PurchaseKey.LASER_PACK).setLocalPrice(laserPackInfo.localPrice);
        }

        ShopPricesUpdatedEvent.dispatch(App.inst().getEvents());
    }

    @Override
    public void dispose() {
        // Unregisters so a later controller install does not update this disposed system.
        App.inst().getEvents().removeHandler(this);
    }
}
