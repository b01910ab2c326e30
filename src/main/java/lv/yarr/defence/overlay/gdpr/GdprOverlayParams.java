/*
 * Starting options for the consent overlay: both consent flags default to true and the page
 * behavior to FULL unless changed before showing.
 */
package lv.yarr.defence.overlay.gdpr;

public class GdprOverlayParams {

    public enum PageBehavior {
        FULL,
        OPTIONS_ONLY
    }

    /**
     * Package-private so GdprOverlayModel can copy these fields directly.
     */
    boolean allowTargetAds = true;
    boolean allowAnalytics = true;

    PageBehavior pageBehavior = PageBehavior.FULL;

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

    public PageBehavior getPageBehavior() {
        return pageBehavior;
    }

    public void setPageBehavior(PageBehavior pageBehavior) {
        this.pageBehavior = pageBehavior;
    }
}
