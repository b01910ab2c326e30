/*
 * Ad lifecycle actions, each keeping its lowercase string form in value.
 */
package lv.yarr.ads;

public enum AdAction {
    REQUEST("request"),
    VIEW("view"),
    CLICK("click"),
    REWARD("reward");

    public final String value;

    AdAction(String value) {
        this.value = value;
    }
}
