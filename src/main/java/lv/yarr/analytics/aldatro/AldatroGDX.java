package lv.yarr.analytics.aldatro;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Cross-platform front end of the Aldatro analytics. The core calls it statically; the platform
 * plugs in its native side with {@link #Init(String, AldatroInterface)}. Until then, and on
 * platforms that never call Init, events go nowhere and there are no remote values.
 * <p>
 * A session is one stretch in the foreground: it starts at Init and at every onResume and ends
 * at onPause, with a session_start and a session_end event (the latter carrying the length in
 * whole seconds). Every event carries the user id (derived from the device id), the session id,
 * the advertising id once the platform has reported it, the app version and the level of the last
 * LevelStart/LevelComplete/LevelFail.
 */
public final class AldatroGDX {

    /** Native side of a platform. */
    public interface AldatroInterface {
        void initNative(String appKey, String appsflyerKey);

        String getAppVersion();

        String getUDID();

        /** Looks up the advertising id, possibly in the background, and reports it to the result. */
        void getIDFA(IDFAResult result);

        void sendEventNative(String stageId, int userId, int sessionId, String type, String value,
                             String advShow, String appVersion, String level, String custom, String udid);
    }

    public interface IDFAResult {
        /** Receives the advertising id, or null when it could not be read. */
        void onResult(String advertisingId);
    }

    private static final String EVENT_SESSION_START = "session_start";
    private static final String EVENT_SESSION_END = "session_end";
    private static final String EVENT_LEVEL_START = "level_start";
    private static final String EVENT_LEVEL_COMPLETE = "level_complete";
    private static final String EVENT_LEVEL_FAIL = "level_fail";

    private static volatile AldatroInterface platform;
    private static volatile String appVersion = "";
    private static volatile String udid = "";
    private static volatile String advertisingId;
    private static volatile int userId;
    private static volatile int sessionId;
    private static volatile int level;
    private static volatile long sessionStartMillis;

    private AldatroGDX() {
    }

    /**
     * Connects the platform and starts a session: the app version and device id are read once and
     * the advertising id is requested. No AppsFlyer key is known here, so the native side gets
     * null for it.
     */
    public static void Init(String appKey, AldatroInterface platform) {
        AldatroGDX.platform = platform;
        platform.initNative(appKey, null);

        String version = platform.getAppVersion();
        appVersion = version != null ? version : "";
        String deviceId = platform.getUDID();
        udid = deviceId != null ? deviceId : "";
        // Stable for the device, as the device id is.
        userId = udid.hashCode();

        platform.getIDFA(new IDFAResult() {
            @Override
            public void onResult(String id) {
                advertisingId = id;
            }
        });

        startSession();
    }

    /**
     * The remote config value of the key, or null when there is none. No platform side delivers
     * remote config (AldatroInterface has no way to), so RemoteConst keeps its defaults.
     */
    public static String getRemoteValue(String key) {
        return null;
    }

    /** Ends the session; the app goes to the background. */
    public static void onPause() {
        long seconds = (TimeUtils.millis() - sessionStartMillis) / 1000;
        SendEvent(EVENT_SESSION_END, String.valueOf(seconds));
    }

    /** Starts a new session; the app is back in the foreground. */
    public static void onResume() {
        startSession();
    }

    private static void startSession() {
        sessionId = MathUtils.random(1, Integer.MAX_VALUE - 1);
        sessionStartMillis = TimeUtils.millis();
        SendEvent(EVENT_SESSION_START, "");
    }

    public static void LevelStart(int level) {
        AldatroGDX.level = level;
        SendEvent(EVENT_LEVEL_START, String.valueOf(level));
    }

    /** custom is optional extra text for the event; null sends none. */
    public static void LevelComplete(int level, String custom) {
        AldatroGDX.level = level;
        send(EVENT_LEVEL_COMPLETE, String.valueOf(level), custom);
    }

    /** custom is optional extra text for the event; null sends none. */
    public static void LevelFail(int level, String custom) {
        AldatroGDX.level = level;
        send(EVENT_LEVEL_FAIL, String.valueOf(level), custom);
    }

    public static void SendEvent(String type, String value) {
        send(type, value, null);
    }

    private static void send(String type, String value, String custom) {
        AldatroInterface platform = AldatroGDX.platform;
        if (platform == null) return;

        // The stage is not tracked separately from the level, so no stage id is sent.
        platform.sendEventNative("", userId, sessionId, type, value != null ? value : "",
                advertisingId, appVersion, String.valueOf(level), custom != null ? custom : "", udid);
    }
}
