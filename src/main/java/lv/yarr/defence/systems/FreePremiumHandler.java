package lv.yarr.defence.systems;

/**
 * Claim availability and remaining cooldowns for the timed free reward and the ad reward.
 */
public interface FreePremiumHandler {
    void onFreeClaim();

    float getAdDelay();
    float getFreeDelay();

    boolean hasFreeClaim();
    boolean hasAdClaim();

    void onAdClaim();
}
