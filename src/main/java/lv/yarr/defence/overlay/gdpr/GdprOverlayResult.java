/*
 * Immutable snapshot of the model taken when the overlay closes: the two consent flags and the
 * page index at that moment, handed to the listener.
 */
package lv.yarr.defence.overlay.gdpr;

public class GdprOverlayResult {
    private final boolean allowTargetAds;
    private final boolean allowAnalytics;
    private final int pageIndex;

    public GdprOverlayResult(boolean allowTargetAds, boolean allowAnalytics, int pageIndex) {
        this.allowTargetAds = allowTargetAds;
        this.allowAnalytics = allowAnalytics;
        this.pageIndex = pageIndex;
    }

    public boolean isAllowTargetAds() {
        return allowTargetAds;
    }

    public boolean isAllowAnalytics() {
        return allowAnalytics;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
