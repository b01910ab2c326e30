/*
 * Sets top HUD visibility for each tutorial discovery part. onDiscoveryPartStarted first applies a
 * base state that hides the map, quests, shop, settings button and premium tech speedup. Each part
 * then shows or hides further items, and the method ends by calling topHud.updateView.
 * onDiscoveryPartCompleted resets the flags and header contents it touches to visible and lifts
 * the land-unlock force hide. The helper writes TopHudViewController's package-visible fields and
 * buttons directly.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.tutorial.DiscoveryPart;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class HudDiscoveryHelper {
    private final GameContext ctx;
    TopHudViewController topHud;

    public HudDiscoveryHelper(GameContext ctx, TopHudViewController topHud) {
        this.ctx = ctx;
        this.topHud = topHud;
    }

    public void onDiscoveryPartStarted(DiscoveryPart part) {
        // Base state for every part; the cases below change only what differs. Flags not set here
        // or in a case keep their earlier values, so hideTech set in FIRST_IDLE is still true in
        // SECOND_IDLE unless onDiscoveryPartCompleted ran in between.
        topHud.hideMap = true;
        topHud.hideQuests = true;
        topHud.hideShop = true;
        topHud.btnSettings.setVisible(false);
        ctx.getSessionData().setHidePremiumTechSpeedup(true);

        switch (part) {
            case FIRST_IDLE: {
                // The first idle part also hides both currency headers, which only
                // onDiscoveryPartCompleted shows again.
                getUnlockLandsController().setForceHide(true);
                topHud.headerCoinsContent.setVisible(false);
                topHud.headerPremiumContent.setVisible(false);
                topHud.hideLevelContent = true;
                topHud.hideTech = true;
            } break;
            case FIRST_BATTLE: {
                // The base state hid the settings button, so every case after FIRST_IDLE turns it
                // back on.
                topHud.btnSettings.setVisible(true);
                getUnlockLandsController().setForceHide(true);
                topHud.hideLevelContent = true;
                topHud.hideConstruction = true;
                topHud.hideAccelerate = true;
                topHud.hideRetire = true;
                topHud.hideTech = true;
            } break;
            case SECOND_IDLE: {
                topHud.btnSettings.setVisible(true);
                getUnlockLandsController().setForceHide(true);
                topHud.hideConstruction = true;
                topHud.hideAccelerate = true;
                topHud.hideRetire = true;
            } break;
            case SECOND_BATTLE: {
                topHud.btnSettings.setVisible(true);
                getUnlockLandsController().setForceHide(true);
                topHud.hideConstruction = true;
                topHud.hideAccelerate = true;
                topHud.hideRetire = true;
            } break;
            case THIRD_BATTLE: {
                topHud.btnSettings.setVisible(true);
                getUnlockLandsController().setForceHide(true);
                topHud.hideConstruction = true;
                topHud.hideRetire = true;
            } break;
            case FOURTH_IDLE: {
                topHud.btnSettings.setVisible(true);
                // Here only setForceHidePremiumUnlock is called; setForceHide is left as it was.
                getUnlockLandsController().setForceHidePremiumUnlock(true);
            } break;
            case FOURTH_BATTLE: {
                topHud.btnSettings.setVisible(true);
                getUnlockLandsController().setForceHidePremiumUnlock(true);
                topHud.hideRetire = true;
            } break;
            case FIFTH_IDLE: {
                topHud.btnSettings.setVisible(true);
                // From FIFTH_IDLE on, the premium tech speedup is shown again, undoing the base
                // state set at the top.
                ctx.getSessionData().setHidePremiumTechSpeedup(false);
            } break;
            case QUESTS: {
                topHud.hideQuests = false;
                topHud.btnSettings.setVisible(true);
                ctx.getSessionData().setHidePremiumTechSpeedup(false);
            } break;
            case SHOP: {
                topHud.hideShop = false;
                topHud.hideQuests = false;
                topHud.btnSettings.setVisible(true);
                ctx.getSessionData().setHidePremiumTechSpeedup(false);
            } break;
            case TEN_IDLE: {
                topHud.hideShop = false;
                topHud.hideQuests = false;
                topHud.btnSettings.setVisible(true);
                ctx.getSessionData().setHidePremiumTechSpeedup(false);
            } break;
            case MAP_UNLOCK: {
                topHud.hideShop = false;
                topHud.hideQuests = false;
                topHud.btnSettings.setVisible(true);
                ctx.getSessionData().setHidePremiumTechSpeedup(false);
                // MAP_UNLOCK is the only part that shows the map button.
                topHud.hideMap = false;
            } break;
        }

        topHud.updateView();
    }

    public void onDiscoveryPartCompleted() {
        getUnlockLandsController().setForceHide(false);
        topHud.btnSettings.setVisible(true);
        topHud.hideMap = false;
        topHud.hideQuests = false;
        topHud.hideShop = false;
        topHud.hideTech = false;
        topHud.hideConstruction = false;
        topHud.hideAccelerate = false;
        topHud.hideRetire = false;
        topHud.hideLevelContent = false;
        topHud.hideWaveContent = false;
        topHud.headerCoinsContent.setVisible(true);
        topHud.headerPremiumContent.setVisible(true);
        topHud.updateView();
        ctx.getSessionData().setHidePremiumTechSpeedup(false);
    }

    private UnlockLandsController getUnlockLandsController() {
        // Reaches the land-unlock controller through the tile layer render system on topHud's
        // context, looked up again on each call.
        return topHud.ctx.getSystem(TileLayerRenderSystem.class).getUnlockLandsController();
    }
}
