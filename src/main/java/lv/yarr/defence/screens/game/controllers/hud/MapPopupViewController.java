/*
 * Runs the map selection popup: a ShowMapPopupEvent parses the map template, adds it as a HUD
 * popup and builds one item controller per land and island container, keyed by that item's data
 * object. select compares each controller's data by identity and tells it whether it is selected,
 * which drives its enter button, stroke and bounce. root marks whether the popup is up; update
 * ticks items only while it is set, and hide disposes every item controller and empties the map so
 * the next show rebuilds them. initialize must run before show, because the stroke shader it
 * creates is handed out while the template is parsed.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ShaderMimicActor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Disposable;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapIslandData;
import lv.yarr.defence.data.MapLandData;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.HudHeaderController;
import lv.yarr.defence.screens.game.common.HudProgressBar;
import lv.yarr.defence.screens.game.events.ShowMapPopupEvent;
import lv.yarr.defence.screens.game.events.ShowMessagePopupEvent;
import lv.yarr.defence.utils.Tweens;

public class MapPopupViewController extends LmlViewController implements EventHandler {
    private static final String TAG = MapPopupViewController.class.getSimpleName();

    /**
     * Filled by the LML parser when show parses the template, so both are only usable after that
     * parse.
     */
    @LmlActor Group header;
    @LmlActor ScrollPane mapScrollPane;

    private GameContext ctx;
    private HudController hud;
    private Actor root;
    private HudHeaderController headerController;

    /**
     * Item controllers of the shown popup, keyed by each item's data object; filled by addLandItem
     * and addIslandItem, emptied by hide.
     */
    private final ArrayMap<Object, ItemViewController> itemViewControllers = new ArrayMap<>();

    /**
     * Created in initialize, handed to every stroke actor built by createLandStroke, and released
     * in dispose.
     */
    private ShaderProgram shader;

    public MapPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());

        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group sceneRoot) {
        super.initialize(sceneRoot);

        // From here on, any dispatcher of ShowMapPopupEvent can open the popup.
        ctx.getEvents().addHandler(this, ShowMapPopupEvent.class);

        // Has to exist before the first show, since parsing the template is where createLandStroke
        // passes this shader to each stroke.
        shader = new ShaderProgram(Gdx.files.internal("shaders/default.vert"), Gdx.files.internal("shaders/widget-highlight.frag"));
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Items are ticked only while the popup is up; after hide the map is empty anyway.
        if (isShown()) {
            for (int i = 0; i < itemViewControllers.size; i++) {
                itemViewControllers.getValueAt(i).update(delta);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        ctx.getEvents().removeHandler(this);

        // Hiding before the shader is released takes down the popup and disposes the item
        // controllers first; hide does nothing when no popup is shown.
        hide();

        if (shader != null) {
            shader.dispose();
            shader = null;
        }
    }

    @Override
    public void handle(EventInfo event, EventParams eParams) {
        if (event instanceof ShowMapPopupEvent) {
            // Opens with the land of the event's map type preselected.
            show(((ShowMapPopupEvent) event).getTypeToSelect());
        }
    }

    public boolean isShown() {
        return root != null;
    }

    private void show(MapType type) {
        // A second event while open is ignored, so the popup and its controllers are never built
        // twice.
        if (isShown()) return;

        // LML actions referenced by the template, such as the progress bar and stroke factories
        // below, run during this parse.
        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/map/pu-map.lml"));
        hud.addPopup(root, true);
        stage.setKeyboardFocus(root);

        headerController = new HudHeaderController(header);

        // The requested type must name an unlocked land: select marks its controller selected, and
        // LandViewController.changeState throws IllegalStateException for a locked one.
        LandInfo selectedLandInfo = addItems(type);
        // Not animated, so the initial highlight appears without the bounce.
        select(selectedLandInfo.data, false);
        // The selected container's top padding is the vertical position fed into the scroll below.
        float itemHeight = selectedLandInfo.root.getPadTop();
        // Scroll so that the selected land ends up near the middle of the screen. The new pane is
        // laid out first, as an unlaid pane has no scroll range and would stay at the top.
        mapScrollPane.validate();
        mapScrollPane.setScrollY(itemHeight - stage.getHeight() / 2f + 300f);

        GameAnalyst.logMapScreenOpened();
    }

    /**
     * Builds the five land items and eight island items from fixed container names in the parsed
     * template, then returns the LandInfo whose land matches selectedMapType. Each land's view
     * data comes from the saved MapData of its type through createMapLandData.
     */
    private LandInfo addItems(MapType selectedMapType) {
        GameData gameData = ctx.getData();

        LandInfo commonInfo = addLandItem(createMapLandData(gameData.getMapData(MapType.COMMON)), (Container) sceneRoot.findActor("contentLand0"));

        MapLandData lavaLandData = createMapLandData(gameData.getMapData(MapType.LAVA));
        // Only the lava land gets a lock hint; [#ff0000] and [] are libGDX color markup that tint
        // the word boss red when markup is enabled on the font.
        lavaLandData.setLockedDescription("Defeat first [#ff0000]boss []to unlock!");
        LandInfo lavaInfo = addLandItem(lavaLandData, (Container) sceneRoot.findActor("contentLand1"));

        LandInfo desertInfo = addLandItem(createMapLandData(gameData.getMapData(MapType.DESERT)), (Container) sceneRoot.findActor("contentLand2"));

        LandInfo iceInfo = addLandItem(createMapLandData(gameData.getMapData(MapType.ICE)), (Container) sceneRoot.findActor("contentLand3"));

        LandInfo alienInfo = addLandItem(createMapLandData(gameData.getMapData(MapType.ALIEN)), (Container) sceneRoot.findActor("contentLand4"));

        // Each island gets its own new data object, so their identity keys stay distinct even
        // though all eight carry the same text.
        addIslandItem(createIslandComingSoonData(), (Container) sceneRoot.findActor("contentIsland0"));
        addIslandItem(createIslandComingSoonData(), (Container) sceneRoot.findActor("contentIsland1"));
        addIslandItem(createIslandComingSoonData(), (Container) sceneRoot.findActor("contentIsland2"));
        addIslandItem(createIslandComingSoonData(), (Container) sceneRoot.findActor("contentIsland3"));
        addIslandItem(createIslandComingSoonData(), (Container) sceneRoot.findActor("contentIsland4"));
        addIslandItem(createIslandComingSoonData(), (Container) sceneRoot.findActor("contentIsland5"));
        addIslandItem(createIslandComingSoonData(), (Container) sceneRoot.findActor("contentIsland6"));
        addIslandItem(createIslandComingSoonData(), (Container) sceneRoot.findActor("contentIsland7"));

        // Only these five types can be preselected; any other value throws.
        switch (selectedMapType) {
            case COMMON:
                return commonInfo;
            case LAVA:
                return lavaInfo;
            case DESERT:
                return desertInfo;
            case ICE:
                return iceInfo;
            case ALIEN:
                return alienInfo;
            default:
                throw new IllegalStateException("Unknown map type: " + selectedMapType);
        }
    }

    private static MapLandData createComingSoonData() {
        MapLandData data = new MapLandData(null, false, 0, 0, 0, 0, 0);
        data.setLockedDescription("Coming soon!");
        return data;
    }

    /**
     * Copies a MapData snapshot into view data. The map counts as unlocked only in state UNLOCKED,
     * and both the lands count and the exploration level are passed one higher than stored, e.g. 3
     * land entries and level 0 give 4 and 1.
     */
    private static MapLandData createMapLandData(MapData mapData) {
        return new MapLandData(
                mapData.getType(),
                mapData.getState() == MapState.UNLOCKED,
                mapData.getLandsData().size + 1,
                mapData.getExplorationLvl() + 1,
                mapData.getEnemySpawnsKilled(),
                mapData.getEnemySpawnCount(),
                mapData.getPortalsToUnlock());
    }

    /**
     * Island data is always locked and carries the coming-soon text, which IslandViewController
     * shows as a message popup on click.
     */
    private static MapIslandData createIslandComingSoonData() {
        return new MapIslandData(false, "Coming soon!");
    }

    /**
     * The controller wires itself to the container in its constructor; the returned LandInfo lets
     * show find that container and data again.
     */
    private LandInfo addLandItem(MapLandData data, Container container) {
        LandViewController controller = new LandViewController(ctx, hud, data, container);
        itemViewControllers.put(data, controller);
        return new LandInfo(container, data);
    }

    private void addIslandItem(MapIslandData data, Container container) {
        IslandViewController controller = new IslandViewController(ctx, hud, data, container);
        itemViewControllers.put(data, controller);
    }

    /**
     * Identity comparison: only the controller whose data object is data gets true, every other
     * gets false, so at most one item stays selected; an object not in the map deselects all.
     */
    private void select(Object data, boolean animate) {
        for (ItemViewController itemController : itemViewControllers.values()) {
            itemController.changeState(itemController.getData() == data, animate);
        }
    }

    /**
     * Reached only from click listeners of unlocked items, so the selection it makes never trips
     * the locked-item check in changeState.
     */
    private void onItemClicked(Object data) {
        select(data, true);
    }

    //region LML actions
    @LmlAction Actor createProgressBar() {
        // Both bars share the same background drawable and remaining arguments; they differ only
        // in the fill drawable.
        return new HudProgressBar(ctx, "bar-back-land-progress", "bar-land-progress", "screen-map", 400f);
    }

    @LmlAction Actor createPortalProgressBar() {
        return new HudProgressBar(ctx, "bar-back-land-progress", "bar-portal-progress", "screen-map", 400f);
    }

    /**
     * Every stroke gets the one shader created in initialize; the item controllers later tie it to
     * their imgLand.
     */
    @LmlAction Actor createLandStroke() {
        ShaderMimicActor stroke = new ShaderMimicActor();
        stroke.setShader(shader);
        return stroke;
    }

    @LmlAction void hide() {
        // Guarded so the HUD action, onEnterClick and dispose can all call it without removing the
        // popup twice.
        if (!isShown()) return;

        hud.removePopup(root);
        // Clearing root makes isShown false, so update stops ticking the controllers disposed
        // below.
        root = null;

        for (int i = 0; i < itemViewControllers.size; i++) {
            itemViewControllers.getValueAt(i).dispose();
        }
        // Emptying the map lets the next show rebuild fresh controllers from current map data.
        itemViewControllers.clear();

        headerController.dispose();
    }
    //endregion

    public interface ItemViewController extends Disposable {
        void update(float delta);
        /**
         * Must return the object used as this controller's key, since select compares it by
         * identity.
         */
        Object getData();
        void changeState(boolean isSelected, boolean animate);
    }

    /**
     * Binds one land container to its MapLandData. The constructor looks up child actors by name,
     * fills progress labels and bars for unlocked lands and hides progress for locked ones;
     * isSelected decides whether the enter button and stroke show.
     */
    private class LandViewController extends LmlViewController implements ItemViewController {
        private final GameContext ctx;
        private final MapLandData data;
        private final Container root;

        /**
         * Starts false, so the first changeState with true counts as a real change.
         */
        private boolean isSelected;

        ShaderMimicActor landStroke;
        Container contentLand;
        Container contentLandAndTitle;
        Container contentProgress;
        Container portalProgress;
        Button btnEnter;
        Button btnCollect;
        HudProgressBar barLandProgress;
        HudProgressBar barPortalProgress;
        Label lblLandProgress;
        Label lblPortalProgress;
        Image imgLandDisabled;
        Image imgLand;
        Container contentLockDescription;

        public LandViewController(GameContext ctx, HudController hud, MapLandData data, Container root) {
            super(hud.getViewControllers(), hud.getLmlParser());
            this.ctx = ctx;
            this.data = data;
            this.root = root;

            landStroke = (ShaderMimicActor) root.findActor("landStroke");
            contentLand = (Container) root.findActor("contentLand");
            contentLandAndTitle = (Container) root.findActor("contentLandAndTitle");
            contentProgress = (Container) root.findActor("contentProgress");
            portalProgress = (Container) root.findActor("portalProgress");
            btnEnter = (Button) root.findActor("btnEnter");
            btnCollect = (Button) root.findActor("btnCollect");
            barLandProgress = (HudProgressBar) root.findActor("barLandProgress");
            barPortalProgress = (HudProgressBar) root.findActor("barPortalProgress");
            lblLandProgress = (Label) root.findActor("lblLandProgress");
            lblPortalProgress = (Label) root.findActor("lblPortalProgress");
            imgLandDisabled = (Image) root.findActor("imgLandDisabled");
            imgLand = (Image) root.findActor("imgLand");
            contentLockDescription = (Container) root.findActor("lockDescription");

            Label portalsAmount = (Label) root.findActor("lockDescriptionsPortalsAmount");
            // Set for every land, though its lock description is visible only while the land is
            // locked.
            portalsAmount.setText(data.getPortalsToUnlockLand());

            Label lblTitle = (Label) root.findActor("lblTitle");
            if (!data.isUnlocked()) {
                // Locked titles take the skin's disabled color.
                lblTitle.setColor(hud.getLmlParser().getData().getDefaultSkin().getColor("disabled"));
            }

            btnEnter.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onEnterClick();
                }
            });

            // The stroke is tied to imgLand and shown only while the land is selected.
            landStroke.setActor(imgLand);

            // Applies the initial visibility with isSelected still false.
            updateView();

            // Only unlocked lands react to clicks, so the player can never select a locked land.
            if (data.isUnlocked()) {
                root.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onItemClicked(data);
                        // Logs the land's type after the selection is applied.
                        GameAnalyst.logLandSelected(data.type);
                    }
                });
            }

            if (!data.isUnlocked()) {
                contentProgress.setVisible(false);
                portalProgress.setVisible(false);

                // With the bars hidden, the top padding grows by the land bar's height, which
                // moves the land and title down into the space the bars left.
                contentLandAndTitle.padTop(contentLandAndTitle.getPadTop() + barLandProgress.getHeight());
            } else {
                // E.g. 2 of 5 lands gives "Lands 2/5" and a bar filled to 0.4; the portal line
                // works the same way.
                lblLandProgress.setText("Lands " + data.getCurrentProgress() + "/" + data.maxProgress);
                barLandProgress.setProgress((float) data.getCurrentProgress() / data.maxProgress);
                lblPortalProgress.setText("Portals " + data.getPortalsCurrent() + "/" + data.getPortalsMax());
                barPortalProgress.setProgress((float) data.getPortalsCurrent() / data.getPortalsMax());
            }
        }

        @Override
        public Object getData() {
            return data;
        }

        private void onEnterClick() {
            // Switches the map before hide, because hide disposes this controller along with all
            // the others.
            ctx.changeSelectedMap(data.type);
            MapPopupViewController.this.hide();
        }

        private void updateView() {
            imgLand.setVisible(data.isUnlocked());
            imgLandDisabled.setVisible(!data.isUnlocked());

            contentLockDescription.setVisible(!data.isUnlocked());

            btnEnter.setVisible(isSelected);
            landStroke.setVisible(isSelected);
        }

        @Override
        public void changeState(boolean isSelected, boolean animate) {
            // An unchanged state returns early, so repeated select calls neither restart the
            // bounce nor refresh the view.
            if (this.isSelected == isSelected) return;

            if (isSelected && animate) {
                // A bounce already running is left alone, not stacked.
                if (!contentLand.hasActions()) {
                    // Scaling a Container only shows with transform on, so it is enabled for the
                    // bounce (up to 1.1 in 0.025 s, back to 1 over 0.3 s) and the final run action
                    // turns it off again.
                    contentLand.setTransform(true);
                    contentLand.addAction(Actions.sequence(
                            Actions.scaleTo(1.1f, 1.1f, 0.025f, Tweens.Easings.easeInOutQuad),
                            Actions.scaleTo(1f, 1f, 0.3f, Tweens.Easings.easeInOutQuad),
                            Actions.run(new Runnable() {
                                @Override
                                public void run () {
                                    contentLand.setTransform(false);
                                }
                            })));
                }
            }

            // Selecting a locked land breaks the precondition; deselecting one is fine, which
            // select does for every other item.
            if (!data.isUnlocked() && isSelected) throw new IllegalStateException();

            this.isSelected = isSelected;
            updateView();
        }
    }

    /**
     * Follows the same pattern as LandViewController for an island container, without progress
     * bars. Selection also shows rewardContent, and a locked island with a description shows that
     * text as a message popup on click instead of selecting.
     */
    private class IslandViewController extends LmlViewController implements ItemViewController {
        private final GameContext ctx;
        private final MapIslandData data;
        private final Actor root;

        private boolean isSelected;

        ShaderMimicActor landStroke;
        Container contentLand;
        Container rewardContent;
        Container msgContent;
        Label lblMessage;
        Button btnEnter;
        Button btnCollect;
        Image imgLandDisabled;
        Image imgLand;
        Image imgLock;

        public IslandViewController(GameContext ctx, HudController hud, MapIslandData data, Container root) {
            super(hud.getViewControllers(), hud.getLmlParser());
            this.ctx = ctx;
            this.data = data;
            this.root = root;

            landStroke = (ShaderMimicActor) root.findActor("landStroke");
            contentLand = (Container) root.findActor("contentLand");
            rewardContent = (Container) root.findActor("rewardContent");
            msgContent = (Container) root.findActor("msgContent");
            lblMessage = (Label) root.findActor("lblMessage");
            btnEnter = (Button) root.findActor("btnEnter");
            btnCollect = (Button) root.findActor("btnCollect");
            imgLandDisabled = (Image) root.findActor("imgLandDisabled");
            imgLand = (Image) root.findActor("imgLand");
            imgLock = (Image) root.findActor("imgLock");

            Label lblTitle = (Label) root.findActor("lblTitle");
            if (!data.isUnlocked()) {
                lblTitle.setColor(hud.getLmlParser().getData().getDefaultSkin().getColor("disabled"));
            }

            btnEnter.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onEnterClick();
                }
            });

            landStroke.setActor(imgLand);

            updateView();

            // Unlocked islands select on click; locked ones with a description dispatch
            // ShowMessagePopupEvent, which MessagePopupViewController handles.
            if (data.isUnlocked()) {
                root.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onItemClicked(data);
                    }
                });
            } else if (data.hasLockedDescription()) {
                root.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        ShowMessagePopupEvent.dispatch(ctx.getEvents(), data.getLockedDescription());
                    }
                });
            }
        }

        @Override
        public Object getData() {
            return data;
        }

        private void onEnterClick() {
            // Only closes the popup; unlike a land it selects no map.
            MapPopupViewController.this.hide();
        }

        private void updateView() {
            imgLand.setVisible(data.isUnlocked());
            imgLandDisabled.setVisible(!data.isUnlocked());
            imgLock.setVisible(!data.isUnlocked());

            btnEnter.setVisible(isSelected);
            rewardContent.setVisible(isSelected);
            landStroke.setVisible(isSelected);
        }

        @Override
        public void changeState(boolean isSelected, boolean animate) {
            if (this.isSelected == isSelected) return;

            if (isSelected && animate) {
                if (!contentLand.hasActions()) {
                    contentLand.setTransform(true);
                    contentLand.addAction(Actions.sequence(
                            Actions.scaleTo(1.1f, 1.1f, 0.025f, Tweens.Easings.easeInOutQuad),
                            Actions.scaleTo(1f, 1f, 0.3f, Tweens.Easings.easeInOutQuad),
                            Actions.run(new Runnable() {
                                @Override
                                public void run () {
                                    contentLand.setTransform(false);
                                }
                            })));
                }
            }

            // Same rule as for lands: only unlocked islands may become selected.
            if (!data.isUnlocked() && isSelected) throw new IllegalStateException();

            this.isSelected = isSelected;
            updateView();
        }
    }

    /**
     * Pairs a land's container with its data, so show can both select the land and read the
     * container's top padding for scrolling.
     */
    private static class LandInfo {
        final Container root;
        final MapLandData data;

        private LandInfo(Container root, MapLandData data) {
            this.root = root;
            this.data = data;
        }
    }
}
