/*
 * A single-method conversion: apply turns an item into an output value.
 */
package lv.yarr.functional;

public interface Mapper<I, O> {
    O apply(I item);
}
