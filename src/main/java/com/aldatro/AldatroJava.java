/*
 * Collects analytics events as JSON objects in a static in-memory array and posts them in batches
 * to an events endpoint with a bearer token. Init sets the token, game id, a random session id,
 * the sequence counter, the HTTP client and an empty buffer; SendEvent reads all of these. Each
 * event gets a sequence number, a random event id, the session id and UTC and local timestamps. A
 * batch is sent asynchronously once enough seconds have passed since the last flush, or on an
 * app_start event.
 */
package com.aldatro;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldatroJava {
    private static String _token;
    private static String _session_id;
    private static String _game_id;
    /**
     * Reset to 0 by Init and incremented before each event is built, so the first event carries 1.
     */
    private static int _event_seq;

    private static JSONArray _eventBuffer;
    /**
     * Milliseconds at Init or at the last flush; elapsed time is measured from here.
     */
    private static long _time;
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * The system property that sets where event batches go (the game id is appended), so runs and
     * tests can post to this machine.
     */
    public static final String EVENTS_URL_PROPERTY = "aldatro.events.url";
    public static final String DEFAULT_EVENTS_URL = "https://apps.analytics.example/mobile/events/";

    /**
     * Seconds between flushes, compared against whole elapsed seconds.
     */
    private static long _sendDelay = 5;

    private static okhttp3.OkHttpClient _httpClient;

    public static void Init(String token, String gameId) {
        _time = System.currentTimeMillis();
        _token = token;
        _game_id = gameId;
        _session_id = randomIdString();
        _event_seq = 0;
        _httpClient = new okhttp3.OkHttpClient();
        _eventBuffer = new JSONArray();
    }

    public static void SendEvent(String name, int level, int stage, String context, String app_ver, String device, String device_id, String device_idfa, String device_os, String fps) {
        // Gives the JSONArray parse below valid array text when no frame data is passed.
        if (fps == null || fps.isEmpty()) {
            fps = "[]";
        }

        // The number is used up even if building the event later throws, leaving a gap in the
        // sequence.
        _event_seq++;

        // Only the UTC formatter gets a fixed zone; dateFormat uses the JVM default zone for
        // ts_client_local.
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT"));
        String currentDateAndTimeUTC = dateFormatUTC.format(new Date());
        String currentDateAndTime = dateFormat.format(new Date());

        JSONObject data = new JSONObject();
        try {
            data.put("event", name);
            data.put("level", level);
            data.put("stage", stage);
            data.put("context", context);
            data.put("app_ver", app_ver);
            data.put("device", device);
            data.put("device_id", device_id);
            data.put("device_idfa", device_idfa);
            data.put("device_os", device_os);
            data.put("ts_client", currentDateAndTimeUTC);
            data.put("ts_client_local", currentDateAndTime);

            data.put("event_seq", _event_seq);
            data.put("event_id", randomIdString());
            data.put("sid", _session_id);
            // fps must be JSON array text such as "[60,58]"; otherwise the constructor throws and
            // the catch below drops the whole event.
            data.put("fps", new JSONArray(fps));
            data.put("test", false);

            // Covers SendEvent being called before Init.
            if (_eventBuffer == null) {
                _eventBuffer = new JSONArray();
            }

            _eventBuffer.put(data);

            // Flush the buffered events every _sendDelay seconds, or right away on app start
            long dif = System.currentTimeMillis() - _time;
            // Integer division truncates: 4999 ms gives 4 (no flush), 5000 ms gives 5 (flush).
            dif = dif / 1000;
            if (dif >= _sendDelay || name.equals("app_start")) {
                _time = System.currentTimeMillis();
                // The buffer is swapped before sending, so later events go into a fresh array and
                // the posted batch stays unchanged.
                JSONArray array = _eventBuffer;
                _eventBuffer = new JSONArray();

                // The property value or default is followed directly by the game id, so a custom
                // value needs the trailing slash the default has.
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(System.getProperty(EVENTS_URL_PROPERTY, DEFAULT_EVENTS_URL) + _game_id)
                        .addHeader("Authorization", "Bearer " + _token)
                        .post(RequestBody.create(JSON, array.toString()))
                        .build();

                if (_httpClient == null) {
                    _httpClient = new okhttp3.OkHttpClient();
                }

                // enqueue returns at once; the callback runs on the client's thread. The batch is
                // already out of the buffer, so it is not resent on failure.
                _httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Closing the response releases its connection back to the client.
                        response.close();
                    }
                });
            }
        } catch (Exception err) {

        }
    }

    /**
     * Builds a 16-character id from the 62 letters and digits with a new Random per call; used for
     * session and event ids.
     */
    private static String randomIdString() {
        Random rng = new Random();
        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        int length = 16;
        char[] text = new char[length];
        for (int i = 0; i < length; i++) {
            text[i] = characters.charAt(rng.nextInt(characters.length()));
        }
        return new String(text);
    }

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Before the first SendEvent this formatter still uses the default zone.
     */
    static SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
