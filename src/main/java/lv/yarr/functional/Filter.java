/*
 * A single-method predicate: apply tells whether an item passes.
 */
package lv.yarr.functional;

public interface Filter<I> {
    boolean apply(I item);
}
