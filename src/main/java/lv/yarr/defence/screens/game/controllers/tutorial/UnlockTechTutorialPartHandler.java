/*
 * Runs a tutorial step that guides the player to open the technology popup, level up a given
 * technology and unlock one of its upgrades. The technology, upgrade and start level are fixed by
 * the constructor. init listens for research events on the app-wide bus and for popup and phase
 * events on the game context bus, and starts only while the upgrade is LOCKED. Once started, popup
 * and research events feed checkState, which after a 0.2 s delay highlights the level-up button,
 * then the upgrade button, and completes once the upgrade is UNLOCKED. Closing the popup also
 * completes the step.
 */
package lv.yarr.defence.screens.game.controllers.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.Timer;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.App;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.events.TechnologyLevelChangedEvent;
import lv.yarr.defence.data.events.TechnologyResearchStateChangedEvent;
import lv.yarr.defence.data.events.UpgradeResearchStateChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyPopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.data.events.GamePhaseChangedEvent;
import lv.yarr.defence.screens.game.events.ShowTechnologyPopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyPopupClosedEvent;
import lv.yarr.defence.screens.game.events.TechnologyUnlockedPopupClosedEvent;
import lv.yarr.defence.screens.game.events.TechnologyUpgradeUnlockedPopupClosedEvent;

public class UnlockTechTutorialPartHandler extends HudButtonsTutorialPartHandler implements EventHandler {
    private static final String TAG = UnlockTechTutorialPartHandler.class.getSimpleName();

    private final Timer timer = new Timer();

    /**
     * Map level needed before the step may begin; tryStart returns only when the level is below
     * it, so the level itself qualifies.
     */
    private int startLevel;
    private UpgradeType unlockedUpgrade;
    private Technology unlockedTechnology;

    private final BottomHudViewController bottomHudViewController;

    /**
     * The popup button currently highlighted, or null. Both phases share it, so
     * stopIntroducingUnlockBtn runs before another button is highlighted.
     */
    private Actor unlockButton;

    /**
     * Separate from setStarted; until this flag is true, handle ignores every event except phase
     * changes.
     */
    private boolean isStarted;

    public UnlockTechTutorialPartHandler(GameContext ctx, HudController helper, Listener listener,
                                         Technology unlockedTechnology, UpgradeType unlockedUpgrade, int startLevel) {
        super(ctx, helper.getTopHud(), TutorialPart.UNLOCK_TECH, listener);
        this.startLevel = startLevel;
        this.unlockedUpgrade = unlockedUpgrade;
        this.unlockedTechnology = unlockedTechnology;
        bottomHudViewController = helper.getBottomHud();
    }

    @Override
    public void init() {
        App.inst().getEvents().addHandler(this,
                UpgradeResearchStateChangedEvent.class,
                TechnologyResearchStateChangedEvent.class,
                TechnologyLevelChangedEvent.class);
        ctx.getEvents().addHandler(this, ShowTechnologyPopupEvent.class,
                TechnologyPopupClosedEvent.class,
                GamePhaseChangedEvent.class,
                TechnologyUpgradeUnlockedPopupClosedEvent.class,
                TechnologyUnlockedPopupClosedEvent.class
                );

        // Handlers stay registered after this early return, so a later GamePhaseChangedEvent still
        // reaches tryStart.
        if (getUpgradeResearchState() != ResearchState.LOCKED) {
            return;
        }
        tryStart();
    }

    @Override
    public void dispose() {
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
    }

    private void tryStart() {
        if (ctx.getData().getSelectedMapData().getLevel() < startLevel) {
            return;
        }

        // The mission button is hidden as soon as the level is reached, even when the phase is not
        // yet IDLE.
        helper.setMissionBtnHide(true);

        // Outside IDLE nothing starts; the next GamePhaseChangedEvent tries again.
        if (ctx.getSessionData().getGamePhase() == GamePhase.IDLE) {
            setStarted();
            isStarted = true;
            // An upgrade that is already UNLOCKED completes the step at once. Any other state
            // begins the tutorial.
            if (getUpgradeResearchState() != ResearchState.UNLOCKED) {
                startTutorial();
            } else {
                completed();
            }
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        timer.update(delta);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        // Phase changes are handled before the isStarted guard, because they are what start the
        // step.
        if (info instanceof GamePhaseChangedEvent) {
            tryStart();
        }
        if (!isStarted) {
            return;
        }

        if (info instanceof ShowTechnologyPopupEvent) {
            // Hiding the close button keeps the player in the popup during the step; completed
            // shows it again.
            getTechnologyPopupViewController().setCloseVisible(false);
            checkState();
        } else if (info instanceof TechnologyPopupClosedEvent) {
            // Closing the popup ends the step whatever progress has been made.
            completed();
        } else if (info instanceof TechnologyResearchStateChangedEvent
                || info instanceof TechnologyLevelChangedEvent) {
            checkState();
        } else if (info instanceof TechnologyUnlockedPopupClosedEvent) {
            // No action needed.
        } else if (info instanceof UpgradeResearchStateChangedEvent) {
            stopIntroducingUnlockBtn();
            // An upgrade that enters research has its remaining time forced to 0, so the player
            // does not wait.
            forceUpgradeResearchSpeedup(((UpgradeResearchStateChangedEvent) info).getData());
        } else if (info instanceof TechnologyUpgradeUnlockedPopupClosedEvent) {
            // Hides the popup and re-evaluates, so checkState can complete the step if the upgrade
            // is now UNLOCKED.
            getTechnologyPopupViewController().hide();
            checkState();
        }
    }

    private void startTutorial() {
        helper.introduceTechBtn();
        ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class).setShowOnlyTech(unlockedTechnology);
    }

