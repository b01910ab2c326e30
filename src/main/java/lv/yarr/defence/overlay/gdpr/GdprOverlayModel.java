/*
 * Mutable consent state shared by the overlay's page controllers: two permission flags and the
 * current page index, read back into a result when the overlay closes.
 */
package lv.yarr.defence.overlay.gdpr;

public class GdprOverlayModel {

    private boolean allowTargetAds;
    private boolean allowAnalytics;
    private int pageIndex;

    public GdprOverlayModel() {
        allowTargetAds = false;
        allowAnalytics = false;
    }

    /**
     * Copies the starting flags from params; pageIndex stays at its default 0 until setPageIndex
     * is called.
     */
    public GdprOverlayModel(GdprOverlayParams params) {
        allowTargetAds = params.allowTargetAds;
        allowAnalytics = params.allowAnalytics;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isAllowTargetAds() {
        return allowTargetAds;
    }

    public void setAllowTargetAds(boolean allowTargetAds) {
        this.allowTargetAds = allowTargetAds;
    }

    public boolean isAllowAnalytics() {
        return allowAnalytics;
    }

    public void setAllowAnalytics(boolean allowAnalytics) {
        this.allowAnalytics = allowAnalytics;
    }

    /**
     * Used by the accept-everything action before closing.
     */
    public void allowEverything() {
        this.allowTargetAds = true;
        this.allowAnalytics = true;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
