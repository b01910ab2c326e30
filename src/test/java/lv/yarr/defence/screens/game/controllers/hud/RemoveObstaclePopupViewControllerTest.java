/*
 * Clears an obstacle through its tip and the remove popup. The obstacle nearest the screen centre
 * is tapped. Its price must read 300, and the button stays disabled until coins are added.
 * Clearing must take exactly the price, remove the obstacle from the map data and the engine, log
 * an ObstacleRemoved event and count one removal. The next obstacle then costs 333. obstacleInView
 * ranks obstacles by the screen distance of their actors' centres.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.ashley.utils.ImmutableArray;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.entities.components.ObstacleComponent;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.HeadlessGdx;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.defence.screens.game.controllers.hud.Popups.controller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Clearing an obstacle for coins, each one dearer than the last. */
public class RemoveObstaclePopupViewControllerTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void anObstacleIsClearedForItsPriceOnceTheCoinsSuffice() {
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());
        GameScreen ctx = GameHarness.gameScreen(app);
        MapData map = ctx.getData().getSelectedMapData();
        // Obstacle count before clearing, to check that exactly one goes.
        int obstacles = map.getObstacles().size;
        Entity obstacle = obstacleInView(ctx);
        RemoveObstaclePopupViewController popup = controller(app, RemoveObstaclePopupViewController.class);

        Play.tapTip(app, obstacle, "tip-destroy");
        assertTrue(popup.isShown());
        assertEquals("300", popup.lblRemoveValue.getText().toString());
        assertTrue("40 coins don't clear it", popup.btnRemove.isDisabled());

        // Adding 1000 coins while the popup is open must enable the button, so the popup follows
        // coin changes as they happen.
        app.getGameLogic().changeCoins(1000, null);
        assertFalse(popup.btnRemove.isDisabled());
        double coins = map.getCoins();
        Popups.tapText(app, "CLEAR");

        assertFalse(popup.isShown());
        // The price is taken from the balance the moment before CLEAR, within a double tolerance.
        assertEquals(coins - 300, map.getCoins(), 1e-6);
        assertEquals(obstacles - 1, map.getObstacles().size);
        // The true argument makes contains compare by identity, so this very entity must be gone
        // from the engine.
        assertFalse(ctx.getEngine().getEntities().contains(obstacle, true));
        assertNotNull(services.event("ObstacleRemoved"));
        assertEquals(1, map.getObstaclesRemovedAmount());

        // The nearest obstacle is looked up again, since the first one no longer exists.
        Play.tapTip(app, obstacleInView(ctx), "tip-destroy");
        // After one removal the price goes from 300 to 333.
        assertEquals("333", popup.lblRemoveValue.getText().toString());
        Popups.tapText(app, "CANCEL");
        assertFalse(popup.isShown());
    }

    /** The obstacle nearest the middle of the screen. */
    private static Entity obstacleInView(GameScreen ctx) {
        // Every entity with an ObstacleComponent, whatever other components it has.
        ImmutableArray<Entity> obstacles = ctx.getEngine().getEntitiesFor(Family.all(ObstacleComponent.class).get());
        Entity nearest = null;
        float best = Float.MAX_VALUE;
        for (Entity obstacle : obstacles) {
            com.badlogic.gdx.scenes.scene2d.Actor actor = Play.actor(obstacle);
            // The actor's centre, in its own coordinates, converted to screen coordinates.
            Vector2 at = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            // Distance to the middle of the headless screen size.
            float distance = at.dst(HeadlessGdx.WIDTH / 2f, HeadlessGdx.HEIGHT / 2f);
            // The strict comparison keeps the first of equally near obstacles; with no obstacles
            // the method returns null.
            if (distance < best) {
                best = distance;
                nearest = obstacle;
            }
        }
        return nearest;
    }
}
