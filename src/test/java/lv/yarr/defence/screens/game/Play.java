package lv.yarr.defence.screens.game;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.soldatix.common.viewcontroller.ViewController;

import lv.yarr.defence.App;
import lv.yarr.common.RemoteConst;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.GridArea;
import lv.yarr.defence.desktop.DesktopActionResolver;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.InfoComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.controllers.BuildingController;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.HeadlessGdx;

/**
 * Plays the game for the gameplay tests: a start where the consent was answered and the tutorial
 * and HUD discovery are done, real-time waits (popups and ads run on libGDX's Timer), and a
 * finger dragging a building from the bottom pane onto a tile.
 */
public final class Play {
    private Play() {
    }

    /** A fresh install whose first start is behind it: the game as a player has it on map COMMON. */
    public static App bootPlayed() {
        return GameHarness.bootPlayed(new DesktopActionResolver(), new DesktopPurchaseManager());
    }

    /**
     * Ends the test's game: the App is disposed and libGDX's Timer, which outlives it, is emptied,
     * so no popup or ad task of this game runs in the next one.
     */
    public static void end() {
        Timer.instance().clear();
        if (App.isInst()) App.inst().dispose();
    }

    /**
     * As {@link #bootPlayed()}, with the setup (say technologies unlocked) done through the game's
     * own logic, saved, and the game started again, so the popups the setup raises are behind the
     * player.
     */
    public static App bootPlayed(Consumer<App> setup) {
        App app = bootPlayed();
        setup.accept(app);
        app.pause();
        return GameHarness.boot();
    }

    /** Ends the building's construction or upgrade, as its timer running out does. */
    public static void finishTimer(App app, Entity building) {
        BuildingComponent cBuilding = BuildingComponent.get(building);
        if (!cBuilding.isUpgrading()) return;
        cBuilding.forceFinishUpgrade();
        // The timer reads the clock: the forced end is 10 ms after the start.
        if (!until(app, () -> !cBuilding.isUpgrading(), 2)) throw new IllegalStateException("The timer did not end");
    }

    public static GameScreen screen(App app) {
        return GameHarness.gameScreen(app);
    }

    /** Frames of 1/30 s at the pace of the clock, so the Timer tasks of popups and ads run too. */
    public static void play(App app, float seconds) {
        until(app, () -> false, seconds);
    }

