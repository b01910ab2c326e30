/*
 * Called when a rewarded video closes, with whether the reward should be granted.
 */
package lv.yarr.ads;

public interface RewardedVideoResultListener {
    void onVideoClosed(boolean rewarded);
}
