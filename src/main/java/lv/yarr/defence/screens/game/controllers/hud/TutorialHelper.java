/*
 * Drives tutorial pointers on the HUD by placing an animated arrow at a HUD button, popup actor or
 * game entity, optionally highlighting the target through the HighlightOverlayController, and
 * later removing both. It tracks one actor arrow together with its target, and separately one
 * entity arrow. Introducing either kind while its previous arrow is still set logs an error and
 * removes the old arrow first. Everything is reached through the TopHudViewController given to the
 * constructor: its buttons, its context and its HUD layers. Further helpers convert world
 * positions to HUD coordinates and adjust game data for tutorial steps.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Timer;
import com.soldatix.common.spine.scene2d.SkeletonGroup;

import lv.yarr.defence.App;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.hud.highlightoverlay.HighlightOverlayController;
import lv.yarr.defence.screens.game.entities.controllers.CommonBuildingNode;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.worldgroup.WorldGroupSystem;

public class TutorialHelper {
    private static final String TAG = TutorialHelper.class.getSimpleName();

    public TopHudViewController topHud;
    /**
     * Shared scratch vector for coordinate conversions; its contents are only meaningful until the
     * next conversion.
     */
    private final Vector2 tmpVec = new Vector2();

    /**
     * Null when no actor arrow is shown; paired with arrowPointingBtnTarget so a forgotten arrow
     * can be cleaned up later.
     */
    private SkeletonGroup arrowPointingBtn;
    private SkeletonGroup arrowPointingEnt;
    private Actor arrowPointingBtnTarget;


    public TutorialHelper(TopHudViewController topHudViewController) {
        topHud = topHudViewController;
    }

    public void introduceFightBtn() {
        introduceBtnWithArrow(topHud.btnMission);
    }

    public void stopIntroducingFightBtn() {
        stopIntroducingActor(topHud.btnMission, false);
    }

    public void introduceQuestsBtn() {
        introduceBtnWithArrow(topHud.btnQuests);
    }

    public void stopIntroducingQuestsBtn() {
        stopIntroducingActor(topHud.btnQuests, false);
    }

    public void introduceShopBtn() {
        introduceBtnWithArrow(topHud.btnShop);
    }

    public void stopIntroducingShopBtn() {
        stopIntroducingActor(topHud.btnShop, false);
    }

    public void introduceTechBtn() {
        introduceBtnWithArrow(topHud.btnTech);
    }

    public void stopIntroducingTechBtn() {
        stopIntroducingActor(topHud.btnTech, false);
    }

    public void introducePopupActor(Actor actor) {
        introducePopupActor(actor, false);
    }

    public void introducePopupActor(Actor actor, boolean pointUp) {
        checkArrowPointingBtnRemoved();
        getHighlightOverlayController().addPopupHighlight(actor, pointUp);

        // Anchors at the actor's top-centre in stage coordinates, e.g. a 100x40 actor at stage
        // (200,300) gives (250,340); rotation 0 here versus 180 for button arrows.
        actor.localToStageCoordinates(tmpVec.set(actor.getWidth()/2, actor.getHeight()));
        arrowPointingBtn = createArrow(tmpVec.x, tmpVec.y, 0);

        arrowPointingBtnTarget = actor;
        // Popup arrows live in the above-everything layer, so they must later be stopped with
        // isPopup set to true to be removed from that layer.
        getEffectsAboveEverything().addActor(arrowPointingBtn);
    }

    public void updateArrowPosition(Actor actor) {
        if (arrowPointingBtn == null) return;

        // Recomputes the same top-centre anchor as introducePopupActor, so the arrow can follow an
        // actor that moves.
        actor.localToStageCoordinates(tmpVec.set(actor.getWidth()/2, actor.getHeight()));
        arrowPointingBtn.setPosition(tmpVec.x, tmpVec.y);
    }

    public void introduceBtnWithArrow(Button target) {
        introduceActorWithArrow(target);
    }

    public void introduceActorWithArrow(Actor target) {
        introduceActorWithArrow(target, 0, 0, true);
    }

    public void introduceActorWithArrow(Actor target, float xOffset, float yOffset, boolean highlight) {
        // Safety check.
        checkArrowPointingBtnRemoved();

        // Making the target visible and clearing its actions stops a pending action from hiding or
        // moving it during the tutorial.
        target.setVisible(true);
        target.clearActions();

        if (highlight)
            getHighlightOverlayController().addHighlight(target);

        // Anchors at the target's bottom-centre, and the arrow is rotated 180 degrees.
        target.localToStageCoordinates(tmpVec.set(target.getWidth()/2, 0));
        arrowPointingBtn = createArrow(tmpVec.x + xOffset, tmpVec.y + yOffset, 180);

        arrowPointingBtnTarget = target;
        getEffectsAboveHud().addActor(arrowPointingBtn);
    }

    /**
     * The creating mode is unknown here, so the arrow is removed from both layers and both
     * highlight kinds are cleared; the fields are not nulled because each caller reassigns them
     * right after.
     */
    private void checkArrowPointingBtnRemoved() {
        if (arrowPointingBtn != null) {
            Gdx.app.error(TAG, "Arrow was not removed before introducing new actor");
            getEffectsAboveEverything().removeActor(arrowPointingBtn);
            getEffectsAboveHud().removeActor(arrowPointingBtn);
            getHighlightOverlayController().removePopupHighlight(arrowPointingBtnTarget);
            getHighlightOverlayController().removeHighlight(arrowPointingBtnTarget);
        }
    }

    public void stopIntroducingActor(Actor actorToFree, boolean isPopup) {
        if (arrowPointingBtn != null) {
            // Highlight removal uses the actor passed in, not the stored target, so callers must
            // pass the actor they introduced.
            if (isPopup)
                getHighlightOverlayController().removePopupHighlight(actorToFree);
            else
                getHighlightOverlayController().removeHighlight(actorToFree);

            (isPopup ? getEffectsAboveEverything() : getEffectsAboveHud())
                    .removeActor(arrowPointingBtn);
            arrowPointingBtn = null;
            arrowPointingBtnTarget = null;
        }
    }

    public void introduceEntityWithArrow(Entity entity, float xOffset, float yOffset) {
        if (arrowPointingEnt != null) {
            Gdx.app.error(TAG, "Arrow was not removed before introducing new entity");
            getEffectsAboveHud().removeActor(arrowPointingEnt);
        }

        // A fresh vector is used here instead of tmpVec.
        Vector2 tmpVector2 = new Vector2();
        PositionComponent.get(entity).get(tmpVector2);
        tmpVector2.add(xOffset, yOffset);
        // World position plus offsets, converted to the above-HUD layer's local space, so the
        // arrow lands at the entity on screen.
        gameToHudCoordinates(tmpVector2);
        arrowPointingEnt = createArrow(tmpVector2.x, tmpVector2.y, 0);
        getEffectsAboveHud().addActor(arrowPointingEnt);
    }

    public SkeletonGroup createArrow(float x, float y, float rotation) {
        SkeletonGroup arrow = DrawableUtils.initSkeletonGroup(topHud.ctx, "tut-arrow");
        arrow.setPosition(x, y);
        arrow.getAnimState().setAnimation(0, "animation", true);
        arrow.setRotation(rotation);
        return arrow;
    }

    public SkeletonGroup createPointer(float x, float y, float rotation) {
        SkeletonGroup hand = DrawableUtils.initSkeletonGroup(topHud.ctx, "tut-hand");
        hand.setPosition(x, y);
        hand.getAnimState().setAnimation(0, "idle-up", true);
        hand.setRotation(rotation);
        return hand;
    }

    public Group getEffectsAboveEverything() {
        return topHud.hud.getEffectsAboveEverything();
    }

    public Group getEffectsAboveHud() {
        return topHud.hud.getEffectsAboveHud();
    }

    public HighlightOverlayController getHighlightOverlayController() {
        return topHud.hud.getViewControllers().get(HighlightOverlayController.class);
    }

    public void stopIntroducingEntity() {
        if (arrowPointingEnt != null) {
            getEffectsAboveHud().removeActor(arrowPointingEnt);
            arrowPointingEnt = null;
        }
    }

    public void setMissionBtnHide(boolean aHideMission) {
        topHud.hideMission = aHideMission;
        topHud.updateView();
    }

    /**
     * Converts in place: world group local to screen, shifted in y by the app's current pad, then
     * screen to the above-HUD layer's local coordinates.
     */
    public void gameToHudCoordinates(Vector2 coordinates) {
        topHud.ctx.getSystem(WorldGroupSystem.class).getWorldGroup().localToScreenCoordinates(coordinates);
        coordinates.add(0, App.inst().getCurrentPad());
        getEffectsAboveHud().screenToLocalCoordinates(coordinates);
    }

    public float getTileSize(){
        return topHud.ctx.getSystem(TileLayerRenderSystem.class).getTileSize();
    }

    /**
     * Only raises the balance, setting it to exactly the amount, e.g. 3 with amount 10 becomes 10,
     * while 15 stays 15.
     */
    public void makeSureEnoughGems(double amount){
        if(topHud.ctx.getData().getPremiumCurrencyAmount() < amount){
            topHud.ctx.getData().setPremiumCurrencyAmount(amount);
        }
    }

    /**
     * After a 0.5 second delay, tops up gems to the node's speedup price and then pauses its
     * upgrade timer.
     */
    public void scheduleDeactivationTimerStop(final CommonBuildingNode node){
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                makeSureEnoughGems(node.getPremiumSpeedupBtnController().getPrice());
                node.setPauseUpgradeTimer(true);
            }
        }, 0.5f);
    }
}
