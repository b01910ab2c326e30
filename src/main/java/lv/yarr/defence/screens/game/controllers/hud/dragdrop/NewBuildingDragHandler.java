/*
 * Places a new building by dragging it out of the bottom HUD. The building's view controller is
 * read from the dragged actor's user object on every callback. Begin dims the pane, may
 * force-disable the other buttons, opens a build session for that type, free flag and forced
 * position, and checks the start position. Each drag step converts the actor bounds to a screen
 * point and updates the session, notifying the view only when the allowed state flips. End applies
 * the release position, then finishes or cancels the session.
 */
package lv.yarr.defence.screens.game.controllers.hud.dragdrop;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.soldatix.common.scene2d.dragpane.DragPane;

import lv.yarr.defence.App;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.StructureBuildingController;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;

public class NewBuildingDragHandler implements DragPane.DragHandler {

    protected GameContext ctx;
    protected Stage stage;
    protected BottomHudViewController bottomHud;
    protected StructureBuildingController.BuildingDragSession dragSession = null;
    private boolean prevBuildAllowed;

    private final Vector2 tmpVector = new Vector2();

    public NewBuildingDragHandler(GameContext ctx, BottomHudViewController bottomHud, Stage stage) {
        this.bottomHud = bottomHud;
        this.ctx = ctx;
        this.stage = stage;
    }

    @Override
    public void onBeginDragging(DragPane pane, Actor sourceActor, Rectangle actorBounds) {
        // The source actor's user object must be a BuildingViewController, or this cast fails.
        BottomHudViewController.BuildingViewController viewController = (BottomHudViewController.BuildingViewController) sourceActor.getUserObject();
        viewController.onBeginDragging();

        bottomHud.setPaneBackDim(true);

        // The same flag is checked again in onEndDragging, so disabling and releasing stay paired
        // as long as it does not change mid-drag.
        if (bottomHud.isReleaseForceDisableOnDrag()) {
            // Force disable every other building
            bottomHud.setBuildingsForceDisabled(viewController, true);
        }

        dragSession = ctx.getSystem(StructureBuildingController.class).obtainBuildDragSession(viewController.getBuildingType(),
                viewController.isFree(), viewController.getForcedBuildPosition());

        Vector2 position = prepareDragPosition(actorBounds);
        // Checking the start position right away sets the button's allowed state before any
        // movement.
        boolean buildAllowed = dragSession.updateWorldBuildingPosition(position);
        prevBuildAllowed = buildAllowed;
        viewController.onBuildAllowedChanged(buildAllowed);
    }

    @Override
    public void onDragging(DragPane pane, Actor sourceActor, Rectangle actorBounds) {
        BottomHudViewController.BuildingViewController viewController = (BottomHudViewController.BuildingViewController) sourceActor.getUserObject();

        Vector2 position = prepareDragPosition(actorBounds);
        boolean buildAllowed = dragSession.updateWorldBuildingPosition(position);
        // prevBuildAllowed keeps the last result, so onBuildAllowedChanged fires only when the
        // state flips.
        if (prevBuildAllowed != buildAllowed) {
            viewController.onBuildAllowedChanged(buildAllowed);
            prevBuildAllowed = buildAllowed;
        }
    }

    @Override
    public void onEndDragging(DragPane pane, Actor sourceActor, Rectangle actorBounds, boolean cancelDragging) {
        BottomHudViewController.BuildingViewController viewController = (BottomHudViewController.BuildingViewController) sourceActor.getUserObject();
        viewController.onEndDragging();

        bottomHud.setPaneBackDim(false);

        if (bottomHud.isReleaseForceDisableOnDrag()) {
            // Release force disable every other building
            bottomHud.setBuildingsForceDisabled(viewController, false);
        }

        // The release position is pushed first, so finishing or cancelling acts on where the drag
        // ended.
        Vector2 position = prepareDragPosition(actorBounds);
        dragSession.updateWorldBuildingPosition(position);
        if (cancelDragging) {
            dragSession.cancelDragging();
        } else {
            dragSession.finishDragging();
        }
        // The session is dropped, so a new begin is needed before the next drag callback.
        dragSession = null;
    }

    
    /** @return {@link Vector2} according to {@link App#getCurrentPad()} */
    protected Vector2 prepareDragPosition(Rectangle actorBounds) {
        // Transform position to match currently used viewport (according to current keyboard pad)
        stage.stageToScreenCoordinates(tmpVector.set(actorBounds.x + actorBounds.getWidth() * 0.5f, actorBounds.y));
        // Push vector position a bit up so it's above keyboard pad
        tmpVector.y += App.inst().getCurrentPad();
        // Returns the shared tmpVector: the bottom-center of the bounds in screen coordinates,
        // raised by the current pad height. It is overwritten on the next call.
        return tmpVector;
    }

}
