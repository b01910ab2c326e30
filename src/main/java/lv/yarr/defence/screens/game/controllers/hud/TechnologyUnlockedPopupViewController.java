/*
 * Shows a modal popup announcing a newly unlocked technology when a
 * ShowTechnologyUnlockedPopupEvent arrives. show builds the popup from a template with an image
 * chosen by technology, registers it with the HUD as a special popup, and starts a rotating
 * highlight. The root field doubles as the shown flag: hide dispatches a closed event, removes the
 * popup, and clears root, and it is reached from the OK button and from dispose.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;
import com.soldatix.common.viewcontroller.LmlViewController;
import com.github.czyzby.lml.annotation.LmlAction;

import lv.yarr.defence.ads.Ads;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.events.ShowTechnologyUnlockedPopupEvent;
import lv.yarr.defence.screens.game.events.TechnologyUnlockedPopupClosedEvent;

public class TechnologyUnlockedPopupViewController extends LmlViewController implements EventHandler {

	public static final String POPUP_TAG = TechnologyUnlockedPopupViewController.class.getSimpleName();

	private final GameContext ctx;
	private final HudController hud;
	private Actor root;

	public TechnologyUnlockedPopupViewController(GameContext ctx, HudController hudController) {
		super(hudController.getViewControllers(), hudController.getLmlParser());

		this.ctx = ctx;
		this.hud = hudController;
	}

	@Override
	public void initialize(Group rootActor) {
		super.initialize(rootActor);

		ctx.getEvents().addHandler(this
				, ShowTechnologyUnlockedPopupEvent.class
		);
	}

	@Override
	public void handle(EventInfo eInfo, EventParams eParams) {
		if (eInfo instanceof ShowTechnologyUnlockedPopupEvent) show(((ShowTechnologyUnlockedPopupEvent) eInfo));
	}

	/**
	 * A popup is open exactly while root holds its actor.
	 */
	public boolean isShown() {
		return root != null;
	}

	@LmlAction
	void hide() {
		// The early return keeps repeat calls, such as dispose after OK, from sending a second
		// closed event.
		if (!isShown()) return;

		TechnologyUnlockedPopupClosedEvent.dispatch(ctx.getEvents());

		hud.removeSpecialPopup(root, POPUP_TAG);
		root = null;
	}

	@LmlAction
	void onOkClick() {
		hide();
		// The popup is hidden before the interstitial ad is requested.
		Ads.showInterstitialAd(ctx, "ad_interstitial_technology_unlocked_popup_ok");
	}

	@Override
	public void dispose() {
		super.dispose();

		ctx.getEvents().removeHandler(this);

		// Hiding here removes a still-open popup from the HUD and still sends its closed event.
		hide();
	}

	private void show(ShowTechnologyUnlockedPopupEvent event) {
		// A second event while a popup is open is ignored rather than stacking popups.
		if (isShown()) return;

		// The argument has to be registered before parsing so the template can resolve the
		// techImage reference.
		lmlParser.getData().addArgument("techImage", resolveTechImageName(event.getTechnology()));

		root = parseLmlTemplate(Gdx.files.internal("lml/game-hud/popup/pu-technology-unlocked.lml"));
		setupHighlight((Group) root);
		hud.addSpecialPopup(root, POPUP_TAG, false);
		// Keyboard focus moves to the popup so key input goes to it.
		stage.setKeyboardFocus(root);

		ctx.getSounds().playTechnologyUnlockedPopup();
	}

	private void setupHighlight(Group root) {
		final Image imgHighlight = root.findActor("imgHighlight");
		imgHighlight.setOrigin(Align.center);
		// A negative angle turns the highlight clockwise, one full turn every 20 time units, for
		// as long as the actor exists.
		imgHighlight.addAction(Actions.forever(Actions.rotateBy(-360f, 20)));
	}

	private String resolveTechImageName(Technology technology) {
		switch (technology) {
			case COLLATERAL_CANNON: return "pu-technology-tower";
			case FREEZE_CANNON: return "pu-technology-cannon-freezer";
			case CANNON: return "pu-technology-cannon";
			case LASER_CANNON: return "pu-technology-laser-cannon";
			case ROCKET_CANNON: return "pu-technology-rocket-cannon";
			case WALL: return "pu-technology-wall2x2";
			case HARVESTER: return "pu-technology-harvest";
			// MULTIPLEXER falls through to share the DAMAGE_MULTIPLEXER image.
			case MULTIPLEXER:
			case DAMAGE_MULTIPLEXER: return "pu-technology-station-harvest";
		}
		// Reached for any enum value without a case above.
		throw new IllegalStateException("Unknown technology: " + technology);
	}
}
