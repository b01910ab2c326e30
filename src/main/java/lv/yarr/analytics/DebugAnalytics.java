/*
 * Analytics that writes every call to the libGDX log instead of sending it anywhere. A Mapper
 * turns event params into text. The public constructor uses toString, with an empty string for
 * null, while withMapper supplies a custom mapper.
 */
package lv.yarr.analytics;

import com.badlogic.gdx.Gdx;

import java.util.Map;

import lv.yarr.functional.Mapper;

public class DebugAnalytics<T> extends Analytics<T> {
    private static final String TAG = "DebugAnalytics";

    private final Mapper<T, String> mapper;

    public static <T> Analytics<T> withMapper(Mapper<T, String> mapper) {
        return new DebugAnalytics<>(mapper);
    }

    public DebugAnalytics() {
        this.mapper = new Mapper<T, String>() {
            @Override
            public String apply(T value) {
                // Null params, such as those from a parameterless AnalyticsWrapper event, print as
                // an empty string.
                return value != null ? value.toString() : "";
            }
        };
    }

    private DebugAnalytics(Mapper<T, String> mapper) {
        this.mapper = mapper;
    }

    @Override
    public void logEvent(String name, T params) {
        Gdx.app.log(TAG, "logEvent name : " + name + ", params : " + mapper.apply(params));
    }

    @Override
    public void logRevenue(String name, RevenueParams params) {
        Gdx.app.log(TAG, "logRevenue : " + name + ", params " + params);
    }

    @Override
    public void identifyUser(Map<String, String> params) {
        Gdx.app.log(TAG, "identifyUser : " + params);
    }

    @Override
    public void onGdprSettingChanged(boolean allowed) {
        Gdx.app.log(TAG, "onGdprSettingChanged");
    }
}
