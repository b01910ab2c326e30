/*
 * Receives a paused flag; AdsService.init takes one as its listener.
 */
package lv.yarr.ads;

public interface Pausable {
    void setPaused(boolean paused);
}
