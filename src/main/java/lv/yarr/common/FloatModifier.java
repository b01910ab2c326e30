/*
 * Single-method transform that takes a float and returns its adjusted value.
 */
package lv.yarr.common;

public interface FloatModifier {
    float modify(float value);
}
