/*
 * Shows a popup announcing an unlocked technology upgrade whenever a
 * ShowTechnologyUpgradeUnlockedPopupEvent arrives, having subscribed to that event in initialize.
 * On the event, show maps the technology and upgrade type to image names and a title. It adds
 * these as LML template arguments, parses the popup template and hands the resulting actor to the
 * HUD as a special popup. The root field doubles as the shown flag: show returns early while it is
 * set, and hide clears it after dispatching a closed event and removing the popup. The OK action
 * hides the popup and then requests an interstitial ad, while dispose unregisters the handler and
 * hides.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.parser.LmlData;

import lv.yarr.defence.ads.Ads;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeType;
import lv.yarr.defence.data.WallUpgradeType;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowTechnologyUpgradeUnlockedPopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyUpgradeUnlockedPopupClosedEvent;

public class TechnologyUpgradeUnlockedPopupViewController extends LmlViewController implements EventHandler {
    /**
     * Passed to both addSpecialPopup and removeSpecialPopup so the HUD can match the removal to
     * the popup it added; it equals the simple class name.
     */
    public static final String POPUP_TAG = TechnologyUpgradeUnlockedPopupViewController.class.getSimpleName();

    private final GameContext ctx;
    private final HudController hud;

    /**
     * The parsed popup actor while the popup is on screen, null otherwise; isShown and every early
     * return depend on this.
     */
    private Actor root;
    /**
     * Scratch outputs written by the resolveUpgradeImage overloads and read right afterwards in
     * show; between popups they keep the values of the last one shown.
     */
    private String upgradeImageBaseName;
    private String upgradeTitle;

    public TechnologyUpgradeUnlockedPopupViewController(GameContext ctx, HudController hud) {
        // The HUD's view controller registry and LML parser are reused, so the arguments added in
        // show go onto the HUD parser's shared data.
        super(hud.getViewControllers(), hud.getLmlParser());
        this.ctx = ctx;
        this.hud = hud;
    }

    @Override
    public void initialize(Group rootGroup) {
        super.initialize(rootGroup);
        // Only this one event type is registered, yet handle still checks the type before casting.
        ctx.getEvents().addHandler(this, ShowTechnologyUpgradeUnlockedPopupEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof ShowTechnologyUpgradeUnlockedPopupEvent) {
            show((ShowTechnologyUpgradeUnlockedPopupEvent) info);
        }
    }

    public boolean isShown() {
        return root != null;
    }

    @LmlAction
    void hide() {
        // This guard makes hide idempotent, so calling it from both onOkClick and dispose
        // dispatches the closed event only once.
        if (!isShown()) return;

        // The closed event is dispatched while root is still set and before the popup is removed.
        TechnologyUpgradeUnlockedPopupClosedEvent.dispatch(ctx.getEvents());

        hud.removeSpecialPopup(root, POPUP_TAG);
        root = null;
    }

    @LmlAction
    void onOkClick(){
        hide();
        // The ad is requested after hide, so the closed event and popup removal have already
        // happened when the interstitial is asked for.
        Ads.showInterstitialAd(ctx, "ad_interstitial_technology_upgrade_unlocked_popup_ok");
    }

    @Override
    public void dispose() {
        super.dispose();
        // The handler is removed before hide, so a popup still on screen is closed and its closed
        // event sent, but later show events are no longer received.
        ctx.getEvents().removeHandler(this);

        hide();
    }

    //--- Private methods ---

    private void show(ShowTechnologyUpgradeUnlockedPopupEvent event) {
        // A show event arriving while a popup is already visible is dropped, not queued.
        if (isShown()) return;

        LmlData templateData = lmlParser.getData();
        // Arguments must be on the parser data before parseLmlTemplate runs so the template can
        // reference them.
        templateData.addArgument("techImage", resolveTechImageName(event.getTechnology()));

        resolveUpgradeArguments(event.getTechnology(), event.getUpgradeType());
        // String concatenation appends the int as text, e.g. base name "damage" gives
        // "ic-upgrade-damage1".
        templateData.addArgument("upgradeImage", "ic-upgrade-" + upgradeImageBaseName + 1);
        templateData.addArgument("upgradeTitle", upgradeTitle);

        root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-technology-upgrade-unlocked.lml"));

        // Assumes the template's root is a Group that contains an Image named "imgHighlight".
        setupHighlight((Group) root);

        hud.addSpecialPopup(root, POPUP_TAG, false);
        // Giving the popup root keyboard focus routes key events to the popup while it is shown.
        stage.setKeyboardFocus(root);

        ctx.getSounds().playTechnologyUnlockedPopup();
    }

    private void setupHighlight(Group root) {
        Image imgHighlight = root.findActor("imgHighlight");
        imgHighlight.setOrigin(Align.center);
        // The origin is centred so the image spins in place, turning -360 degrees every 20
        // seconds, repeated until the actor is removed.
        imgHighlight.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-360, 20)));
    }

    /**
     * The enum value picks which overload is called, and the cast inside it must match that
     * technology's upgrade enum, otherwise a ClassCastException is thrown. An unlisted technology
     * throws IllegalStateException, and every overload also throws for an unlisted upgrade type,
     * so either both fields are set or show aborts before parsing.
     */
    private void resolveUpgradeArguments(Technology technology, UpgradeType upgradeType) {
        switch (technology) {
            case CANNON:
                resolveUpgradeImage((CannonUpgradeType) upgradeType);
                break;
            case FREEZE_CANNON:
                resolveUpgradeImage((FreezeCannonUpgradeType) upgradeType);
                break;
            case WALL:
                resolveUpgradeImage((WallUpgradeType) upgradeType);
                break;
            case HARVESTER:
                resolveUpgradeImage((HarvesterUpgradeType) upgradeType);
                break;
            case MULTIPLEXER:
                resolveUpgradeImage((MultiplexerUpgradeType) upgradeType);
                break;
            case DAMAGE_MULTIPLEXER:
                resolveUpgradeImage((DamageMultiplexerUpgradeType) upgradeType);
                break;
            case  COLLATERAL_CANNON:
                resolveUpgradeImage((CollateralCannonUpgradeType) upgradeType);
                break;
            case LASER_CANNON:
                resolveUpgradeImage((LaserCannonUpgradeType) upgradeType);
                break;
            case ROCKET_CANNON:
                resolveUpgradeImage((RocketCannonUpgradeType) upgradeType);
                break;
            default:
                throw new IllegalStateException("Unknown technology: " + technology);
        }
    }

    private void resolveUpgradeImage(RocketCannonUpgradeType upgradeType) {
        switch (upgradeType) {
            case DAMAGE:
                upgradeImageBaseName = "damage";
                upgradeTitle = "Damage";
                break;
            case RANGE:
                upgradeImageBaseName = "range";
                upgradeTitle = "Range";
                break;
            case SPEED:
                upgradeImageBaseName = "speed";
                upgradeTitle = "Speed";
                break;
            default:
                throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
        }
    }

    /**
     * DURATION reuses the "speed" image but is titled "Duration".
     */
    private void resolveUpgradeImage(LaserCannonUpgradeType upgradeType) {
        switch (upgradeType) {
            case DURATION:
                upgradeImageBaseName = "speed";
                upgradeTitle = "Duration";
                break;
            case DAMAGE:
                upgradeImageBaseName = "damage";
                upgradeTitle = "Damage";
                break;
            case RANGE:
                upgradeImageBaseName = "range";
                upgradeTitle = "Range";
                break;
            default:
                throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
        }
    }

    /**
     * COOLDOWN shares the "cartridge" image and "Reload" title with the plain cannon's CARTRIDGE
     * upgrade.
     */
    private void resolveUpgradeImage(CollateralCannonUpgradeType upgradeType) {
        switch (upgradeType) {
            case DAMAGE:
                upgradeImageBaseName = "damage";
                upgradeTitle = "Damage";
                break;
            case RANGE:
                upgradeImageBaseName = "range";
                upgradeTitle = "Range";
                break;
            case COOLDOWN:
                upgradeImageBaseName = "cartridge";
                upgradeTitle = "Reload";
                break;
            default:
                throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
        }
    }

    /**
     * POWER is the only upgrade handled for this technology; any other value throws.
     */
    private void resolveUpgradeImage(MultiplexerUpgradeType upgradeType) {
        switch (upgradeType) {
            case POWER:
                upgradeImageBaseName = "power";
                upgradeTitle = "Power";
                break;
            default:
                throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
        }
    }

    private void resolveUpgradeImage(DamageMultiplexerUpgradeType upgradeType) {
        switch (upgradeType) {
            case POWER:
                upgradeImageBaseName = "power";
                upgradeTitle = "Power";
                break;
            default: throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
        }
    }

    /**
     * CAPACITY uses the "capacity" image but the title "Storage".
     */
    private void resolveUpgradeImage(HarvesterUpgradeType upgradeType) {
        switch (upgradeType) {
            case CAPACITY:
                upgradeImageBaseName = "capacity";
                upgradeTitle = "Storage";
                break;
            case PRODUCTION:
                upgradeImageBaseName = "production";
                upgradeTitle = "Production";
                break;
            default: throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
        }
    }

    private void resolveUpgradeImage(WallUpgradeType upgradeType) {
        switch (upgradeType) {
            case ARMOR:
                upgradeImageBaseName = "armor";
                upgradeTitle = "Armor";
                break;
            default: throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
        }
    }

    private void resolveUpgradeImage(FreezeCannonUpgradeType upgradeType) {
        switch (upgradeType) {
            case SPEED:
                upgradeImageBaseName = "speed";
                upgradeTitle = "Speed";
                break;
            case RANGE:
                upgradeImageBaseName = "range";
                upgradeTitle = "Range";
                break;
            case POWER:
                upgradeImageBaseName = "power";
                upgradeTitle = "Power";
                break;
            default: throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
        }
    }

    private void resolveUpgradeImage(CannonUpgradeType upgradeType) {
        switch (upgradeType) {
            case SPEED:
                upgradeImageBaseName = "speed";
                upgradeTitle = "Speed";
                break;
            case DAMAGE:
                upgradeImageBaseName = "damage";
                upgradeTitle = "Damage";
                break;
            case RANGE:
                upgradeImageBaseName = "range";
                upgradeTitle = "Range";
                break;
            case CARTRIDGE:
                upgradeImageBaseName = "cartridge";
                upgradeTitle = "Reload";
                break;
            default: throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
        }
    }

    /**
     * Returns the technology image argument for the template; MULTIPLEXER falls through to
     * DAMAGE_MULTIPLEXER, so both show the same image.
     */
    private String resolveTechImageName(Technology technology) {
        switch (technology) {
            case CANNON: return "pu-technology-cannon";
            case FREEZE_CANNON: return "pu-technology-cannon-freezer";
            case WALL: return "pu-technology-wall2x2";
            case HARVESTER: return "pu-technology-harvest";
            case MULTIPLEXER:
            case DAMAGE_MULTIPLEXER: return "pu-technology-station-harvest";
            case  COLLATERAL_CANNON: return "pu-technology-tower";
            case LASER_CANNON: return "pu-technology-laser-cannon";
            case ROCKET_CANNON: return "pu-technology-rocket-cannon";
            default: throw new IllegalStateException("Unknown technology: " + technology);
        }
    }

}
