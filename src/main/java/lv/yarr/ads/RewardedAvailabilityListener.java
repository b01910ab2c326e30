/*
 * Told whether a rewarded video can currently be shown.
 */
package lv.yarr.ads;

public interface RewardedAvailabilityListener {
    void onAvailabilityChanged(boolean available);
}
