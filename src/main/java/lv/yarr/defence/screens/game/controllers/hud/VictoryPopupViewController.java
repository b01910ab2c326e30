/*
 * Runs the victory popup that opens when a ShowVictoryPopupEvent arrives: it parses an LML
 * template, counts the money reward up from zero and animates per-element counts, and sometimes
 * offers a rewarded video that raises the reward. The event's listener owns the reward values and
 * is read for every displayed number; the popup counts as shown exactly while root is non-null.
 * show() fills the fields that update(), the click actions and hide() depend on. hide() hands the
 * result back through listener.claim and clears that state. A countdown decides on which shows the
 * double-reward offer replaces the claim button.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.scene2d.actions.ActionsExt;
import com.soldatix.common.scene2d.actions.ChangeMoneyAction;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.ads.RewardedVideoResultListener;
import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.ads.Ads;
import lv.yarr.defence.analytics.AnalyticsEvents;
import lv.yarr.defence.analytics.GameAnalyst;
import lv.yarr.defence.common.FormattingUtils;
import lv.yarr.defence.data.ElementsVisualType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.events.ShowVictoryPopupEvent;

public class VictoryPopupViewController extends LmlViewController implements EventHandler {
    private static final String TAG = VictoryPopupViewController.class.getSimpleName();

    private final GameContext ctx;
    private final HudController hud;
    private ShowVictoryPopupEvent.Listener listener;
    
    /**
     * Countdown of shows until the double-reward offer; show() decrements it on every show and
     * resets it to showDoubleEveryRuns when the offer appears.
     */
    private int runsToShowDouble;
    private int showDoubleEveryRuns;
    private int minLevelToShowAdOffer;
    
    private Actor root;
    @LmlActor Label dialogTitle;

    @LmlActor Actor claimContainer;

    @LmlActor Label lblReward;
    @LmlActor HorizontalGroup elementsReward;
    /**
     * Element counts currently on screen, kept so the next animation can start from them instead
     * of zero.
     */
    private ObjectIntMap<ElementsVisualType> currentElementsDisplayed;
    /**
     * Rebuilt by recreateElements and keyed by visual type: the labels drive
     * animateElementsChange, and the images are the start points of the flow effects in
     * addElementsAnimation.
     */
    private ObjectMap<ElementsVisualType, Actor> elementsImages = new ObjectMap<>();
    private ObjectMap<ElementsVisualType, Label> elementsLabels = new ObjectMap<>();

    @LmlActor Label noThanksButton;

    @LmlActor Actor doubleContainer;
    @LmlActor Button btnDoubleReward;
    @LmlActor Container doubleMoneyLoadingContent;
    @LmlActor Container doubleMoneyReadyContent;
    @LmlActor Image imgDoubleMoneyLoadingIndicator;
    private RewardedButtonHelper rewardedHelper;

    public VictoryPopupViewController(GameContext ctx, HudController hud) {
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
        this.runsToShowDouble = RemoteConst.getInt("victoryAdOfferCounterInitial");
        this.showDoubleEveryRuns = RemoteConst.getInt("victoryAdOfferEvery");
        this.minLevelToShowAdOffer = RemoteConst.getInt("victoryAdOfferMinimumLevel");
    }

    @Override
    public void initialize(Group group) {
        super.initialize(group);

        // Registered here and removed in dispose, so events are only handled between those two
        // calls.
        ctx.getEvents().addHandler(this, ShowVictoryPopupEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EventParams params) {
        if (eventInfo instanceof ShowVictoryPopupEvent) {
            show((ShowVictoryPopupEvent) eventInfo);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // rewardedHelper is created in show() and nulled in hide(), so it is only updated while
        // the popup is visible.
        if (isShown()) {
            rewardedHelper.update(delta);
        }
    }

    public boolean isShown() {
        return root != null;
    }

    /**
     * true shows the double-reward container and hides the claim one; false does the reverse.
     */
    public void switchRewardContainer(boolean reward) {
        claimContainer.setVisible(!reward);
        doubleContainer.setVisible(reward);
    }

    @LmlAction
    void onDoubleRewardClick() {
        // The offer and its button are hidden before the video starts, so the reward cannot be
        // requested twice and the claim container is back once the video closes.
        switchRewardContainer(false);
        btnDoubleReward.setVisible(false);
        Ads.showRewardedVideo(ctx, new RewardedVideoResultListener() {
            @Override
            public void onVideoClosed(boolean watchedTillReward) {
                // If the popup was hidden or disposed while the video played, listener is null and
                // the reward is dropped.
                if (listener == null) return;
                if (watchedTillReward) {
                    onRewardReceived();
                }
            }
        }, rewardedHelper.getPlacement());
    }

    private void onRewardReceived() {
        // The old reward is read before increaseReward so the label counts from the old value to
        // the new one instead of jumping.
        double valueFrom = listener.getReward();
        listener.increaseReward();
        updateRewardLabel(true, valueFrom);

        ObjectIntMap<ElementsVisualType> updatedElements = GameMath.convertElementsToVisuals(listener.getElements());
        // Counts animate from what is on screen to the recomputed values; only existing labels are
        // touched, because recreateElements is not called again.
        animateElementsChange(currentElementsDisplayed, updatedElements, 1, 0.5f);
        currentElementsDisplayed = updatedElements;

        GameAnalyst.logRewarded(AnalyticsEvents.Rewarded.Source.DOUBLE_INCOME_WIN);
    }

    @LmlAction
    void onClaimClick() {
        // A plain claim shows an interstitial and then takes the slow hide path, which plays the
        // fly-to-top element animation.
        Ads.showInterstitialAd(ctx, "ad_interstitial_victory_claim");
        hide(false);
    }

    @Override
    public void dispose() {
        super.dispose();

        ctx.getEvents().removeHandler(this);
        // Fast hide skips the element animation; hide() does nothing if the popup is not shown.
        hide(true);
    }

    private void show(ShowVictoryPopupEvent event) {
        // A second event arriving while the popup is open is ignored, along with its listener.
        if (isShown()) return;

        listener = event.getListener();
        // Arguments are put into the parser data before parsing so the template can refer to them.
        lmlParser.getData().addArgument("amount", FormattingUtils.formatMoney(event.getListener().getRewardIncrease()));
        lmlParser.getData().addArgument("mulLabel", "x" + RemoteConst.getInt("increaseVictoryRewardMul"));
        // Parsing fills the @LmlActor fields, so dialogTitle and the other bound actors are only
        // usable after this line.
        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-victory.lml"));

        dialogTitle.setText("LEVEL " + event.getLevelCompleted() + "\nCOMPLETED");

        hud.addSpecialPopup(root, TAG, false);
        stage.setKeyboardFocus(root);

        rewardedHelper = new RewardedButtonHelper(btnDoubleReward, doubleMoneyLoadingContent, imgDoubleMoneyLoadingIndicator, doubleMoneyReadyContent, "ad_rewarded_victory_double_reward");

        // Animate reward from 0
        updateRewardLabel(true, 0);
        // Recreate elements visuals
        currentElementsDisplayed = GameMath.convertElementsToVisuals(listener.getElements());
        // Labels must exist before animateElementsChange, which iterates elementsLabels.
        recreateElements(currentElementsDisplayed);
        // Animate the change
        animateElementsChange(null, currentElementsDisplayed, 1, 0.5f);

        rewardedHelper.refreshState();

        ctx.getSounds().playCompletePupup();
        
        // The "no thanks" label starts fully transparent, waits 2 s, then fades in over 1 s.
        noThanksButton.setColor(noThanksButton.getColor().r, noThanksButton.getColor().g, noThanksButton.getColor().b, 0);
        noThanksButton.addAction(Actions.sequence(Actions.delay(2f), Actions.fadeIn(1, Interpolation.sine)));

        // Ad switch
        runsToShowDouble--;
        // Example with an initial count of 2, an interval of 3 and the level allowed: show 1
        // leaves 1 with no offer, show 2 reaches 0 and offers then resets to 3, and the next offer
        // comes on show 5. While the level is too low the counter keeps going negative, so the
        // offer appears on the first show at the minimum level.
        if (runsToShowDouble <= 0 && minLevelToShowAdOffer <= ctx.getData().getSelectedMapData().getLevel()) {
            switchRewardContainer(true);
            runsToShowDouble = showDoubleEveryRuns;
        } else {
            switchRewardContainer(false);
        }
    }

    private void recreateElements(ObjectIntMap<ElementsVisualType> elements) {
        elementsReward.clear();
        elementsImages.clear();
        elementsLabels.clear();

        // Each visual type gets an image, picked by getVisualForAmount for its count, followed by
        // an "x"+count label; each label gets its own copy of the skin's "bold-medium" style.
        for (ObjectIntMap.Entry<ElementsVisualType> entry : elements) {
            HorizontalGroup hg = new HorizontalGroup();
            Image image = new Image(DrawableUtils.getRegion(ctx, "game-hud", entry.key.getVisualForAmount(entry.value)));
            Label.LabelStyle labelStyle = new Label.LabelStyle(App.inst().getUiSkin().getSkin().get("bold-medium", Label.LabelStyle.class));
            Label label = new Label("x" + entry.value, labelStyle);

            hg.addActor(image);
            hg.addActor(label);

            elementsReward.addActor(hg);

            elementsImages.put(entry.key, image);
            elementsLabels.put(entry.key, label);
        }
    }

    /**
     * The non-animated path clears any running count action first, so a pending animation cannot
     * overwrite the text it sets.
     */
    private void updateRewardLabel(boolean animate, double valueFrom) {
        if (animate) {
            animateRewardChange(valueFrom, listener.getReward());
        } else {
            lblReward.clearActions();
            lblReward.setText("x" + FormattingUtils.formatMoney(listener.getReward()));
        }
    }

    private void animateRewardChange(double valueFrom, double valueTo) {
        ChangeMoneyAction action = ActionsExt.changeMoneyWithSound(FormattingUtils.xFormatter, valueFrom, valueTo, ctx);
        lblReward.clearActions();
        lblReward.addAction(action);
    }
    
    /**
     * Each label is reset to its previous count (0 when prevMap is null or lacks the type) and
     * then counts to the new value over 0.5 s. Starts are staggered in ObjectMap iteration order:
     * with firstDelay 1 and additionalDelay 0.5 the labels start at 1 s, 1.5 s and 2 s.
     */
    private void animateElementsChange(ObjectIntMap<ElementsVisualType> prevMap, ObjectIntMap<ElementsVisualType> newMap, float firstDelay, float additionalDelay) {
        if (prevMap == null) {
            prevMap = new ObjectIntMap<>();
        }

        int i = 0;
        for (ObjectMap.Entry<ElementsVisualType, Label> labelEntry : elementsLabels) {
            Label label = labelEntry.value;
            ElementsVisualType identifier = labelEntry.key;
            
            // First initialize the label
            label.setText(prevMap.get(identifier, 0));
            // Then animate change
            label.clearActions();
            SequenceAction action = Actions.sequence(
                    Actions.delay(firstDelay + i * additionalDelay),
                    ActionsExt.changeMoney(FormattingUtils.elementsFormatter, prevMap.get(identifier, 0), newMap.get(identifier, 0), 0.5f, Interpolation.sine)
            );
            label.addAction(action);

            i++;
        }
    }

    /**
     * Opens a top-HUD rollout for the claimed technologies and flies an icon from each non-zero
     * element's popup image to its rollout slot over 0.75 s; the rollout closes again after 2 s.
     */
    private void addElementsAnimation() {
        ObjectIntMap<Technology> elements = listener.getElements();

        TopHudViewController.TechRolloutController rolloutController = hud.getTopHud().createRollout(elements);
        rolloutController.rollOut(() -> {});
        for (ObjectIntMap.Entry<Technology> entry : elements) {
            int amount = entry.value;
            if (amount == 0) continue; // No transitions
            ElementsVisualType visualType = entry.key.elementsVisualType;

            HudUtil.createFlowEffect(ctx, elementsImages.get(visualType),
                    rolloutController.getActorPos(entry.key),
                    visualType.getVisualForAmount(1),
                    0.75f, 1);
        }
        rolloutController.rollIn(2, () -> {

        });
    }

    private void hide(boolean fastHide) {
        if (!isShown()) return;

        if (!fastHide) {
            // Runs before listener is cleared because addElementsAnimation reads
            // listener.getElements().
            addElementsAnimation();
        }

        hud.removeSpecialPopup(root, TAG);
        root = null;
        rewardedHelper = null;
        // Only after all state is cleared is the claim passed to the listener, with fastHide
        // saying whether the animation was skipped.
        listener.claim(fastHide);
        listener = null;
    }
}
