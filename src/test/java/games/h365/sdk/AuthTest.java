/*
 * Drives H365SDK sign-in and sign-out under Robolectric. The tests play AuthenticationActivity and
 * the browser by hand, and a local PlatformServer receives the API sign-out. JUnit builds a new
 * instance for each test, so each test gets its own game activity and server, and stopServer
 * closes the server afterwards. Whether a token was kept is checked indirectly. If login answers
 * at once and starts no activity, the token was kept; if it starts AuthenticationActivity again,
 * the token was cleared.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import games.h365.platform.PlatformServer;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.api.PlatformAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    static final PlatformConfig CONFIG = new PlatformConfig("test", "M1", "S1", "C1", false);
    /**
     * The page is never fetched here, only its address read, so any loopback port works; host and
     * path are what loginOpensThePageAndKeepsTheToken checks.
     */
    private static final String LOGIN_DOMAIN = "http://127.0.0.1:9/login";
    private static final String DEEP_LINK = "games.h365.sdk://auth";

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final PlatformServer server = new PlatformServer();
    private ActivityController<AuthenticationActivity> page;
    private String callback;

    /**
     * Declared to throw because the field initialisers above can throw checked exceptions, which
     * every constructor must then declare.
     */
    public AuthTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Records what a callback answered, as "success ..." or "failure ...". */
    static class Answer implements LoginCallback, LogoutCallback {
        /**
         * Overwritten by each answer, so one Answer can be reused across several steps; null means
         * no answer yet.
         */
        String result;

        public void onSuccess(String token, boolean isNewUser) {
            result = "success " + token + " " + isNewUser;
        }

        public void onSuccess() {
            result = "success";
        }

        public void onFailure(String message) {
            result = "failure " + message;
        }
    }

    private H365SDK sdk(String apiDomain) {
        // The login and front-end addresses are fixed; only the API domain varies, so logoutAPI
        // can be aimed at the server or at an address that fails.
        return new H365SDK(game, CONFIG, new PlatformEnvironment(true, LOGIN_DOMAIN, apiDomain, LOGIN_DOMAIN));
    }

    /** Plays the SDK's AuthenticationActivity as Android would start it; gives the address it opens in the browser. */
    private Uri openPage() {
        // getNextStartedActivity takes the intent the SDK started. setup runs through onResume,
        // where the page, still without data, starts the browser intent.
        page = Robolectric.buildActivity(AuthenticationActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Intent browser = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The deep link the page would send back; it carries the state that the waiting manager
        // matches.
        callback = browser.getData().getQueryParameter("callback");
        return browser.getData();
    }

    /** The user comes back from the browser, with the page's deep link or, for null, without one. */
    private void comeBack(String deepLink) {
        // Pause, new intent, then resume mirrors a return from the browser. onNewIntent swaps in
        // the deep link, and onResume hands it over because the page was already opened. With null
        // the first intent stays, which has no data.
        page.pause();
        if (deepLink != null) {
            page.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
        }
        page.resume();
    }

    private Answer signIn(H365SDK sdk) {
        Answer answer = new Answer();
        sdk.login(game, answer);
        openPage();
        comeBack(callback + "&token=T&newUserInService=false");
        return answer;
    }

    private static void idleUntilAnswered(Answer answer) throws InterruptedException {
        // logoutAPI answers from a worker thread through the main looper, so this idles the looper
        // up to 500 times at 10 ms, about 5 seconds in all.
        for (int i = 0; i < 500 && answer.result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginOpensThePageAndKeepsTheToken() {
        H365SDK sdk = sdk(server.getDomain());
        Answer answer = new Answer();
        sdk.login(game, answer);

        Uri uri = openPage();
        assertEquals("127.0.0.1", uri.getHost());
        assertEquals("/login", uri.getPath());
        assertEquals("true", uri.getQueryParameter("login"));
        assertEquals("M1", uri.getQueryParameter("merchantId"));
        assertEquals("S1", uri.getQueryParameter("serviceId"));
        assertEquals("C1", uri.getQueryParameter("utm_source"));
        assertEquals("sdk", uri.getQueryParameter("utm_medium"));
        assertTrue(callback.startsWith(DEEP_LINK + "?state="));
        assertEquals(Build.BRAND, uri.getQueryParameter("brand"));
        assertEquals(Build.MODEL, uri.getQueryParameter("model"));
        assertEquals("Android", uri.getQueryParameter("os"));
        assertEquals(Locale.getDefault().toLanguageTag(), uri.getQueryParameter("language"));
        assertEquals("false", uri.getQueryParameter("hideLogo"));
        assertEquals(game.getString(R.string.version), uri.getQueryParameter("sdkVersion"));
        assertNull(answer.result);

        // The answer arrives within resume, so the assertion needs no idling.
        comeBack(callback + "&token=T&newUserInService=false");
        assertEquals("success T false", answer.result);
        // The page finishes once it has handed the deep link over.
        assertTrue(page.get().isFinishing());

        Answer again = new Answer();
        // The token was kept, so this answer comes at once and no page is started.
        sdk.login(game, again);
        assertEquals("success T false", again.result);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void logoutThroughThePageClearsTheToken() {
        H365SDK sdk = sdk(server.getDomain());
        signIn(sdk);

        Answer answer = new Answer();
        sdk.logout(game, "T", answer);
        Uri uri = openPage();
        assertEquals("true", uri.getQueryParameter("logout"));
        // The token being signed out travels as the uuid parameter.
        assertEquals("T", uri.getQueryParameter("uuid"));
        assertTrue(callback.startsWith(DEEP_LINK + "?state="));
        // For sign-out the callback's state alone is enough for success.
        comeBack(callback);
        assertEquals("success", answer.result);

        // Had the token been kept, no page would start here.
        sdk.login(game, new Answer());
        assertNotNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void pageFailuresAnswerOnFailureAndKeepNoToken() {
        H365SDK sdk = sdk(server.getDomain());
        Answer answer = new Answer();
        sdk.login(game, answer);
        openPage();
        // A missing token makes the deep link invalid even though its state matches.
        comeBack(callback + "&newUserInService=false");
        assertEquals("failure The authentication is invalid.", answer.result);

        sdk.login(game, answer);
        openPage();
        // Returning with no deep link reaches the manager as the first intent, which has no data.
        comeBack(null);
        assertEquals("failure The authentication is empty.", answer.result);

        // A deep link that does not bring back this page's state is not its answer
        sdk.login(game, answer);
        openPage();
        comeBack(DEEP_LINK + "?token=T&newUserInService=false");
        assertEquals("failure The authentication is invalid.", answer.result);

        // No token was kept, so the page opens again; newUserInService absent counts as a new user
        sdk.login(game, answer);
        openPage();
        comeBack(callback + "&token=T2");
        assertEquals("success T2 true", answer.result);

        sdk.logout(game, "", answer);
        // An empty token leaves uuid out of the address altogether.
        assertNull(openPage().getQueryParameter("uuid"));
        comeBack(null);
        assertEquals("failure The authentication is empty.", answer.result);

        sdk.logout(game, "T2", answer);
        openPage();
        // The bare deep link has no state, so it is not this page's answer.
        comeBack(DEEP_LINK);
        assertEquals("failure The authentication is invalid.", answer.result);
    }

    @Test
    public void logoutThroughTheApiPostsTheTokenAndClearsIt() throws Exception {
        H365SDK sdk = sdk(server.getDomain());
        signIn(sdk);

        Answer answer = new Answer();
        sdk.logoutAPI(game, "T", answer);
        idleUntilAnswered(answer);
        assertEquals("success", answer.result);

        // Waits up to 5 seconds for the POST that the worker thread sent.
        PlatformServer.Request request = server.requests.poll(5, TimeUnit.SECONDS);
        assertEquals(PlatformAPI.LOGOUT_PATH, request.path);
        assertEquals("T", request.token);
        JSONObject payload = new JSONObject(request.body);
        assertEquals(Build.BRAND, payload.getString("deviceBrand"));
        assertEquals(Build.MODEL, payload.getString("deviceModel"));
        assertEquals("C1", payload.getString("utm_source"));
        assertEquals("sdk", payload.getString("utm_medium"));
        assertEquals("Android", payload.getString("os"));
        // Only one request arrives; a second poll finding one within 200 ms would fail the test.
        assertNull(server.requests.poll(200, TimeUnit.MILLISECONDS));

        sdk.login(game, new Answer());
        // A started page shows the API sign-out cleared the kept token.
        assertNotNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void logoutThroughTheApiFailsWhenRefusedOrUnreachable() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket straight away leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // An empty token, an unknown path and a port with no listener must each end in the same
        // failure message.
        assertLogoutFails(server.getDomain(), "");
        assertLogoutFails(server.getDomain() + "/none", "T");
        assertLogoutFails("http://127.0.0.1:" + closedPort, "T");
    }

    private void assertLogoutFails(String apiDomain, String token) throws InterruptedException {
        Answer answer = new Answer();
        sdk(apiDomain).logoutAPI(game, token, answer);
        idleUntilAnswered(answer);
        // apiDomain is the assertion message, naming the case that failed.
        assertEquals(apiDomain, "failure Logout fails.", answer.result);
    }
}
