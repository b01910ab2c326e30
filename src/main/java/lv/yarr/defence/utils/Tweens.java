/*
 * Builds ready-made entity actions from the project's action library: scale and alpha resets, a
 * looping squash-and-stretch, a squeeze pulse and a horizontal shake. Easings holds Interpolation
 * curves that map progress a, expected from 0 to 1, to an eased value; squeezeAction and
 * shakeAction use them. Most curves give 0 at a=0 and 1 at a=1. The Back and Elastic curves
 * overshoot that range along the way.
 */
package lv.yarr.defence.utils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;

public class Tweens {

    /**
     * Returns scale to 1 on both axes over a fixed 0.2 seconds, whatever the current scale.
     */
    public static Action restoreScale() {
        return ActionsSpatial.scaleTo(1, 1, 0.2f, Interpolation.pow2Out);
    }

    public static Action restoreAlpha() {
        return ActionsDrawable.fadeIn(0.2f, Interpolation.pow2Out);
    }

    /**
     * Plays one squash-then-stretch pair, then repeats the pair with forever; each repeated cycle
     * lasts 1.1 * time because its first step takes 0.6 * time.
     */
    public static Action moveAnimationAction(final float time) {
        return Actions.sequence(
                ActionsSpatial.scaleTo(1.04f, 0.92f, 0.5f * time, Interpolation.sineOut),
                ActionsSpatial.scaleTo(0.93f, 1.03f, 0.5f * time, Interpolation.sineIn),
                Actions.forever(Actions.sequence(
                        ActionsSpatial.scaleTo(1.04f, 0.92f, 0.6f * time, Interpolation.sineOut),
                        ActionsSpatial.scaleTo(0.93f, 1.03f, 0.5f * time, Interpolation.sineIn)
                ))
        );
    }

    public static Action squeezeAction(final float scaleX, final float scaleY, final float squeezeFactor, final float duration) {
        // Both axes grow by the same fraction of their own scale: with scaleX 1 and squeezeFactor
        // 1, X goes to 1.2 over 5% of duration, then springs back to 1 over 60%.
        final float mainScaleIncreaseFactor = 0.2f;
        final float mainScaleX = mainScaleIncreaseFactor * squeezeFactor;
        final float mainScaleY = mainScaleIncreaseFactor * squeezeFactor;
        return Actions.parallel(
                Actions.sequence(
                        ActionsSpatial.scaleXTo(scaleX + mainScaleX * scaleX, 0.05f * duration, Easings.easeInOutQuad),
                        ActionsSpatial.scaleXTo(scaleX, 0.6f * duration, Easings.easeOutElastic)
                ),
                Actions.sequence(
                        Actions.delay(0.05f),
                        ActionsSpatial.scaleYTo(scaleY + mainScaleY * scaleY, 0.05f * duration, Easings.easeInOutQuad),
                        ActionsSpatial.scaleYTo(scaleY, 0.6f * duration, Easings.easeOutElastic)
                )
        );
    }

    /**
     * The two moves are equal and opposite, so they net to zero. A fast push out is followed by an
     * elastic settle back.
     */
    public static Action shakeAction(final float strength, final float duration) {
        return Actions.sequence(
                ActionsSpatial.moveBy( strength, 0, 0.05f * duration, Easings.easeOutExpo),
                ActionsSpatial.moveBy(-strength, 0, 0.60f * duration, Easings.easeOutElastic)
        );
    }





    /**
     * In the InOut curves, a /= 0.5 doubles progress so each half of the range runs its own curve.
     * c is the total change, 1, and t is the start value, 0, so they reduce to a 0-to-1 output.
     */
    public static class Easings {
        public static final Interpolation easeInSine = new Interpolation(){
            @Override
            public float apply (final float a) {
                return -MathUtils.cos(a * MathUtils.PI / 2) + 1;
            }
        };

        public static final Interpolation easeOutSine = new Interpolation(){
            @Override
            public float apply (final float a) {
                return MathUtils.sin(a * MathUtils.PI / 2);
            }
        };

        public static final Interpolation easeInOutSine = new Interpolation(){
            @Override
            public float apply (final float a) {
                return -0.5f * (MathUtils.cos(MathUtils.PI * a) - 1);
            }
        };

        public static final Interpolation easeInQuad = new Interpolation(){
            @Override
            public float apply (final float a) {
                return a * a;
            }
        };

        public static final Interpolation easeOutQuad = new Interpolation(){
            @Override
            public float apply (final float a) {
                return -a * (a-2);
            }
        };

