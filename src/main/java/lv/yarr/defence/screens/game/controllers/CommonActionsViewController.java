/*
 * Backs the LML view registered under the id "Common" and binds its navigateToShop action, which
 * raises the shop popup event. The controller joins the main HUD's view-controller set and reuses
 * that HUD's LML parser.
 */
package lv.yarr.defence.screens.game.controllers;

import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.events.ShowShopPopupEvent;

public class CommonActionsViewController extends LmlViewController {
    private final GameContext ctx;

    public CommonActionsViewController(GameContext ctx, HudController mainHudController) {
        super(mainHudController.getViewControllers(), mainHudController.getLmlParser());
        this.ctx = ctx;
    }

    @Override
    public String getViewId() {
        return "Common";
    }

    /**
     * The LML action name matches the method name.
     */
    @LmlAction void navigateToShop() {
        ShowShopPopupEvent.dispatch(ctx.getEvents());
    }
}
