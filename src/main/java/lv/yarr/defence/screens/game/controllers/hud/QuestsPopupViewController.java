/*
 * Shows a popup that lists the selected map's active quests, one row per quest. Each row is built
 * by the inner item controller from its own template and shows a description, progress text, a
 * progress bar and a claim button that is enabled only when the quest is completed. The popup
 * opens on a ShowQuestsPopupEvent and closes through hide. A non-null root is the shown state that
 * every public method checks. Claiming a row does several things in order: it dispatches a reward
 * popup event, tells the game logic, slides the row off to the left and lifts the rows below it.
 * Then, 1.4 s later, it either adds one quest that is not yet on screen or rebuilds the whole
 * list.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.lml.LmlUtils;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;
import com.github.czyzby.lml.parser.LmlData;

import java.util.Locale;

import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.quests.BuildQuestData;
import lv.yarr.defence.data.quests.ExploreQuestData;
import lv.yarr.defence.data.quests.HaveUpgradedBuildingsQuestData;
import lv.yarr.defence.data.quests.QuestData;
import lv.yarr.defence.data.quests.QuestType;
import lv.yarr.defence.data.quests.UnlockTechQuestData;
import lv.yarr.defence.data.quests.UnlockUpgradeQuestData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.HudHeaderController;
import lv.yarr.defence.screens.game.common.HudProgressBar;
import lv.yarr.defence.screens.game.events.QuestsPopupClosedEvent;
import lv.yarr.defence.screens.game.events.ShowCurrencyRewardPopupEvent;
import lv.yarr.defence.screens.game.events.ShowQuestsPopupEvent;

/**
 * Handles quests popup logic.
 */
public class QuestsPopupViewController extends LmlViewController implements EventHandler {
    /**
     * Log tag for the error written when a claim comes from a controller that is not in
     * itemControllers.
     */
    private static final String TAG = "QuestsPopupViewController";

    // Actors
    private Actor root;

    /**
     * Filled by parseLmlTemplate in show. A new HudHeaderController wraps it on every show and is
     * disposed in hide.
     */
    @LmlActor Group header;
    @LmlActor Actor headerCloseButton;
    private HudHeaderController headerController;

    /**
     * Holds one row per quest. Layout is switched off during a claim so that the manual moveBy
     * offsets are not undone by a relayout, and addNewQuest or reset switches it back on.
     */
    @LmlActor Table itemHolder;

    /**
     * Kept in the same order as the table rows, so claimQuestReward can use a row's index to find
     * the rows below it.
     */
    private final Array<QuestItemViewController> itemControllers = new Array<QuestItemViewController>();
    /**
     * Row whose claim is in progress. A second tap on the same row is ignored, and addNewQuest
     * removes this row from itemControllers when it adds the replacement.
     */
    private QuestItemViewController claimingQuest;

    private final GameContext ctx;
    private final HudController hud;
    /**
     * Set by setAutoCloseOnAllRewardsClaimed and cleared in hide. While it is true, every claim
     * checks whether any completed quest is left and schedules a close if none is.
     */
    private boolean autoCloseOnAllRewardsClaimed;

    /**
     * Shares the parent's view-controller registry and LML parser, so templates parsed here and in
     * the item rows use the same parser.
     */
    public QuestsPopupViewController(GameContext gameContext, HudController parentController) {
        super(parentController.getViewControllers(), parentController.getLmlParser());
        this.ctx = gameContext;
        this.hud = parentController;
    }

