/*
 * Recolors an enemy death particle effect for one ColorProfile. The first sprite of two emitters
 * is swapped for a profile-specific atlas region, and the first tint color of two other emitters
 * is set to the profile's RGB. The effect is changed in place. Each named emitter must exist,
 * since findEmitter returns null for an unknown name.
 */
package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;

public class ColorizationUtil {

    public static void colorizeDeathEffect(GameContext ctx, ParticleEffect effect, ColorProfile profile) {
        Array<Sprite> sprites = effect.findEmitter("splash-long").getSprites();
        TextureRegion region = findRegion(ctx, profile, "enemy-splash0");
        sprites.get(0).setRegion(region);

        sprites = effect.findEmitter("splash-short").getSprites();
        region = findRegion(ctx, profile, "enemy-blot0");
        sprites.get(0).setRegion(region);


        float[] colors = effect.findEmitter("wave").getTint().getColors();
        // Only the first RGB triple of the tint timeline is replaced. Later timeline points and
        // the profile color's alpha are left unchanged.
        colors[0] = profile.color.r;
        colors[1] = profile.color.g;
        colors[2] = profile.color.b;

        colors = effect.findEmitter("sparks").getTint().getColors();
        colors[0] = profile.color.r;
        colors[1] = profile.color.g;
        colors[2] = profile.color.b;
    }

    private static TextureRegion findRegion(GameContext ctx, ColorProfile profile, String rawKey) {
        // The region name is the raw key plus the profile key, so RED with enemy-splash0 looks up
        // enemy-splash0-color0 in the game atlas.
        return DrawableUtils.getRegion(ctx, "game", rawKey + "-" + profile.key);
    }

    public enum ColorProfile {
        RED("color0", new Color(0xFF82AAFF)),
        PINK("color1", new Color(0xFE99FFFF)),
        WHITE("color2", new Color(0xEAF4F5FF)),
        ORANGE("color3", new Color(0xFFA988FF)),
        CYAN("color4", new Color(0x58FFCAFF)),
        GREEN("color5", new Color(0x66F060FF)),
        YELLOW("color6", new Color(0xE9D907FF));

        public final String key;
        public final Color color;

        ColorProfile(String key, Color color) {
            this.key = key;
            this.color = color;
        }
    }

}
