/*
 * Provides a spark image whose effect starts only when initAction is called. The image then spins
 * one full turn counterclockwise every 16 seconds. At the same time it pulses between 1.05 and
 * 0.95 scale in one-second eased steps. Both loops run forever in parallel.
 */
package lv.yarr.defence.screens.game.entities.actors;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.utils.Tweens;

public class CannonStun extends Image {
    private Entity entity;
    private GameContext ctx;

    public CannonStun(GameContext ctx) {
        super(DrawableUtils.getRegion(ctx, "game", "fx-spark"));
        this.ctx = ctx;
    }

    public void init(Entity entity) {

    }

    public void changeVisibility(boolean visibility) {

    }

    /**
     * Each call adds another endless pair of actions on top of any existing ones.
     */
    public void initAction() {
        addAction(Actions.parallel(
                Actions.forever(
                        Actions.rotateBy(-360f, 16f)
                ),
                Actions.forever(
                        Actions.sequence(
                            Actions.scaleTo(1.05f, 1.05f, 1f, Tweens.Easings.easeInOutSine),
                            Actions.scaleTo(0.95f, 0.95f, 1f, Tweens.Easings.easeInOutSine)
                        )
                )
        ));
    }

}
