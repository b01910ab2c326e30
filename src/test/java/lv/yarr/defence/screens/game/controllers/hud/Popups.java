package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.soldatix.common.viewcontroller.ViewController;

import java.util.function.Consumer;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;

/**
 * A player's hand on the HUD popups: the HUD and its popup controllers, the shop, and scrolling an
 * actor into view and tapping it. Playing on at the clock's pace is {@link Play#until}.
 */
public final class Popups {
    private Popups() {
    }

    /**
     * A played start (see {@link GameHarness#bootPlayed}) where the setup was done through the
     * game's own logic and saved, and the game started again with the same services and store.
     */
    public static App bootPlayed(RecordingResolver services, PurchaseManager store, Consumer<App> setup) {
        App app = GameHarness.bootPlayed(services, store);
        setup.accept(app);
        app.pause();
        return GameHarness.boot(new AppParams(), services, store);
    }

    /** Builds a working harvester on the first free tile, as if the player had built one. */
    public static void harvester(App app) {
        GridPoint2 tile = Play.allowedTile(app, BuildingType.HARVESTER);
        app.getGameLogic().build(BuildingType.HARVESTER, tile.x, tile.y, true, 0, true);
    }

    public static HudController hud(App app) {
        return GameHarness.gameScreen(app).getSystem(HudController.class);
    }

    public static <T extends ViewController> T controller(App app, Class<T> type) {
        return hud(app).getViewControllers().get(type);
    }

    /** The HUD stage's root, where the popups are. */
    public static Group hudRoot(App app) {
        return hud(app).getTopHud().btnShop.getStage().getRoot();
    }

    /** Opens the shop from the top HUD's button. */
    public static ShopPopupViewController openShop(App app) {
        tap(app, hud(app).getTopHud().btnShop);
        return controller(app, ShopPopupViewController.class);
    }

    /** Taps the shop's close button. */
    public static void closeShop(App app) {
        tap(app, controller(app, ShopPopupViewController.class).headerCloseButton);
    }

    /** The buy button of the open shop's super cash pack at the index (0 = the smallest). */
    public static Actor premiumPackButton(App app, int index) {
        Group item = (Group) controller(app, ShopPopupViewController.class).premiumItemHolder.getChildren().get(index);
        return item.findActor("btnPurchase");
    }

    /** The root of the popup that holds the actor (the child of a popup holder). */
    public static Group popupRoot(Actor actor) {
        Actor root = actor;
        while (root.getParent() != null && !isPopupHolder(root.getParent())) root = root.getParent();
        return (Group) root;
    }

    private static boolean isPopupHolder(Group group) {
        return "popupHolder".equals(group.getName()) || "paddedPopupHolder".equals(group.getName());
    }

    /** Scrolls the actor into view, as a swipe would, and taps it; then one frame. */
    public static void tap(App app, Actor actor) {
        if (actor == null) throw new IllegalArgumentException("Nothing to tap");
        GameHarness.frames(app, 1);
        for (Actor parent = actor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ScrollPane) {
                ScrollPane pane = (ScrollPane) parent;
                Vector2 at = actor.localToActorCoordinates(pane.getActor(), new Vector2());
                pane.scrollTo(at.x, at.y, actor.getWidth(), actor.getHeight());
                pane.updateVisualScroll();
                GameHarness.frames(app, 1);
            }
        }
        GameHarness.tap(actor);
        GameHarness.frames(app, 1);
    }

    /** Taps the button or label that shows the text in the open popups (the top one first). */
    public static void tapText(App app, String text) {
        Actor actor = GameHarness.findByText(hudRoot(app).findActor("popupHolder"), text);
        if (actor == null) actor = GameHarness.findByText(hudRoot(app).findActor("paddedPopupHolder"), text);
        if (actor == null) throw new IllegalArgumentException("No \"" + text + "\" in the popups");
        tap(app, actor);
    }
}
