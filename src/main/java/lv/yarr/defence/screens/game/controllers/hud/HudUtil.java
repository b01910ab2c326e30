/*
 * Spawns the flying-icon effect used when currency or other items travel across the HUD. The
 * overloads turn actor endpoints into stage coordinates, using the start actor's origin and the
 * end actor's centre. They all lead to one method that adds CURRENCY_ITEMS images to the effects
 * layer above everything. The returned value is the delay in seconds before the last icon starts,
 * or 0.5 when the effect is skipped because the start actor is hidden, the end actor is null or
 * the currency is null.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import lv.yarr.defence.data.CurrencyType;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;

public class HudUtil {
    /**
     * Number of icons spawned by each flow effect.
     */
    public static final int CURRENCY_ITEMS = 7;

    public static float createCurrencyFlowEffect(GameContext ctx, Actor start, CurrencyType currency) {
        if (!start.isVisible()) return 0.5f;
        return createCurrencyFlowEffect(ctx, start.localToStageCoordinates(new Vector2()), currency);
    }

    public static float createCurrencyFlowEffect(GameContext ctx, Vector2 start, CurrencyType currency) {
        if (currency == null) return 0.5f;

        // Coins fly to the top HUD's coin actor; any other currency flies to the premium actor.
        HudController hud = ctx.getSystem(HudController.class);
        return createFlowEffect(ctx, start,
                currency == CurrencyType.COINS ? hud.getTopHud().getCoinActor() : hud.getTopHud().getPremiumActor(),
                currency == CurrencyType.COINS ? "ic-coin-small" : "ic-supercash-small",
                1f);
    }

    public static float createFlowEffect(GameContext ctx, Actor start, Actor end, String regionName, float timeMultiplier) {
        return createFlowEffect(ctx, start, end, regionName, timeMultiplier, 1.5f);
    }

    public static float createFlowEffect(GameContext ctx, Actor start, Actor end, String regionName, float timeMultiplier, float scale) {
        if (!start.isVisible()) return 0.5f;
        return createFlowEffect(
                ctx, start.localToStageCoordinates(new Vector2()),
                end, regionName, timeMultiplier, scale);
    }

    public static float createFlowEffect(GameContext ctx, Actor start, Vector2 end, String regionName, float timeMultiplier) {
        return createFlowEffect(ctx, start, end, regionName, timeMultiplier, 1.5f);
    }

    public static float createFlowEffect(GameContext ctx, Actor start, Vector2 end, String regionName, float timeMultiplier, float scale) {
        if (!start.isVisible()) return 0.5f; //Safety check...
        return createFlowEffect(
                ctx, start.localToStageCoordinates(new Vector2()),
                end, regionName, timeMultiplier, scale);
    }

    public static float createFlowEffect(GameContext ctx, Vector2 start, Actor end, String regionName, float timeMultiplier) {
        return createFlowEffect(ctx, start, end, regionName, timeMultiplier, 1.5f);
    }

    public static float createFlowEffect(GameContext ctx, Vector2 start, Actor end, String regionName, float timeMultiplier, float scale) {
        if (end == null) return 0.5f;
        // The target is the end actor's centre; for example, a 40x20 actor maps its local point
        // (20, 10) to stage coordinates.
        return createFlowEffect(ctx, start, end.localToStageCoordinates(
                new Vector2(end.getWidth() / 2, end.getHeight() / 2)),
                regionName, timeMultiplier, scale);
    }

    public static float createFlowEffect(GameContext ctx, Vector2 start, Vector2 end, String regionName, float timeMultiplier, float scale) {
        HudController hud = ctx.getSystem(HudController.class);
        float delay = 0;
        // Travel time per icon; with timeMultiplier 1, an icon fades in over 0.1 s, then moves for
        // 0.6 s while scaling up over 0.4 s.
        float delta = 0.6f * timeMultiplier;
        for (int i = 0; i < CURRENCY_ITEMS; i++) {
            Image item = new Image(DrawableUtils.getRegion(ctx, "game-hud", regionName));
            item.setPosition(start.x, start.y);
            item.setOrigin(Align.center);
            // Icons start fully transparent at the start point, and moveToAligned then centres
            // them on the end point.
            item.getColor().a = 0;
            // Each icon removes itself from the effects group when its sequence ends, so nothing
            // else has to clean it up.
            item.addAction(Actions.sequence(Actions.delay(delay),
                    Actions.fadeIn(0.1f * timeMultiplier, Interpolation.pow2In),
                    Actions.parallel(
                            Actions.scaleTo(scale, scale, delta - 0.2f, Interpolation.pow2Out),
                            Actions.moveToAligned(end.x, end.y, Align.center, delta, Interpolation.pow2In),
                            Actions.alpha(0.75f, delta, Interpolation.sine)
                    ),
                    Actions.removeActor()));
            hud.getEffectsAboveEverything().addActor(item);
            // The delay grows by a random 0.05 to 0.09 s per icon, scaled by timeMultiplier,
            // except after the last icon; with 7 icons and multiplier 1, the total ends up between
            // 0.30 and 0.54 s.
            if (i < CURRENCY_ITEMS-1) delay += 0.0f + MathUtils.random(0.050f, 0.090f) * timeMultiplier;
        }
        // This is the last icon's start delay, not the full duration; the last icon arrives 0.7
        // times timeMultiplier seconds later.
        return delay;
    }

}
