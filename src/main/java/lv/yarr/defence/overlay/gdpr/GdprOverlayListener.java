/*
 * Callback receiving the user's consent choices once the overlay has closed.
 */
package lv.yarr.defence.overlay.gdpr;

public interface GdprOverlayListener {
    void onGdprResult(GdprOverlayResult result);
}
