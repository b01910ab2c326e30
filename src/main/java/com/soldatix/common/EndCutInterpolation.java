/*
 * Plays only the first cutFactor fraction of a source curve and adds a linear term so the result
 * still reaches 1 at a = 1, clamped to 0..1.
 */
package com.soldatix.common;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

public class EndCutInterpolation extends Interpolation {
    final Interpolation srcInterpolation;
    final float cutFactor;
    final float cutCompensation;

    public EndCutInterpolation(Interpolation interpolation, float cutFactor) {
        srcInterpolation = interpolation;
        this.cutFactor = MathUtils.clamp(cutFactor, 0, 1);
        // E.g. cutFactor 0.5 on a linear source gives compensation 0.5, so apply(1) = 0.5 + 0.5 =
        // 1.
        cutCompensation = 1 - srcInterpolation.apply(this.cutFactor);
    }

    @Override
    public float apply(float a) {
        return MathUtils.clamp(srcInterpolation.apply(a * cutFactor) + a * cutCompensation, 0, 1);
    }
}
