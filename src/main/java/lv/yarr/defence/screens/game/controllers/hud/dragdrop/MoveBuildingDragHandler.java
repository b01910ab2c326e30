/*
 * Moves an existing building by dragging its bottom-HUD button. Begin takes a move session for the
 * node's entity from StructureBuildingController, marks the node as being dragged, dims the pane
 * and force-disables the other building buttons. Each drag step converts the actor bounds to a
 * screen point and feeds it to the session, telling the building's view controller only when the
 * allowed state flips. End sends the final position, finishes or cancels the session and undoes
 * the begin-time changes. Calls must go begin, then any number of drag steps, then end, since
 * dragSession only exists between begin and end.
 */
package lv.yarr.defence.screens.game.controllers.hud.dragdrop;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.soldatix.common.scene2d.dragpane.DragMovePane;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.controllers.StructureBuildingController;
import lv.yarr.defence.screens.game.controllers.hud.BottomHudViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.controllers.CommonBuildingNode;

public class MoveBuildingDragHandler implements DragMovePane.DragMoveHandler {

    protected GameContext ctx;
    protected Stage stage;
    protected BottomHudViewController bottomHud;
    protected StructureBuildingController.BuildingDragSession dragSession = null;
    /**
     * Result of the last position check; it is compared against new results so view updates happen
     * only on transitions, and it is still reported after the drag ends.
     */
    private boolean prevBuildAllowed;

    private BuildingType buildingType;
    private CommonBuildingNode node;
    private final Vector2 tmpVector = new Vector2();

    public MoveBuildingDragHandler(GameContext ctx, BottomHudViewController bottomHud, Stage stage) {
        this.bottomHud = bottomHud;
        this.ctx = ctx;
        this.stage = stage;
    }

    @Override
    public void onBeginDragging(DragMovePane pane, Actor sourceActor, Rectangle actorBounds, CommonBuildingNode node) {
        this.node = node;
        // The building type is kept so getViewController can find this building's HUD button on
        // every callback.
        this.buildingType = BuildingComponent.get(node.getEntity()).getBuildingType();
        getViewController().setForceEnabledView(true);
        getViewController().onBeginDragging();

        bottomHud.setPaneBackDim(true);

        dragSession = ctx.getSystem(StructureBuildingController.class).obtainMoveDragSession(node.getEntity());
        node.onMoveDrag(true);

        // The start position is checked at once so the button shows the correct allowed state
        // before the first move.
        Vector2 position = prepareDragPosition(actorBounds);
        boolean buildAllowed = dragSession.updateWorldBuildingPosition(position);
        prevBuildAllowed = buildAllowed;
        getViewController().onBuildAllowedChanged(buildAllowed);

        // Force disable every other building
        bottomHud.setBuildingsForceDisabled(getViewController(), true);
    }

    @Override
    public void onDragging(DragMovePane pane, Actor sourceActor, Rectangle actorBounds) {
        Vector2 position = prepareDragPosition(actorBounds);
        boolean buildAllowed = dragSession.updateWorldBuildingPosition(position);
        if (prevBuildAllowed != buildAllowed) {
            getViewController().onBuildAllowedChanged(buildAllowed);
            prevBuildAllowed = buildAllowed;
        }
    }

    private BottomHudViewController.BuildingViewController getViewController() {
        // Looked up through the HudController system on each call rather than cached.
        return ctx.getSystem(HudController.class).getBottomHud().getBuildingViewController(buildingType);
    }

    @Override
    public void onEndDragging(DragMovePane pane, Actor sourceActor, Rectangle actorBounds, boolean cancelled) {
        getViewController().setForceEnabledView(false);
        getViewController().onEndDragging(false);

        bottomHud.setPaneBackDim(false);

        node.onMoveDrag(false);

        // The release position is applied before finishing or cancelling, so the session acts on
        // where the finger was lifted.
        Vector2 position = prepareDragPosition(actorBounds);
        dragSession.updateWorldBuildingPosition(position);
        if (cancelled) {
            dragSession.cancelDragging();
        } else {
            dragSession.finishDragging();
        }
        dragSession = null;

        // Release force disable every other building
        bottomHud.setBuildingsForceDisabled(null, false);

        // Cancel events to enable other buttons and allow interaction again
        sourceActor.getStage().cancelTouchFocus();
    }

    @Override
    public GridPoint2 getCurrentTargetTile() {
        // No drag is running, so there is no target tile.
        if (dragSession == null) {
            return null;
        }
        return dragSession.getTargetTile();
    }

    @Override
    public boolean getLastTargetBuildAllowed() {
        return prevBuildAllowed;
    }

    /** @return {@link Vector2} according to {@link App#getCurrentPad()} */
    protected Vector2 prepareDragPosition(Rectangle actorBounds) {
        // Transform position to match currently used viewport (according to current keyboard pad)
        stage.stageToScreenCoordinates(tmpVector.set(actorBounds.x + actorBounds.getWidth() * 0.5f, actorBounds.y));
        // Push vector position a bit up so it's above keyboard pad
        tmpVector.y += App.inst().getCurrentPad();
        // The shared tmpVector is returned and overwritten on the next call, so callers must use
        // it before calling again. Example: bounds x=100, width=40, y=200 give stage point (120,
        // 200) before screen conversion and the pad offset.
        return tmpVector;
    }

}
