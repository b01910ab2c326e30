/*
 * Helpers for info parsers that copy boxed libGDX Arrays read from JSON into primitive FloatArray
 * and IntArray, keeping the order.
 */
package lv.yarr.defence.screens.game.entities.info;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

public abstract class BaseInfoParser {
    protected static FloatArray convert(Array<Float> array) {
        FloatArray result = new FloatArray();
        // Each element is unboxed, so a null entry throws NullPointerException, as does a null
        // array.
        for (float value : array) {
            result.add(value);
        }
        return result;
    }

    protected static IntArray convertIntArray(Array<Integer> array) {
        IntArray result = new IntArray();
        for (int value : array) {
            result.add(value);
        }
        return result;
    }
}
