/*
 * Holds a list of float arrays; the array constructor wraps the given FloatArray[] in a libGDX
 * Array.
 */
package lv.yarr.defence.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class ElementsDistribution {

    public Array<FloatArray> dist;

    public ElementsDistribution(Array<FloatArray> dist) {
        this.dist = dist;
    }

    public ElementsDistribution(FloatArray[] dist) {
        this.dist = new Array<>(dist);
    }
}
