/*
 * Introductory page of the consent flow. Each showPage parses a fresh actor tree from its
 * template, adds it to the holder, gives it keyboard focus and starts the slide-in. hidePage
 * starts the slide-out, which removes the tree when it ends, and drops the reference.
 */
package lv.yarr.defence.overlay.gdpr.controllers.general;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import lv.yarr.defence.overlay.gdpr.GdprOverlay;
import lv.yarr.defence.overlay.gdpr.controllers.LmlGdprController;

public class IntroPageController extends LmlGdprController implements PageManagerController.PageNode {

    private Actor rootView;

    public IntroPageController(GdprOverlay gdprOverlay) {
        super(gdprOverlay);
    }

    @Override
    public void showPage(Group pageHolder) {
        rootView = parseLmlTemplate(resolveFile("lml/page-intro.lml"));
        pageHolder.addActor(rootView);

        stage.setKeyboardFocus(rootView);
        GdprAnimations.showPage(rootView);
    }

    @Override
    public void hidePage(Group currentPageHolder) {
        // Blocks input at once, because the page stays on screen for the whole 0.25-second exit.
        rootView.setTouchable(Touchable.disabled);
        GdprAnimations.hidePage(rootView);
        rootView = null;
    }
}
