/*
 * Checks under Robolectric what a DataAnalystManager, built through H365SDK against a local
 * PlatformServer, sends for user and game events. It checks the lines logged under the Singular
 * and Matomo tags, and the records posted to the event-record path with the token from
 * setServiceToken. records drains the server's request queue and fails if extra requests arrive,
 * so each test names the exact number of records its calls produce.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import games.h365.platform.PlatformServer;
import games.h365.sdk.api.PlatformAPI;
import games.h365.sdk.dataanalyst.DataAnalystManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DataAnalystTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity and a server on a
     * fresh port.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final PlatformServer server = new PlatformServer();

    /**
     * Declared to throw because the server's field initializer can throw IOException.
     */
    public DataAnalystTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DataAnalystManager analyst(boolean isSandbox) {
        PlatformEnvironment environment = new PlatformEnvironment(isSandbox, "", server.getDomain(), "");
        return new H365SDK(game, AuthTest.CONFIG, environment).getDataAnalystManager();
    }

    /** Takes the next count records the server gets, by event name, and checks that no more come. */
    private Map<String, JSONObject> records(int count) throws Exception {
        Map<String, JSONObject> records = new HashMap<>();
        for (int i = 0; i < count; i++) {
            // On a five-second timeout poll gives null, and the next line fails with a
            // NullPointerException instead of an assertion.
            PlatformServer.Request request = server.requests.poll(5, TimeUnit.SECONDS);
            assertEquals(PlatformAPI.EVENT_RECORD_PATH, request.path);
            assertEquals("S", request.token);
            JSONObject record = new JSONObject(request.body);
            // Keyed by name, so a repeated name keeps only the later record, though the loop still
            // counts both.
            records.put(record.getString("eventName"), record);
        }
        // 300 ms of silence proves nothing else follows; records(0) is just this check.
        assertNull(server.requests.poll(300, TimeUnit.MILLISECONDS));
        return records;
    }

    private PackageInfo gamePackage() {
        return shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
    }

    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void userAndLifeEventsReachSingularMatomoAndTheServer() throws Exception {
        gamePackage().versionName = "2.0";
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        DataAnalystManager analyst = analyst(true);
        analyst.setServiceToken("S");
        // gameStart is called three times, yet the count below expects one Matomo gameStart and
        // records(5) leaves room for one gameStart record.
        analyst.gameStartEvent();
        analyst.setCustomerUserId("U1");
        // The empty id changes nothing: Singular never logs it and later events still carry U1.
        analyst.setCustomerUserId("");
        analyst.gameInstallEvent();
        analyst.completedRegistrationEvent();
        analyst.loginEvent();
        analyst.gameStartEvent();
        analyst.gameStartEvent();

        String singular = logs("Singular");
        assertTrue(singular, singular.contains("setCustomUserId U1"));
        // An empty id would log as "setCustomUserId " followed by the newline that joins the log
        // lines.
        assertFalse(singular, singular.contains("setCustomUserId \n"));
        assertTrue(singular, singular.contains("event sng_complete_registration [sng_attr_registration_method, test] user=U1"));
        assertTrue(singular, singular.contains("event sng_login [] user=U1"));

        String matomo = logs("Matomo");
        String trackingData = "{\"os\":\"Android\",\"serviceId\":\"S1\",\"channel\":\"C1\",\"userSn\":\"U1\"}";
        assertTrue(matomo, matomo.contains("setUserId U1"));
        for (String action : new String[]{"gameInstall", "gameRegister", "gameLogin", "gameStart"}) {
            assertTrue(matomo, matomo.contains("event ActivityTracking/" + action + " name=" + trackingData + " user=U1"));
        }
        // Counts occurrences: one gameStart splits the log into two pieces, giving 1.
        assertEquals(1, matomo.split("gameStart").length - 1);

        // Five: the setUserId record and one each for the four life events; the empty id sends
        // none.
        Map<String, JSONObject> records = records(5);
        JSONObject userRecord = records.get("setUserId");
        assertEquals("U1", userRecord.getString("eventValue"));
        assertEquals(trackingData, userRecord.getString("eventData"));
        assertTrue(userRecord.getLong("timestamp") > 0);
        assertEquals(game.getString(R.string.version), userRecord.getString("sdkVersion"));
        // metaData is a JSON string inside the record, and advertisingId is one more level down,
        // so each is parsed again.
        JSONObject metaData = new JSONObject(userRecord.getString("metaData"));
        assertEquals(game.getPackageName(), metaData.getString("appId"));
        assertEquals("2.0", metaData.getString("appVersionName"));
        JSONObject advertisingId = new JSONObject(metaData.getString("advertisingId"));
        assertEquals("a1", advertisingId.getString("ssaid"));
        assertFalse(advertisingId.getString("gaid").isEmpty());
        assertFalse(advertisingId.getString("appSetId").isEmpty());
        assertTrue(records.keySet().containsAll(List.of("gameInstall", "gameRegister", "gameLogin", "gameStart")));
    }

    @Test
    public void gameEventsPostTheirValues() throws Exception {
        DataAnalystManager analyst = analyst(true);
        analyst.setServiceToken("S");
        analyst.levelAchievedEvent(3, 1200);
        analyst.stepCompletionEvent("s1", "jump", true);
        analyst.tutorialCompletionEvent("t1", "basics");
        analyst.initiatedCheckoutEvent("i1", "sword", 9.5, "USD", 2);
        analyst.showAdsEvent();

        Map<String, JSONObject> records = records(5);
        // Comparing whole strings pins key order, the call's argument order, and number forms such
        // as 9.5.
        assertEquals("{\"level\":3,\"score\":1200}", records.get("levelAchievedEvent").getString("eventValue"));
        assertEquals("{\"stepId\":\"s1\",\"stepName\":\"jump\",\"isSuccess\":true}",
                records.get("stepCompletionEvent").getString("eventValue"));
        assertEquals("{\"tutorialId\":\"t1\",\"tutorialName\":\"basics\"}",
                records.get("tutorialCompletionEvent").getString("eventValue"));
        assertEquals("{\"itemId\":\"i1\",\"itemName\":\"sword\",\"price\":9.5,\"currency\":\"USD\",\"quantity\":2}",
                records.get("initiatedCheckoutEvent").getString("eventValue"));
        // An event with no arguments sends no eventValue key at all.
        assertFalse(records.get("showAdsEvent").has("eventValue"));
    }

    @Test
    public void switchesAndTheRecordAddressDecideWhatIsSent() throws Exception {
        DataAnalystManager analyst = analyst(true);
        analyst.setServiceToken("S");
        analyst.setCustomEventRecordOn(false);
        analyst.setMatomoOn(false);
        analyst.setSingularOn(false);
        // Drops what was logged while building the manager and flipping the switches, so the empty
        // check sees only the later calls.
        ShadowLog.clear();
        analyst.setCustomerUserId("U2");
        analyst.completedRegistrationEvent();
        analyst.loginEvent();
        assertEquals("", logs("Singular") + logs("Matomo"));
        // With all three switches off, nothing reaches the server either.
        records(0);

        // Production: no address in the app's manifest, so no record until one is set
        analyst = analyst(false);
        analyst.setServiceToken("S");
        analyst.showAdsEvent();
        records(0);
        analyst.SetEventRecordDomainURL(server.getDomain());
        analyst.showAdsEvent();
        records(1);

        ApplicationInfo app = gamePackage().applicationInfo;
        app.metaData = new Bundle();
        // The manifest key works too: a manager built after it posts without the runtime call.
        app.metaData.putString("EVENT_RECORD_DOMAIN_URL", server.getDomain());
        analyst = analyst(false);
        analyst.setServiceToken("S");
        analyst.showAdsEvent();
        records(1);
    }
}