        public static final Interpolation easeInOutQuad = new Interpolation(){
            @Override
            public float apply (float a) {
                a /= (0.5f);
                float c = 1;
                float t = 0;
                if (a < 1) return c/2*a*a + t;
                // Example: a=0.75 doubles to 1.5, drops to 0.5, and returns -0.5*(0.5*-1.5 - 1) =
                // 0.875, mirroring 0.125 at a=0.25.
                a --;
                return -c/2 * (a*(a-2) - 1) + t;
            }
        };

        public static final Interpolation easeInCubic = new Interpolation(){
            @Override
            public float apply (final float a) {
                return a * a * a;
            }
        };

        public static final Interpolation easeOutCubic = new Interpolation(){
            @Override
            public float apply (final float a) {
                float b = a - 1;
                return b * b * b + 1;
            }
        };

        public static final Interpolation easeInOutCubic = new Interpolation(){
            @Override
            public float apply (float a) {
                a /= (0.5f);
                float c = 1;
                float t = 0;
                if (a < 1) return c/2*a*a*a + t;
                // Shifts the second half to -1..0, so a=1 gives a=0 here and a result of 0.5*(0+2)
                // = 1.
                a -= 2;
                return c/2*(a*a*a + 2) + t;
            }
        };

        public static final Interpolation easeInQuart = new Interpolation(){
            @Override
            public float apply (final float a) {
                return a * a * a * a;
            }
        };

        public static final Interpolation easeOutQuart = new Interpolation(){
            @Override
            public float apply (final float a) {
                float b = a - 1;
                return -(b * b * b * b - 1);
            }
        };

        public static final Interpolation easeInOutQuart = new Interpolation(){
            @Override
            public float apply (float a) {
                a /= (0.5f);
                float c = 1;
                float t = 0;
                if (a < 1) return c/2*a*a*a*a + t;
                a -= 2;
                return -c/2 * (a*a*a*a - 2) + t;
            }
        };

        public static final Interpolation easeInQuint = new Interpolation(){
            @Override
            public float apply (final float a) {
                return a * a * a * a * a;
            }
        };

        public static final Interpolation easeOutQuint = new Interpolation(){
            @Override
            public float apply (final float a) {
                float b = a - 1;
                return b * b * b * b * b + 1;
            }
        };

        public static final Interpolation easeInOutQuint = new Interpolation(){
            @Override
            public float apply (float a) {
                a /= (0.5f);
                float c = 1;
                float t = 0;
                if (a < 1) return c/2*a*a*a*a*a + t;
                a -= 2;
                return c/2*(a*a*a*a*a + 2) + t;
            }
        };

        public static final Interpolation easeInExpo = new Interpolation(){
            @Override
            public float apply (final float a) {
                // Without the guard, a=0 would give 2^-10, about 0.001, instead of exactly 0.
                return (a != 0) ? (float)Math.pow(2, 10 * (a - 1)) : 0;
            }
        };

        public static final Interpolation easeOutExpo = new Interpolation(){
            @Override
            public float apply (final float a) {
                // Without the guard, a=1 would give 1 - 2^-10 rather than exactly 1.
                return (a != 1) ? (float)(-Math.pow(2, -10 * a) + 1) : 1;
            }
        };

        public static final Interpolation easeInOutExpo = new Interpolation(){
            @Override
            public float apply (float a) {
                // Both endpoints are pinned, because the power formulas miss them by about 2^-10 /
                // 2.
                if (a == 0) return 0;
                if (a == 1) return 1;
                a /= (0.5f);
                float c = 1;
                float t = 0;
                if (a < 1) return c/2 * (float)Math.pow( 2, 10 * (a - 1) ) + t;
                a --;
                return c/2 * ( (float)-Math.pow( 2, -10 * a) + 2 ) + t;
            }
        };

        public static final Interpolation easeInCirc = new Interpolation(){
            @Override
            public float apply (final float a) {
                // For a outside -1..1, the square root of a negative number gives NaN.
                return -(float)(Math.sqrt(1 - a * a) - 1);
            }
        };

        public static final Interpolation easeOutCirc = new Interpolation(){
            @Override
            public float apply (final float a) {
                float b = a - 1;
                return (float)Math.sqrt(1 - b * b);
            }
        };

        public static final Interpolation easeInOutCirc = new Interpolation(){
            @Override
            public float apply (float a) {
                a /= (0.5f);
                float c = 1;
                float t = 0;
                if (a < 1) return -c/2 * (float)(Math.sqrt(1 - a*a) - 1) + t;
                a -= 2;
                return c/2 * (float)(Math.sqrt(1 - a*a) + 1) + t;
            }
        };

