/*
 * Creates a fresh LoginManager or LogoutManager for each call, built from the shared config and
 * the environment's domains. The page flows, login and logout, get their answer later through the
 * static receiveAuthentication, which AuthenticationActivity calls. For that reason each page flow
 * records its manager in waitingManager before starting it. logoutAPI opens no page and leaves the
 * field alone. Because the field is static and single, only the most recent page flow can receive
 * an answer.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;

import games.h365.sdk.H365SDK;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.PlatformEnvironment;

public class AuthenticationManager {
    // The manager whose page is open; AuthenticationActivity hands it the deep link that comes back
    private static AuthManager waitingManager;

    private H365SDK sdk;
    private PlatformConfig config;
    private PlatformEnvironment environment;

    public AuthenticationManager(H365SDK sdk, PlatformConfig config, PlatformEnvironment environment) {
        this.sdk = sdk;
        this.config = config;
        this.environment = environment;
    }

    public void login(Activity activity, LoginCallback callback) {
        LoginManager loginManager = new LoginManager(
                this.sdk,
                this.config,
                this.environment.getLoginDomain(),
                Locale.getDefault().toLanguageTag()
        );

        // Set before start, since start may open the page, and the page's answer is routed through
        // this field.
        waitingManager = loginManager;
        loginManager.start(activity, callback);
    }

    public void logout(Activity activity, String token, LogoutCallback callback) {
        LogoutManager logoutManager = new LogoutManager(this.config, this.environment.getLoginDomain());

        waitingManager = logoutManager;
        logoutManager.start(activity, token, callback);
    }

    public void logoutAPI(Activity activity, String token, LogoutCallback callback) {
        // Goes to the API domain, not the login domain, and is not registered as waiting.
        new LogoutManager(this.config, this.environment.getApiDomain()).startAPI(activity, token, callback);
    }

    public static void receiveAuthentication(Intent intent) {
        // A deep link that arrives before any page flow has started is dropped without an answer.
        if(waitingManager != null) {
            waitingManager.receiveAuthentication(intent);
        }
    }
}