    @Override
    public void initialize(Group sceneRoot) {
        super.initialize(sceneRoot);

        // Only subscribes here; no actors exist until the first ShowQuestsPopupEvent calls show.
        ctx.getEvents().addHandler(this, ShowQuestsPopupEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams params) {
        if (eventInfo instanceof ShowQuestsPopupEvent) {
            show();
        }
    }

    public boolean isShown() {
        return root != null;
    }

    /**
     * Early return makes repeated calls harmless, for example dispose after the popup was already
     * closed. The closed event is dispatched first, then rows, the popup root and the header are
     * torn down.
     */
    @LmlAction void hide() {
        if (!isShown()) return;

        autoCloseOnAllRewardsClaimed = false;
        QuestsPopupClosedEvent.dispatch(ctx.getEvents());

        for (QuestItemViewController itemController : itemControllers) {
            itemController.dispose();
        }
        // With the list empty, findClaimBtn returns null once the popup is closed.
        itemControllers.clear();

        // The popup is deregistered from the HUD and detached from the stage; setting root to null
        // is what marks it hidden.
        hud.removePopup(root);
        root.remove();
        root = null;

        headerController.dispose();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Because dispose calls hide, disposing while shown also dispatches
        // QuestsPopupClosedEvent.
        hide();
    }

    /**
     * Linear search returning the claim button of the first row whose quest has the given type. It
     * returns null when the popup is hidden or no row has that type.
     */
    public Actor findClaimBtn(QuestType questType) {
        for (QuestItemViewController itemController : itemControllers) {
            if (itemController.data.getType() == questType) {
                return itemController.btnClaim;
            }
        }
        return null;
    }

    private void show() {
        if (isShown()) return;

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/quests/pu-quests.lml"));
        hud.addPopup(root, true);
        // Gives the popup keyboard focus so key events go to its actors rather than the HUD behind
        // it.
        stage.setKeyboardFocus(root);

        headerController = new HudHeaderController(header);

        initItems();

        // Report analytics event
        GameAnalyst.logQuestScreenOpened();
    }

    /**
     * Adds a row per active quest in the data's list order. Each row is added to the table before
     * initialize is called on it with this controller's scene root.
     */
    private void initItems() {
        Array<QuestData> selectedQuests = ctx.getData().getSelectedMapData().getQuestsData().getActiveQuests();
        for (int i = 0; i < selectedQuests.size; i++) {
            QuestData questData = selectedQuests.get(i);
            QuestItemViewController itemController = new QuestItemViewController(hud, questData);
            this.itemHolder.add(itemController.root);
            this.itemHolder.row();

            itemController.initialize(this.sceneRoot);
            this.itemControllers.add(itemController);
        }
    }

    /**
     * Looks the row up by identity. A foreign controller logs an error, and a repeat tap on the
     * row already being claimed returns before anything is dispatched or animated.
     */
    private void claimQuestReward(QuestItemViewController itemController) {
        int questIndex = itemControllers.indexOf(itemController, true);
        if (questIndex < 0) {
            Gdx.app.error(TAG, "Invalid quest claimed");
            return;
        }
        if (itemController == claimingQuest) return;
        claimingQuest = itemController;

        // Disable processing layout during the animation
        itemHolder.setLayoutEnabled(false);

        // The reward popup gets the quest's currency type and amount. onQuestRewardClaimed runs
        // before both the delayed checkForNewQuest and tryCloseIfNoRewardsToClaim read the active
        // quest list.
        ShowCurrencyRewardPopupEvent.dispatch(ctx.getEvents(), itemController.data.getRewardType(), itemController.data.getReward(), AnalyticsEvents.PremiumEarn.Source.QUEST, AnalyticsEvents.SoftEarn.Source.QUEST);
        ctx.getLogic().onQuestRewardClaimed(itemController.data);

        // Animate reward claim
        itemController.root.addAction(Actions.sequence(
                Actions.moveBy(-1500f, 0f, 1f, Interpolation.pow2Out)));

        // Move all quests below up by the claimed item's height
        if (questIndex < itemControllers.size - 1) {
            // Distance each lower row moves up. For example, a row height of 120 plus spaceBottom
            // 10 lifts each lower row by 130, starting at 0.8 s and ending at 1.3 s. Meanwhile the
            // claimed row slides 1500 to the left over 1 s.
            float lowerQuestsDelta = itemController.root.getHeight() + itemHolder.defaults().getSpaceBottom();
            for (int i = questIndex + 1; i < itemControllers.size; i++) {
                itemControllers.get(i).root.addAction(Actions.sequence(
                        Actions.delay(0.8f),
                        Actions.moveBy(0f, lowerQuestsDelta, 0.5f, Interpolation.sineIn)));
            }
        }

        // The 1.4 s delay lets both the 1 s slide and the 1.3 s lift finish before the rows are
        // rebuilt with layout back on.
        root.addAction(Actions.delay(1.4f, Actions.run(new Runnable() {
            @Override
            public void run() {
                checkForNewQuest();
            }
        })));

        // If this was the last reward to claim, finish current screen
        if (autoCloseOnAllRewardsClaimed) {
            // Runs right after the claim is reported, so a close can be scheduled 0.5 s later,
            // ahead of the 1.4 s rebuild.
            tryCloseIfNoRewardsToClaim();
        }
    }

    private void tryCloseIfNoRewardsToClaim() {
        // Stays true only when no active quest is completed, meaning nothing is left to claim. In
        // that case hide runs after 0.5 s; otherwise the popup stays open.
        boolean silentHide = true;
        Array<QuestData> activeQuests = ctx.getData().getSelectedMapData().getQuestsData().getActiveQuests();
        for (QuestData questData : activeQuests) {
            if (questData.isCompleted()) {
                silentHide = false;
                break;
            }
        }
        if (silentHide) {
            // Hide the popup after a short delay
            root.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            })));
        }
    }

    /**
     * Finds the first active quest with no row, compared by identity, adds it and stops, so at
     * most one row is added per claim. If every active quest already has a row, all rows are
     * rebuilt through reset.
     */
    private void checkForNewQuest() {
        Array<QuestData> activeQuests = ctx.getData().getSelectedMapData().getQuestsData().getActiveQuests();
        for (QuestData questData : activeQuests) {
            boolean isNewQuest = true;
            for (QuestItemViewController itemController : itemControllers) {
                if (itemController.data == questData) {
                    // This quest is already on UI
                    isNewQuest = false;
                    break;
                }
            }
            if (isNewQuest) {
                addNewQuest(questData);
                return;
            }
        }

        // If no more quests left - reset current UI
        reset();
    }

    /**
     * The new controller is appended to the end and the claimed row is dropped from the list. The
     * table is then cleared and refilled from the list, so every row snaps back to its layout
     * position and the manual offsets are gone.
     */
    private void addNewQuest(QuestData questData) {
        QuestItemViewController itemController = new QuestItemViewController(hud, questData);
        itemController.initialize(sceneRoot);
        itemControllers.add(itemController);
        itemControllers.removeValue(claimingQuest, true);

        // Rebuild the layout with the current items
        itemHolder.setLayoutEnabled(true);
        // Also removes the claimed row's actor, which is no longer in itemControllers.
        itemHolder.clearChildren();

        for (QuestItemViewController controller : itemControllers) {
            itemHolder.add(controller.root);
            itemHolder.row();
        }

        // The added row starts fully transparent and fades in over 0.5 s.
        itemController.root.addAction(Actions.sequence(
                Actions.alpha(0f),
                Actions.fadeIn(0.5f, Interpolation.pow2In)));
    }

    /**
     * Empties the table and the list, switches layout back on and recreates a row for each active
     * quest from the current data.
     */
    private void reset() {
        itemHolder.clearChildren();
        itemControllers.clear();
        itemHolder.setLayoutEnabled(true);

        initItems();
    }

    /**
     * headerCloseButton is only bound while shown, so calls made while the popup is hidden have no
     * effect.
     */
    public void setCloseVisible(boolean visible) {
        if (isShown()) {
            headerCloseButton.setVisible(visible);
        }
    }

    /**
     * Remains set until the next hide; there is no way to clear it without closing.
     */
    public void setAutoCloseOnAllRewardsClaimed() {
        autoCloseOnAllRewardsClaimed = true;
    }

    //region Quest descriptions resolution
    private String resolveUpgradeName(UpgradeType upgrade) {
        if (upgrade instanceof CannonUpgradeType) {
            switch ((CannonUpgradeType) upgrade) {
                case SPEED: return "speed";
                case DAMAGE: return "damage";
                case RANGE: return "range";
                case CARTRIDGE: return "cartridge";
            }
        } else if (upgrade instanceof HarvesterUpgradeType) {
            switch ((HarvesterUpgradeType) upgrade) {
                case PRODUCTION: return "production";
                case CAPACITY: return "storage";
            }
        } else if (upgrade instanceof FreezeCannonUpgradeType) {
            switch ((FreezeCannonUpgradeType) upgrade) {
                case POWER: return "power";
                case RANGE: return "range";
                case SPEED: return "speed";
            }
        } else if (upgrade instanceof CollateralCannonUpgradeType) {
            switch ((CollateralCannonUpgradeType) upgrade) {
                case COOLDOWN: return "cooldown";
                case DAMAGE: return "damage";
                case RANGE: return "range";
            }
        } else if (upgrade instanceof MultiplexerUpgradeType) {
            switch ((MultiplexerUpgradeType) upgrade) {
                case POWER: return "power";
            }
        } else if (upgrade instanceof RocketCannonUpgradeType) {
            switch ((RocketCannonUpgradeType) upgrade) {
                case DAMAGE: return "damage";
                case RANGE: return "range";
                case SPEED: return "speed";
            }
        } else if (upgrade instanceof LaserCannonUpgradeType) {
            switch ((LaserCannonUpgradeType) upgrade) {
                case DAMAGE: return "damage";
                case DURATION: return "duration";
                case RANGE: return "range";
            }
        } else if (upgrade instanceof DamageMultiplexerUpgradeType) {
            switch ((DamageMultiplexerUpgradeType) upgrade) {
                case POWER: return "power";
            }
        }
        throw new IllegalStateException("Unknown upgrade type: " + upgrade);
    }

    /**
     * Plural is formed by appending "s", for example "gold producer" becomes "gold producers" and
     * "wall" becomes "walls".
     */
    private String resolveMultipleBuildingsName(BuildingType buildingType) {
        return resolveBuildingName(buildingType) + "s";
    }

    private String resolveBuildingName(BuildingType buildingType) {
        switch (buildingType) {
            case BASE: return "base";
            case CANNON: return "cannon";
            case ROCKET_CANNON: return "rocket launcher";
            case FREEZE_CANNON: return "freeze cannon";
            case COLLATERAL_CANNON: return "collateral cannon";
            case LASER_CANNON: return "laser";
            case HARVESTER: return "gold producer";
            // Both wall orientations share one label.
            case WALL_1x2:
            case WALL_2x1: return "wall";
            case MULTIPLEXER: return "multiplexer";
            case DAMAGE_MULTIPLEXER: return "damage multiplexer";
        }
        throw new IllegalStateException("Unknown building type: " + buildingType);
    }

    /**
     * Tech labels differ from building labels for some of the same units. For example,
     * COLLATERAL_CANNON is "case-shot cannon" here but "collateral cannon" in resolveBuildingName.
     */
    private String resolveTechName(Technology tech) {
        switch (tech) {
            case CANNON: return "cannon";
            case FREEZE_CANNON: return "freeze cannon";
            case COLLATERAL_CANNON: return "case-shot cannon";
            case LASER_CANNON: return "laser cannon";
            case ROCKET_CANNON: return "rocket cannon";
            case HARVESTER: return "harvester";
            case MULTIPLEXER: return "gold multiplexer";
            case DAMAGE_MULTIPLEXER: return "damage multiplexer";
            case WALL: return "wall";
        }
        throw new IllegalStateException("Unknown tech: " + tech);
    }
    //endregion

    class QuestItemViewController extends LmlViewController {
        /**
         * Quest shown by this row. The popup compares it by identity in checkForNewQuest and by
         * type in findClaimBtn.
         */
        private final QuestData data;

        @LmlActor Table contentHolder;

        @LmlActor Label lblDesc;
        @LmlActor Label lblProgress;

        @LmlActor HudProgressBar questProgressBar;

        @LmlActor Button btnClaim;
        @LmlActor Label lblRewardButton;

        private final Actor root;

        /**
         * The template is parsed immediately. rewardType ("cash" for COINS, otherwise "premium")
         * and the two opposite visibility flags are put into the shared parser data before the
         * parse, so they steer that template.
         */
        public QuestItemViewController(HudController hud, QuestData data) {
            super(hud.getViewControllers(), hud.getLmlParser());
            this.data = data;

            String rewardTypeStr = data.getRewardType() == CurrencyType.COINS ? "cash" : "premium";

            LmlData lmlData = lmlParser.getData();
            lmlData.addArgument("rewardType", rewardTypeStr);
            boolean isComplete = data.isCompleted();
            lmlData.addArgument("claimContentVisible", isComplete);
            lmlData.addArgument("rewardContentVisible", !isComplete);

            root = LmlUtils.parseLmlTemplate(lmlParser, this, false, Gdx.files.internal("lml/game-hud/popup/quests/pu-quest-item.lml"));

            // These field accesses work only because the parse above has already bound the
            // @LmlActor fields.
            lblRewardButton.setText(FormattingUtils.formatMoney(data.getReward()));
            btnClaim.setDisabled(!isComplete);

            lblDesc.setText(resolveDescription());
            // Float division turns 3 of 10 into 0.3, where integer division would give 0. A total
            // of 0 yields NaN or infinity.
            questProgressBar.setProgress((float) data.getProgress() / data.getTotal());
            // EARN_COINS shows both numbers through formatMoney; every other type shows raw counts
            // such as "3/10".
            if (data.getType() == QuestType.EARN_COINS) {
                // If quest is earn coins - format as money
                String total = FormattingUtils.formatMoney(data.getTotal());
                String progress = FormattingUtils.formatMoney(data.getProgress());
                lblProgress.setText(progress + "/" + total);
            } else {
                lblProgress.setText(data.getProgress() + "/" + data.getTotal());
            }
        }

        /**
         * Referenced by the item template to create its progress bar with the fixed arguments
         * shown.
         */
        @LmlAction HudProgressBar createProgressBar() {
            return new HudProgressBar(ctx, "pu-quests-bar-back", "pu-quests-bar-progress", "game-hud", 700f);
        }

        /**
         * The coin sound plays even when claimQuestReward ignores the tap, for a repeat tap or an
         * unknown row.
         */
        @LmlAction void onClaimClick() {
            QuestsPopupViewController.this.claimQuestReward(this);
            ctx.getSounds().playCoinsCollectPress();
        }

        /**
         * Builds the English sentence with Locale.ENGLISH so the numbers are not formatted in the
         * device's locale. For example, BUILD with total 3 and CANNON gives "Build 3 cannons", and
         * HAVE_UPGRADED_BUILDINGS with 2, CANNON, DAMAGE and level 5 gives "Have 2 cannons with
         * damage 5".
         */
        private String resolveDescription() {
            int total = data.getTotal();
            Locale locale = Locale.ENGLISH;

            switch (data.getType()) {
                case KILL_ENEMIES:
                    return String.format(locale, "Kill %d enemies", total);

                case BUILD:
                    // Each branch casts data to the subclass that matches its type, so a
                    // mismatched data object throws ClassCastException.
                    String buildingName = resolveMultipleBuildingsName(((BuildQuestData) data).getBuildingType());
                    return String.format(locale, "Build %d %s", total, buildingName);

                case HAVE_UPGRADED_BUILDINGS:
                    HaveUpgradedBuildingsQuestData haveUpgradedQuestData = (HaveUpgradedBuildingsQuestData) data;
                    String multBuildingName = resolveMultipleBuildingsName(haveUpgradedQuestData.getBuildingType());
                    String upgradeName = resolveUpgradeName(haveUpgradedQuestData.getUpgradeType());
                    return String.format(locale, "Have %d %s with %s %d", total, multBuildingName, upgradeName, haveUpgradedQuestData.getUpgradeLevel());

                case DESTROY_OBSTACLES:
                    return String.format(locale, "Destroy %d obstacles", total);

                case EARN_COINS:
                    return String.format(locale, "Earn %s coins", FormattingUtils.formatMoney(total));

                case EXPLORE_LAND:
                    int landNumber = ((ExploreQuestData) data).getLandNumber();
                    return String.format(locale, "Explore Land %d", landNumber);

                case WIN_BATTLES:
                    return String.format(locale, "Win %d battles", total);

                case UNLOCK_TECH:
                    Technology tech = ((UnlockTechQuestData) data).getTechnology();
                    return String.format(locale, "Unlock %s", resolveTechName(tech));

                case UNLOCK_UPGRADE:
                    UnlockUpgradeQuestData unlockUpgradeQuestData = (UnlockUpgradeQuestData) data;
                    // For example, LASER_CANNON with DAMAGE gives "Unlock laser cannon's damage
                    // upgrade".
                    String techName = resolveTechName(unlockUpgradeQuestData.getTechnology()) + "'s";
                    String upgName = resolveUpgradeName(unlockUpgradeQuestData.getUpgradeType());
                    return String.format(locale, "Unlock %s %s upgrade", techName, upgName);

                case UPGRADE_CANNON_SPEED_TO_LEVEL:
                    return String.format(locale, "Upgrade cannon speed to %d level", data.getTotal());

                case UPGRADE_CANNON_DAMAGE_TO_LEVEL:
                    return String.format(locale, "Upgrade cannon damage to %d", data.getTotal());
            }

            // Reached for any quest type without a case above.
            throw new IllegalStateException("Unknown quest type: " + data.getType());
        }
    }
}