        public static final Interpolation easeInBack = new Interpolation(){
            @Override
            public float apply (final float a) {
                // s sets the overshoot depth; at a=0.5 the result is 0.25*(2.70158*0.5 - 1.70158),
                // about -0.088, below the start.
                final float s = 1.70158f;
                return a * a * ((s + 1) * a - s);
            }
        };

        public static final Interpolation easeOutBack = new Interpolation(){
            @Override
            public float apply (final float a) {
                final float s = 1.70158f;
                float b = a - 1;
                return b * b * ((s + 1) * b + s) + 1;
            }
        };

        public static final Interpolation easeInOutBack = new Interpolation(){
            @Override
            public float apply (float a) {
                float s = 1.70158f;
                a /= (0.5f);
                float c = 1;
                float t = 0;
                // The s *= 1.525 assignment runs before the later read of s in the same
                // expression, so both uses see the widened value. s is local, so each call starts
                // again from 1.70158.
                if (a < 1) return c/2*(a*a*(((s*=(1.525))+1)*a - s)) + t;
                a -= 2;
                return c/2*(a*a*(((s*=(1.525))+1)*a + s) + 2) + t;
            }
        };

        public static final Interpolation easeInElastic = new Interpolation(){
            @Override
            public float apply (final float a) {
                if (a == 0) return 0;
                if (a == 1) return 1;
                // mP is the oscillation period in progress units, and mS shifts the phase by a
                // quarter of it.
                float mP = 0.3f;
                float mS = mP / 4;
                float b = a - 1;
                return -(float)(Math.pow(2, 10 * b) * MathUtils.sin( (b - mS) * (2 * MathUtils.PI) / mP));
            }
        };

        public static final Interpolation easeOutElastic = new Interpolation(){
            @Override
            public float apply (final float a) {
                if (a == 0) return 0;
                if (a == 1) return 1;
                float mP = 0.3f;
                float mS = mP / 4;
                // At a=0 this formula already gives about sin(-PI/2) + 1 = 0. At a=1 it leaves a
                // residue of up to 2^-10, which the guard above removes.
                return (float)(Math.pow(2, -10 * a) * MathUtils.sin( (a - mS) * (2 * MathUtils.PI) / mP) + 1);
            }
        };

        public static final Interpolation easeInOutElastic = new Interpolation(){
            @Override
            public float apply (float a) {
                if (a == 0) return 0;
                a /= (0.5f);
                // After doubling, a == 2 is the original a == 1.
                if (a == 2) return 1;
                float mP = 0.3f * 1.5f;
                float mS = mP / 4;
                float t = 0;
                // a -= 1 inside pow is evaluated before the sine operand, so the sine also uses
                // the shifted a; the same holds in the return below.
                if (a < 1) return -0.5f * (float) (Math.pow(2, 10 * (a -= 1)) * MathUtils.sin((a - mS) * (2 * MathUtils.PI) / mP)) + t;
                return (float) (Math.pow(2, -10 * (a -= 1)) * MathUtils.sin((a - mS)*(2*MathUtils.PI)/ mP ) * 0.5f + 1);
            }
        };


        public static final Interpolation easeInBounce = new Interpolation(){
            @Override
            public float apply (final float a) {
                // Mirrors easeOutBounce: f(a) = 1 - out(1 - a). easeOutBounce is read only when
                // apply runs, after the class has assigned it.
                return 1 - easeOutBounce.apply(1 - a);
            }
        };

        public static final Interpolation easeOutBounce = new Interpolation(){
            @Override
            public float apply (final float a) {
                // mN equals mD squared, so the first parabola reaches 1 at a = 1/mD. The later
                // branches are parabolas that touch 1 at their ends and dip to 0.75, 0.9375 and
                // 0.984375. Example: at a=1 the last branch gives 7.5625*(0.125/2.75)^2 + 0.984375
                // = 1.
                final float mN = 7.5625f;
                final float mD = 2.75f;
                float b;
                if (a < (1 / mD)) {
                    return mN * a * a;
                } else if (a < (2 / mD)) {
                    b = a - (1.5f / mD);
                    return mN * b * b + 0.75f;
                } else if (a < (2.5 / mD)) {
                    b = a - (2.25f / mD);
                    return mN * b * b + 0.9375f;
                } else {
                    b = a - (2.625f / mD);
                    return mN * b * b + 0.984375f;
                }
            }
        };

        public static final Interpolation easeInOutBounce = new Interpolation(){
            @Override
            public float apply (final float a) {
                // Compresses easeInBounce into the first half and easeOutBounce into the second,
                // so a=0.5 gives 0.5 from both sides.
                if (a < 0.5f) return easeInBounce.apply(a * 2) * 0.5f;
                return easeOutBounce.apply(a * 2 - 1) * 0.5f + 0.5f;
            }
        };
    }

}
