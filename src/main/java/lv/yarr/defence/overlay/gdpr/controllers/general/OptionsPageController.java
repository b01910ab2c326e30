/*
 * Consent options page, with two switch boxes for analytics and targeted ads and a confirm button.
 * showPage builds the tree from its template, loads the switch states from the shared overlay
 * model and styles the button. Template callbacks then write each toggle back to the model. The
 * button takes the accent style only when both options are allowed and the warning style
 * otherwise, and pulses each time that state changes.
 */
package lv.yarr.defence.overlay.gdpr.controllers.general;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.soldatix.common.scene2d.actions.ActionsExt;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.common.gdpr.scene2d.SwitchBox;
import lv.yarr.defence.overlay.gdpr.GdprOverlay;
import lv.yarr.defence.overlay.gdpr.GdprOverlayModel;
import lv.yarr.defence.overlay.gdpr.controllers.LmlGdprController;

import static com.badlogic.gdx.math.Interpolation.pow5Out;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.soldatix.common.scene2d.actions.ActionsExt.post;

public class OptionsPageController extends LmlGdprController implements PageManagerController.PageNode {

    private Actor rootView;

    /**
     * Filled by the LML parser from actors with matching ids when the template is parsed, so they
     * are valid only after showPage.
     */
    @LmlActor SwitchBox sbxAnalytics;
    @LmlActor SwitchBox sbxTargetAds;
    @LmlActor Button btnConfirm;

    /**
     * Guards onOptionChanged while showPage sets the switches. If setting sbxAnalytics fired the
     * action, the model would be rewritten from sbxTargetAds while it still held its template
     * default, losing the stored ads choice.
     */
    private boolean shown = false;
    /**
     * Starts false, so the first showPage with both options already allowed still pulses the
     * button.
     */
    private boolean wasAllAllowed = false;

    public OptionsPageController(GdprOverlay gdprOverlay) {
        super(gdprOverlay);
    }

    @Override
    public void showPage(Group pageHolder) {
        rootView = parseLmlTemplate(resolveFile("lml/page-options.lml"));
        pageHolder.addActor(rootView);

        stage.setKeyboardFocus(rootView);
        GdprAnimations.showPage(rootView);

        // Initialize state
        GdprOverlayModel model = gdprOverlay.getModel();
        sbxAnalytics.setChecked(model.isAllowAnalytics());
        sbxTargetAds.setChecked(model.isAllowTargetAds());
        // Called after both switches are set, so the style matches the loaded model.
        updateConfirmButtonState();

        shown = true;
    }

    @Override
    public void hidePage(Group currentPageHolder) {
        shown = false;
        rootView.setTouchable(Touchable.disabled);
        GdprAnimations.hidePage(rootView);
        rootView = null;
    }

    @LmlAction
    void onOptionChanged(SwitchBox switchBox) {
        if (!shown) return;
        // The model is updated before the button, because updateConfirmButtonState reads the model
        // rather than the switches.
        updateModelFromView();
        updateConfirmButtonState();
    }

    private void updateModelFromView() {
        GdprOverlayModel model = gdprOverlay.getModel();
        model.setAllowAnalytics(sbxAnalytics.isChecked());
        model.setAllowTargetAds(sbxTargetAds.isChecked());
    }

    private void updateConfirmButtonState() {
        GdprOverlayModel model = gdprOverlay.getModel();
        Skin skin = lmlParser.getData().getDefaultSkin();
        // For example, analytics on and ads off gives false, so the warning style is used.
        final boolean allAllowed = model.isAllowAnalytics() && model.isAllowTargetAds();

        btnConfirm.setStyle(allAllowed ?
                skin.get("accent", TextButton.TextButtonStyle.class) :
                skin.get("warning", TextButton.TextButtonStyle.class));

        // Pulse the button when the all-allowed state changes
        if (allAllowed != wasAllAllowed) {
            btnConfirm.clearActions();
            btnConfirm.addAction(post(sequence(
                    ActionsExt.origin(Align.center),
                    scaleTo(1.2f, 1.2f),
                    scaleTo(1f, 1f, 0.5f, pow5Out)
            )));
        }
        wasAllAllowed = allAllowed;
    }
}
