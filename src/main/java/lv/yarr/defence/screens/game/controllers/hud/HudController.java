/*
 * Ashley entity system that builds and owns the game HUD. When added to the engine it takes the
 * stage and LML parser from other systems, registers every HUD view controller, parses the root
 * template and looks up the popup and effect layers in it. Each frame it passes a limited delta
 * time to all view controllers. It also keeps the set of open popup ids, refuses a second popup
 * with an id already open, and dispatches LastActivePopupClosedEvent once both popup holders are
 * empty. Game phase and construction-mode events toggle the side skills panel.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.lml.CommonLmlParser;
import com.soldatix.common.viewcontroller.ViewControllerManager;
import com.github.czyzby.lml.parser.action.ActionContainer;

import java.util.HashSet;
import java.util.Set;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.common.TimeUtil;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.CommonActionsViewController;
import lv.yarr.defence.screens.game.controllers.hud.highlightoverlay.HighlightOverlayController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GameConstructionModeChangedEvent;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.LastActivePopupClosedEvent;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.screens.game.systems.LmlParserSystem;
import lv.yarr.defence.utils.SafeInsets;

public class HudController extends EntitySystem implements ActionContainer, EventHandler {
    private static final String TAG = HudController.class.getSimpleName();
    public static final float BOTTOM_PANEL_SWITCH_DURATION = 0.8f;

    /**
     * True between removedFromEngine and the next addedToEngine, so popups closed while view
     * controllers dispose do not dispatch LastActivePopupClosedEvent.
     */
    private boolean disposing;

    //Essential components
    private final GameContext ctx;
    private CommonLmlParser lmlParser;
    private ViewControllerManager viewControllers;

    //VCs
    private TopHudViewController topHud;
    private BottomHudViewController bottomHud;
    private SideHudSkillsViewController sideHudSkills;
    private MapControlViewController mapControl;
    private TechnologyPopupViewController technologyPopup;

    //Root actors
    private Stack popupHolder;
    private Stack paddedPopupHolder;
    private Group effectsAboveHud;
    private Group effectsAboveEverything;

    /**
     * Ids of the popups now shown. addPopup and removePopup all use TAG as the id, so only one
     * plain popup can be open at a time, while special popups use their own ids.
     */
    private final Set<String> activePopups = new HashSet<>();


    public HudController(GameContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        disposing = false;
        HudStageSystem hudStageSystem = engine.getSystem(HudStageSystem.class);
        Group stageRoot = hudStageSystem.getRootGroup();

        lmlParser = engine.getSystem(LmlParserSystem.class).getParser();
        // Registered under TAG so that LML templates can call this object's actions.
        lmlParser.getData().addActionContainer(TAG, this);
        final float topPad = SafeInsets.getInstance().getTopPad(ctx.getEngine().getSystem(HudStageSystem.class).getStage().getCamera());
        // Templates get the top safe-area pad as the integer argument cutoutPad; the float is
        // truncated, so for example 43.8 becomes 43.
        lmlParser.getData().addArgument("cutoutPad", (int) topPad);

        // viewControllers and lmlParser must be assigned before any controller is constructed,
        // because constructors such as DefeatPopupViewController's read them through
        // getViewControllers and getLmlParser.
        viewControllers = new ViewControllerManager(hudStageSystem.getStage());
        viewControllers.add(new CommonActionsViewController(ctx, this));
        viewControllers.add(topHud = new TopHudViewController(ctx, this));
        viewControllers.add(bottomHud = new BottomHudViewController(ctx, this));
        viewControllers.add(sideHudSkills = new SideHudSkillsViewController(ctx, this));
        viewControllers.add(new UpgradePopupViewController(ctx, this));
        viewControllers.add(technologyPopup = new TechnologyPopupViewController(ctx, this));
        viewControllers.add(new PreLevelPopupController(ctx, this));
        viewControllers.add(new MapPopupViewController(ctx, this));
        viewControllers.add(new ShopPopupViewController(ctx, this));
        viewControllers.add(new AwayReportPopupViewController(ctx, this));
        viewControllers.add(new DefeatPopupViewController(ctx, this));
        viewControllers.add(new VictoryPopupViewController(ctx, this));
        viewControllers.add(new SettingsPopupViewController(ctx, this));
        viewControllers.add(new RestoreBasePopupViewController(ctx, this));
        viewControllers.add(new RemoveObstaclePopupViewController(ctx, this));
        viewControllers.add(new TechnologyUnlockedPopupViewController(ctx, this));
        viewControllers.add(new ChestPopupViewController(ctx, this));
        viewControllers.add(new OfferPopupViewController(ctx, this));
        viewControllers.add(new OfferIconViewController(ctx, this));
        viewControllers.add(new LandUnlockedPopupViewController(ctx, this));
        viewControllers.add(new TechnologyUpgradeUnlockedPopupViewController(ctx, this));
        viewControllers.add(new QuestsPopupViewController(ctx, this));
        viewControllers.add(new RetirePopupViewController(ctx, this));
        viewControllers.add(new CurrencyRewardPopupController(ctx, this));
        viewControllers.add(new MessagePopupViewController(ctx, this));
        viewControllers.add(new MapBoostPopupViewController(ctx, this));
        viewControllers.add(new RateUsPopupViewController(ctx, this));

        //Registered as viewController to receive update() calls
        viewControllers.add(new HighlightOverlayController(viewControllers, lmlParser));

        lmlParser.parseTemplate(Gdx.files.internal("lml/game-hud/common.lml")); //Parses common templates
        FileHandle lml = Gdx.files.internal("lml/game-hud/root.lml");
        // The first actor parsed from the root template becomes the HUD root and must be a Group,
        // or the cast fails.
        Group root = (Group) lmlParser.parseTemplate(lml).first();
        stageRoot.addActor(root);

        // These lookups depend on actors with these names existing in root.lml; findActor returns
        // null for any name it cannot find.
        popupHolder = root.findActor("popupHolder");
        paddedPopupHolder = root.findActor("paddedPopupHolder");
        effectsAboveHud = root.findActor("effectsAboveHud");
        effectsAboveEverything = root.findActor("effectsAboveEverything");

        viewControllers.onViewCreated(root);

        ctx.getEvents().addHandler(this,
                GamePhaseChangedEvent.class,
                GameConstructionModeChangedEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams params) {
        if (eventInfo instanceof GamePhaseChangedEvent || eventInfo instanceof GameConstructionModeChangedEvent) {
            trySetActualBottomPanel();
        }
    }

    private void trySetActualBottomPanel() {
        // When the remote flag skillsEnabled is off, nothing changes and the skills panel keeps
        // whatever state it had.
        if (!RemoteConst.getBoolean("skillsEnabled")) return;

        MapData mapData = ctx.getData().getSelectedMapData();
        // For example, a COMMON map at level 1 returns here, while at level 2 the check below
        // runs.
        if (mapData.getType() == MapType.COMMON && mapData.getLevel() < 2) {
            // We should hide skills for the first discovery level.
            return;
        }

        final boolean isGamePaused = ctx.getSessionData().getGamePhase() == GamePhase.IDLE;
        final boolean isConstructionModeEnabled = ctx.getSessionData().isConstructionModeEnabled();
        // Skills show only when the phase is not IDLE and construction mode is off; IDLE, or
        // construction mode on, gives false.
        boolean skillsVisible = !isGamePaused && !isConstructionModeEnabled;
        sideHudSkills.setActive(skillsVisible, false);
    }

    @Override
    public void update(float deltaTime) {
        //Limit the delta time
        deltaTime = TimeUtil.getDeltaTimeLimited();

        // Controllers receive TimeUtil's limited delta, not the value the engine passed in.
        viewControllers.update(deltaTime);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        disposing = true;

        // Disposing controllers can close popups (DefeatPopupViewController hides on dispose);
        // disposing is already true, so no LastActivePopupClosedEvent is sent.
        viewControllers.dispose();
        // Cleared after disposal so that a later addedToEngine starts with no stale ids.
        activePopups.clear();
        ctx.getEvents().removeHandler(this);
    }

    public void addPopup(Actor popup, boolean padded) {
        // Every plain popup shares TAG as its id, so a second addPopup while one is open is logged
        // and rejected.
        addSpecialPopup(popup, TAG, padded);
    }

    public void addSpecialPopup(Actor popup, String popupId, boolean padded) {
        // A duplicate id is refused without adding the actor, so the caller's popup never appears
        // on screen.
        if (activePopups.contains(popupId)) {
            Gdx.app.error(TAG, "Trying to show popup while another popup is active");
            return;
        }
        if (padded) {
            // padded picks the holder; removal tries both holders, so callers don't have to
            // remember which one was used.
            paddedPopupHolder.add(popup);
        } else {
            popupHolder.add(popup);
        }
        activePopups.add(popupId);
    }

    public boolean hasActivePopup(String popupId) {
        return activePopups.contains(popupId);
    }
    public boolean hasActivePopup() {
        // Checks the holders' children rather than the id set, so any child actor in either stack
        // counts as an active popup.
        return popupHolder.hasChildren() ||
               paddedPopupHolder.hasChildren();
    }

    public void removePopup(Actor popup)  {
        removeSpecialPopup(popup, TAG);
    }
    public void removeSpecialPopup(Actor popup, String popupId) {
        if (!activePopups.contains(popupId)) {
            Gdx.app.error(TAG, "Trying to hide invalid popup, seems like it was rejected while adding");
            return;
        }
        popupHolder.removeActor(popup);
        paddedPopupHolder.removeActor(popup);
        activePopups.remove(popupId);

        // Dispatch an event if all popups are closed.
        if (!hasActivePopup() && !disposing) {
            LastActivePopupClosedEvent.dispatch(ctx.getEvents());
        }
    }

    public CommonLmlParser getLmlParser() {
        return lmlParser;
    }
    public ViewControllerManager getViewControllers() {
        return viewControllers;
    }

    public Image getCoinActor() {
        return topHud.getCoinActor();
    }
    public Group getEffectsAboveHud() {
        return effectsAboveHud;
    }
    public Group getEffectsAboveEverything() {
        return effectsAboveEverything;
    }

    public TopHudViewController getTopHud() {
        return topHud;
    }
    public BottomHudViewController getBottomHud() {
        return bottomHud;
    }
    public SideHudSkillsViewController getSideHudSkills() {
        return sideHudSkills;
    }
    public MapControlViewController getMapControl() {
        return mapControl;
    }
    public TechnologyPopupViewController getTechnologyPopup() {
        return technologyPopup;
    }
}
