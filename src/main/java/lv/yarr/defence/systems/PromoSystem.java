/*
 * Shows a one-time rate-us prompt after a level change once the selected map's level reaches a
 * remotely configured threshold. The level-change handler is only registered while the prompt has
 * not been recorded as shown. After prompting, the setting is stored and the handler removed, so
 * the prompt does not repeat. The system also holds a banner-ad flag that is acted on during
 * update once game logic exists.
 */
package lv.yarr.defence.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.Gdx;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.common.RemoteConst;
import lv.yarr.defence.App;
import lv.yarr.defence.data.events.LevelChangedEvent;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowRateUsPopupEvent;

public class PromoSystem extends EntitySystem implements EventHandler {
    /**
     * A pending request waits in shouldRequestBanner; bannerRequested records that showBanner was
     * already called.
     */
    private boolean shouldRequestBanner = false;
    private boolean bannerRequested = false;
    private int levelToShowRateUs;

    private GameContext ctx;

    public PromoSystem(GameContext gameContext) {
        ctx = gameContext;
        // The threshold is read once at construction, so later remote changes take effect only on
        // a new instance.
        levelToShowRateUs = RemoteConst.getInt("levelToGetRateUs");
        if (!isRateUsShown()) {
            App.inst().getEvents().addHandler(this, LevelChangedEvent.class);
        }

    }

    @Override
    public void update(float deltaTime) {
        if (shouldRequestBanner) {
            // While game logic is still null the request stays pending and is retried on the next
            // update.
            if (App.inst().getGameLogic() != null) {
                shouldRequestBanner = false;
                bannerRequested = true;

                App.inst().getActionResolver().getAds().showBanner();
            }
        }
    }
    @Override
    public void handle(EventInfo info, EventParams eventParams) {
        // The check is level >= threshold, so a jump past the threshold still triggers the prompt.
        if(info instanceof LevelChangedEvent && isGoingToShowPromo()){
            App app = App.inst();
            switch (Gdx.app.getType()) {
                case iOS:
                    app.getActionResolver().showRateUs();
                    break;
                default:
                    // Other platforms use the in-game rate-us popup.
                    ShowRateUsPopupEvent.dispatch(ctx.getEvents());
                    break;
            }
            // After this, isRateUsShown returns true, so isGoingToShowPromo is false from now on.
            app.getSettings().setAppRateRequested();
            app.getEvents().removeHandler(this);
        }
    }

    public boolean isGoingToShowPromo() {
        return !isRateUsShown() && (App.inst().getGameData().getSelectedMapData().getLevel() >= levelToShowRateUs);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        // Unregisters even if the handler was never added or was already removed after prompting.
        App.inst().getEvents().removeHandler(this);
    }

    private static boolean isRateUsShown() {
        return App.inst().getSettings().isAppRateRequested();
    }

    private static float getTotalTimePlayedSec(){
        return App.inst().getTimePlayedTrackSystem().getTotalTimePlayed();
    }
    public boolean bannerRequestedOrWillBe(){
        return shouldRequestBanner || bannerRequested;
    }
}
