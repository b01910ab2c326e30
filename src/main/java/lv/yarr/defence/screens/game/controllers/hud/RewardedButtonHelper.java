/*
 * Keeps a rewarded-ad button in step with whether an ad has loaded for its placement. Until one
 * loads, it shows a spinning loading indicator in place of the ready content and blocks touches.
 * The owner calls update each frame. Time reaches the refresh timer only while the button is
 * visible and the helper is controlling, and each timer expiry polls the ad state again and
 * restarts the timer.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.Timer;

import lv.yarr.defence.App;
import lv.yarr.defence.utils.Animations;

public class RewardedButtonHelper implements Timer.Listener {

    private final Button button;
    private final Container loadingContent;
    private final Image loadingIndicator;
    private final Actor readyContent;

    private final String placement;

    /**
     * When false, update stops feeding the timer and refreshState does nothing.
     */
    private boolean controlling = true;
    private final Timer refreshTimer = new Timer();

    public RewardedButtonHelper(Button button, Container loadingContent, Image loadingIndicator,
                                Actor readyContent, String placement) {
        this.button = button;
        this.loadingContent = loadingContent;
        this.loadingIndicator = loadingIndicator;
        this.readyContent = readyContent;
        this.placement = placement;

        // The timer starts in the constructor, but it advances only through update; owners call
        // refreshState when they need an immediate check.
        refreshTimer.start(0.5f, this);
    }

    public void update(float delta) {
        if (button.isVisible() && controlling) {
            refreshTimer.update(delta);
        }
    }

    public void refreshState() {
        if (button.isVisible() && controlling) {
            boolean rewardedLoaded = App.inst().getActionResolver().getAds().isRewardedLoaded(placement);
            readyContent.setVisible(rewardedLoaded);
            loadingContent.setVisible(!rewardedLoaded);
            button.setTouchable(rewardedLoaded ? Touchable.enabled : Touchable.disabled);

            changeLoadingAnimationState(!rewardedLoaded);
        }
    }

    public void setControlling(boolean controlling) {
        this.controlling = controlling;

        if (this.controlling) {
            refreshState();

        } else {
            // Stops the spinner and makes the button touchable, but leaves the ready and loading
            // contents as they were.
            loadingIndicator.clearActions();
            button.setTouchable(Touchable.enabled);
        }
    }

    private void changeLoadingAnimationState(boolean state) {
        // Clearing first keeps a second rotation from stacking on an indicator that is already
        // spinning.
        loadingIndicator.clearActions();
        if (state) {
            loadingIndicator.setOrigin(Align.center);
            loadingIndicator.addAction(Animations.getRotationAnimation());
        }
    }

    @Override
    public void onTimeUp() {
        refreshState();
        refreshTimer.restart();
    }

    public String getPlacement() {
        return placement;
    }
}
