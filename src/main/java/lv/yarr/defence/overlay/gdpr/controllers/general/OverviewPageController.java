/*
 * Middle page of the full consent flow. It builds a fresh actor tree from its template on each
 * showPage, focuses it and slides it in. hidePage disables input, slides the tree out so it
 * removes itself, and drops the reference.
 */
package lv.yarr.defence.overlay.gdpr.controllers.general;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import lv.yarr.defence.overlay.gdpr.GdprOverlay;
import lv.yarr.defence.overlay.gdpr.controllers.LmlGdprController;

public class OverviewPageController extends LmlGdprController implements PageManagerController.PageNode {

    private Actor rootView;

    public OverviewPageController(GdprOverlay gdprOverlay) {
        super(gdprOverlay);
    }

    @Override
    public void showPage(Group pageHolder) {
        rootView = parseLmlTemplate(resolveFile("lml/page-overview.lml"));
        pageHolder.addActor(rootView);

        stage.setKeyboardFocus(rootView);
        GdprAnimations.showPage(rootView);
    }

    @Override
    public void hidePage(Group currentPageHolder) {
        rootView.setTouchable(Touchable.disabled);
        GdprAnimations.hidePage(rootView);
        // Cleared so that the next showPage starts from a newly parsed tree.
        rootView = null;
    }
}
