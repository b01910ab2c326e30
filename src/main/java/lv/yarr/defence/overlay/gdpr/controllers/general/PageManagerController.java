/*
 * Runs the consent overlay's pages in order. On initialize it picks the page list from the overlay
 * parameters and shows the first page. The template calls tryShowNextPage, which hides the current
 * page, advances the index, records it in the overlay model and shows the next page. Stepping past
 * the last page closes the overlay.
 */
package lv.yarr.defence.overlay.gdpr.controllers.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Array;
import com.github.czyzby.lml.annotation.LmlAction;
import com.github.czyzby.lml.annotation.LmlActor;

import lv.yarr.defence.overlay.gdpr.GdprOverlay;
import lv.yarr.defence.overlay.gdpr.GdprOverlayParams;
import lv.yarr.defence.overlay.gdpr.controllers.LmlGdprController;

public class PageManagerController extends LmlGdprController {
    private static final String TAG = PageManagerController.class.getSimpleName();

    private final Array<PageNode> pageNodes = new Array<>();
    /**
     * -1 means no page shown yet. A value equal to pageNodes.size means the flow has finished.
     */
    private int currentPageIdx = -1;
    private final GdprOverlayParams params;

    private Actor rootView;

    @LmlActor Stack pageHolder;

    public PageManagerController(GdprOverlay gdprOverlay, GdprOverlayParams params) {
        super(gdprOverlay);
        this.params = params;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Runs before tryShowNextPage, which hands pageHolder to the pages.
        gdprOverlay.processLmlFields(this);

        switch (params.getPageBehavior()) {
            case FULL:
                pageNodes.add(getController(IntroPageController.class));
                pageNodes.add(getController(OverviewPageController.class));
                pageNodes.add(getController(OptionsPageController.class));
                break;

            case OPTIONS_ONLY:
                pageNodes.add(getController(OptionsPageController.class));
                break;

            default:
                // The page list stays empty, so the tryShowNextPage below moves the index from -1
                // to 0, which equals the size 0, and the overlay closes at once.
                Gdx.app.error(TAG, "Unknown page behavior: " + params.getPageBehavior());
        }

        tryShowNextPage();
    }

    @Override
    public void dispose() {
        super.dispose();
        getScreenRoot().removeActor(rootView);
    }

    @LmlAction
    void tryShowNextPage() {
        // With FULL the index goes -1 to 0 (intro), 1 (overview), 2 (options), then 3, which
        // closes the overlay. Any later call returns here, so the overlay closes only once.
        if (currentPageIdx >= pageNodes.size) return;

        if (currentPageIdx >= 0) {
            // Hide current first
            pageNodes.get(currentPageIdx).hidePage(pageHolder);
        }

        // Show next page
        currentPageIdx++;
        if (currentPageIdx >= pageNodes.size) {
            gdprOverlay.closeOverlay();
        } else {
            // The model gets the new index before the page is shown.
            gdprOverlay.getModel().setPageIndex(currentPageIdx);
            pageNodes.get(currentPageIdx).showPage(pageHolder);
        }
    }

    /**
     * A page that the manager adds to and removes from the shared holder. hidePage is only called
     * on the page currently shown.
     */
    public interface PageNode {
        void showPage(Group pageHolder);
        void hidePage(Group currentPageHolder);
    }
}