    private void checkState() {
        stopIntroducingUnlockBtn();
        helper.stopIntroducingTechBtn();

        // The delay gives the popup time to show before its buttons are looked up. The timer only
        // advances in update, so the callback runs on a later frame.
        timer.start(0.2f, () -> onTechPopupOpened());
    }

    private void onTechPopupOpened() {
        // The technology must be unlocked and at the required level before the upgrade button is
        // shown. For example, with a required level of 3 and a current level of 2, the level-up
        // button is highlighted.
        if (!isTechUnlockedAndReqLevelReached()) {
            startLevelUpTechPhase();
        } else if (getUpgradeResearchState() != ResearchState.UNLOCKED) {
            startUpgradePhase();
        } else {
            completed();
        }
    }

    private void startLevelUpTechPhase() {
        unlockButton = getTechnologyPopupViewController().findUpgradeButton(unlockedTechnology);
        // If the button is not found, nothing is highlighted and the next relevant event checks
        // again.
        if (unlockButton != null) {
            helper.introducePopupActor(unlockButton, true);
        }
    }

    private void startUpgradePhase() {
        unlockButton = getTechnologyPopupViewController().findUpgradeButton(unlockedTechnology, unlockedUpgrade);
        if (unlockButton != null) {
            helper.introducePopupActor(unlockButton, true);
        }
    }

    private void stopIntroducingUnlockBtn() {
        if (unlockButton != null) {
            helper.stopIntroducingActor(unlockButton, true);
            unlockButton = null;
        }
    }

    private void forceUpgradeResearchSpeedup(UpgradeData data) {
        // Only the move into IN_RESEARCH is sped up; other state changes are ignored here.
        if (data.getResearchState() != ResearchState.IN_RESEARCH) {
            return;
        }
        getTechnologyPopupViewController().findUpgradeViewController(unlockedTechnology, unlockedUpgrade)
                .forceTimeLeft(0);
    }

    @Override
    public void completed() {
        // Clears the highlight, shows the mission and close buttons again, and detaches from both
        // buses so that no later event runs checkState.
        stopIntroducingUnlockBtn();
        helper.setMissionBtnHide(false);
        getTechnologyPopupViewController().setCloseVisible(true);
        App.inst().getEvents().removeHandler(this);
        ctx.getEvents().removeHandler(this);
        super.completed();
    }

    private TechnologyPopupViewController getTechnologyPopupViewController() {
        return ctx.getSystem(HudController.class).getViewControllers().get(TechnologyPopupViewController.class);
    }

    private boolean isTechUnlockedAndReqLevelReached() {
        TechnologyData technologyData = ctx.getData().getTechnologiesData().getTechnologyData(unlockedTechnology);
        // GameMath derives the required technology level from the technology and upgrade data, and
        // the current level is compared with it below.
        int requiredTechLevelForUpgrade = GameMath.evalRequiredTechLevelForUpgrade(
                technologyData,
                technologyData.getUpgradeData(unlockedUpgrade)
        );
        boolean techLevelOk = technologyData.getCurrentLevel() >= requiredTechLevelForUpgrade;
        return getTechResearchState() == ResearchState.UNLOCKED && techLevelOk;
    }

    private ResearchState getTechResearchState() {
        return ctx.getData().getTechnologiesData().getTechnologyData(unlockedTechnology).getResearchState();
    }

    private ResearchState getUpgradeResearchState() {
        return ctx.getData().getTechnologiesData().getTechnologyData(unlockedTechnology).getUpgradeData(unlockedUpgrade).getResearchState();
    }
}
