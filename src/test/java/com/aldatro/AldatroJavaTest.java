/*
 * Checks how AldatroJava sends events. Each test starts a local MockWebServer, points AldatroJava
 * at it through a system property, calls Init and SendEvent, then reads the posted JSON batches
 * back from the server. The property is set before any event is sent and cleared after each test,
 * so the address does not carry over into other tests. Each wait for a request lasts at most ten
 * seconds, so a batch that never arrives fails on the null check instead of hanging.
 */
package com.aldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** AldatroJava batches events and posts them to its server (here a local one). */
public class AldatroJavaTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The address ends with a slash, and the first test expects the game id to be appended to
        // it, giving "/mobile/events/game-9".
        System.setProperty(AldatroJava.EVENTS_URL_PROPERTY, server.url("/mobile/events/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(AldatroJava.EVENTS_URL_PROPERTY);
        server.shutdown();
    }

    /**
     * Every other argument is fixed, and the context is "ctx-" plus the name, so events in a batch
     * can be told apart; fps is either null or a JSON text.
     */
    private static void send(String name, String fps) {
        AldatroJava.SendEvent(name, 3, 1, "ctx-" + name, "1.0", "Pixel 8", "device-1", "idfa-1", "Android 15", fps);
    }

    private JSONArray nextBatch() throws Exception {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        return new JSONArray(request.getBody().readUtf8());
    }

    @Test
    public void eventsAreBatchedAndPostedWithTheTokenToTheGamesAddress() throws Exception {
        AldatroJava.Init("token-1", "game-9");
        send("level_start", null);
        send("app_start", null);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("POST", request.getMethod());
        assertEquals("/mobile/events/game-9", request.getPath());
        assertEquals("Bearer token-1", request.getHeader("Authorization"));
        JSONArray batch = new JSONArray(request.getBody().readUtf8());
        assertEquals(2, batch.length());
        JSONObject first = batch.getJSONObject(0);
        JSONObject second = batch.getJSONObject(1);
        assertEquals("level_start", first.getString("event"));
        assertEquals(3, first.getInt("level"));
        assertEquals("ctx-level_start", first.getString("context"));
        assertEquals("idfa-1", first.getString("device_idfa"));
        // A null fps string is expected to arrive as an empty array rather than as a missing
        // field.
        assertEquals(0, first.getJSONArray("fps").length());
        assertEquals("app_start", second.getString("event"));
        // event_seq counts from 1 in send order, and both events carry the same sid.
        assertEquals(1, first.getInt("event_seq"));
        assertEquals(2, second.getInt("event_seq"));
        assertEquals(first.getString("sid"), second.getString("sid"));
    }

    @Test
    public void aMalformedEventIsDroppedAndEachBatchHoldsOnlyNewEvents() throws Exception {
        AldatroJava.Init("token-1", "game-9");
        // "not json" cannot be parsed as an fps array, so this whole event is expected to be
        // dropped, while the next one with a valid array goes through.
        send("level_fail", "not json");
        send("app_start", "[60, 58]");
        JSONArray first = nextBatch();
        // These two are sent only after the first batch has been received, so the second batch
        // must hold exactly them and nothing from the first.
        send("level_start", null);
        send("app_start", null);
        JSONArray second = nextBatch();

        assertEquals(1, first.length());
        assertEquals("app_start", first.getJSONObject(0).getString("event"));
        // Index 1 of "[60, 58]" is 58, which shows the fps text is turned into a real JSON array.
        assertEquals(58, first.getJSONObject(0).getJSONArray("fps").getInt(1));
        assertEquals(2, second.length());
        assertEquals("level_start", second.getJSONObject(0).getString("event"));
    }
}
