/*
 * Two public mutable launch flags, debug and lazy loading, both false by default.
 */
package lv.yarr.defence;

public class AppParams {

    public boolean debug = false;
    public boolean lazyLoad = false;
}
