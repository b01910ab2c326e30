/*
 * Ad formats, each keeping its lowercase name in value.
 */
package lv.yarr.ads;

public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded");

    public final String value;

    AdType(String value) {
        this.value = value;
    }
}
