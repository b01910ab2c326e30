/*
 * Receives ad events as type and action pairs; EMPTY discards them.
 */
package lv.yarr.ads;

public interface AdsAnalytics {
    AdsAnalytics EMPTY = new AdsAnalytics() {
        @Override
        public void logAdEvent(AdType type, AdAction action) {

        }
    };

    void logAdEvent(AdType type, AdAction action);
}