    /** Plays until the condition holds (true) or the time is up (false). */
    public static boolean until(App app, BooleanSupplier condition, float maxSeconds) {
        long end = System.currentTimeMillis() + (long) (maxSeconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            HeadlessGdx.frame(app);
            try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Frames as fast as they run (game time only), until the condition holds (true) or the count is spent. */
    public static boolean framesUntil(App app, BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (condition.getAsBoolean()) return true;
            HeadlessGdx.frame(app);
        }
        return condition.getAsBoolean();
    }

    /** The enemies on the field. */
    public static Array<EnemyController.Node> enemies(App app) {
        return screen(app).getSystem(EnemyController.class).getNodes();
    }

    /**
     * Taps the fight button and plays until the "Level N" banner (a Timer of 1.5 s) has made way
     * for the first enemy.
     */
    public static void startFight(App app) {
        tapHud(app, "btnMission");
        if (!until(app, () -> enemies(app).size > 0, 5)) throw new IllegalStateException("No enemy came");
    }

    /** A finger drags the map by dy screen pixels (up when negative), as the player scrolls it. */
    public static void dragWorld(App app, int dy) {
        int x = HeadlessGdx.WIDTH / 2, y = HeadlessGdx.HEIGHT / 2;
        app.getInput().touchDown(x, y, 0, 0);
        for (int i = 1; i <= 10; i++) {
            app.getInput().touchDragged(x, y + dy * i / 10, 0);
            GameHarness.frames(app, 1);
        }
        app.getInput().touchUp(x, y + dy, 0, 0);
        GameHarness.frames(app, 30);
    }

    /** The first tile, from the top of the map down, where the map allows the building. */
    public static GridPoint2 allowedTile(App app, BuildingType type) {
        GameMapController map = screen(app).getSystem(GameMapController.class);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 20; x++) {
                if (screen(app).getSystem(TileLayerRenderSystem.class).getNode(x, y, true) == null) continue;
                if (map.buildAllowed(GridArea.resolve(type), x, y)) return new GridPoint2(x, y);
            }
        }
        throw new IllegalStateException("No tile allows " + type);
    }

    /**
     * A finger takes the building from the bottom pane, drags it up and lets it go over the tile
     * (its anchor tile, as the drag session looks it up).
     */
    public static void dragBuilding(App app, BuildingType type, int tileX, int tileY) {
        GameScreen screen = screen(app);
        Actor item = screen.getSystem(HudController.class).getBottomHud().getBuildingRootActor(type);
        InputProcessor input = app.getInput();
        // The pane scrolls sideways: bring the item into view first, as a swipe does.
        ScrollPane pane = (ScrollPane) item.getParent().getParent();
        pane.scrollTo(item.getX(), item.getY(), item.getWidth(), item.getHeight());
        pane.updateVisualScroll();
        GameHarness.frames(app, 1);

        Vector2 start = item.localToScreenCoordinates(new Vector2(item.getWidth() / 2f, item.getHeight() / 2f));
        input.touchDown((int) start.x, (int) start.y, 0, 0);
        input.touchDragged((int) start.x, (int) start.y - 40, 0);
        GameHarness.frames(app, 1);

        Vector2 drop = dropPoint(app, type, tileX, tileY);
        input.touchDragged((int) drop.x, (int) drop.y, 0);
        GameHarness.frames(app, 1);
        input.touchUp((int) drop.x, (int) drop.y, 0, 0);
        GameHarness.frames(app, 1);
    }

    /** The building entity whose footprint covers the tile, or null. */
    public static Entity building(App app, int tileX, int tileY) {
        return screen(app).getSystem(BuildingController.class).findBuilding(tileX, tileY, true);
    }

    /** Drags the building onto the first allowed tile and returns its entity. */
    public static Entity build(App app, BuildingType type) {
        GridPoint2 tile = allowedTile(app, type);
        dragBuilding(app, type, tile.x, tile.y);
        return building(app, tile.x, tile.y);
    }

    public static Actor actor(Entity entity) {
        return ActorComponent.get(entity).getActor();
    }

    /**
     * Taps the building, then the tip of the region (e.g. "tip-upgrade") that shows over it, as a
     * player opens the building's popup.
     */
    public static void tapTip(App app, Entity building, String region) {
        GameHarness.tap(actor(building));
        tapShownTip(app, building, region);
    }

    /** Taps the tip of the region once it shows over the building by itself (a full harvester's, a ready tower's). */
    public static void tapShownTip(App app, Entity building, String region) {
        Entity tip = null;
        for (int i = 0; i < 300 && tip == null; i++) {
            GameHarness.frames(app, 1);
            tip = visibleTip(app, building, region);
        }
        if (tip == null) throw new IllegalStateException("No " + region + " over the building; popups: "
                + hud(app, "popupHolder") + " " + hud(app, "paddedPopupHolder"));
        GameHarness.frames(app, 30);
        GameHarness.tap(actor(tip));
        GameHarness.frames(app, 5);
    }

    private static Entity visibleTip(App app, Entity owner, String region) {
        for (Entity entity : screen(app).getEngine().getEntities()) {
            InfoComponent info = InfoComponent.mapper.get(entity);
            SpatialBindComponent bind = SpatialBindComponent.mapper.get(entity);
            if (info == null || bind == null || bind.getParent() != owner) continue;
            if (info.toString().endsWith(":" + region) && actor(entity).isVisible()) return entity;
        }
        return null;
    }

    /** A HUD view controller, e.g. a popup's. */
    public static <T extends ViewController> T view(App app, Class<T> type) {
        return screen(app).getSystem(HudController.class).getViewControllers().get(type);
    }

    /** A HUD actor by id, e.g. a popup's button. */
    public static <T extends Actor> T hud(App app, String id) {
        return screen(app).getSystem(HudStageSystem.class).getStage().getRoot().findActor(id);
    }

    /** Taps the HUD actor with the id and lets the game run a few frames. */
    public static void tapHud(App app, String id) {
        Actor actor = hud(app, id);
        if (actor == null) throw new IllegalStateException("No HUD actor " + id);
        GameHarness.tap(actor);
        GameHarness.frames(app, 5);
    }

    /**
     * The screen point where the finger holds the building so that it lands on the tile: the
     * dragged building's bottom middle sits the drag origin's offset above the finger, and the
     * drag session looks the anchor tile up half a tile left of / above that point for wide / tall
     * buildings.
     */
    public static Vector2 dropPoint(App app, BuildingType type, int tileX, int tileY) {
        GameScreen screen = screen(app);
        Stage hud = screen.getSystem(HudStageSystem.class).getStage();
        TileLayerRenderSystem tiles = screen.getSystem(TileLayerRenderSystem.class);
        float size = tiles.getTileSize();
        Vector2 world = new Vector2(tiles.getTileWorldPos(tileX, tileY, Align.center));
        switch (GridArea.resolve(type)) {
            case RECT_1x2: world.add(0, -size / 2); break;
            case RECT_2x1: world.add(size / 2, 0); break;
            case SQUARE_2x2: world.add(size / 2, -size / 2); break;
            case SQUARE_3x3: world.add(size, -size / 2); break;
            default: break;
        }
        Vector2 point = screen.getSystem(WorldGroupSystem.class).getWorldGroup().localToScreenCoordinates(world);
        point.y -= app.getCurrentPad();
        hud.screenToStageCoordinates(point);
        point.y -= RemoteConst.getFloat("dragOriginBuildingOffset");
        return hud.stageToScreenCoordinates(point);
    }
}
