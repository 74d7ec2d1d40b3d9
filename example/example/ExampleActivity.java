/*
 * Builds the SDK in onCreate and starts sign-in at once; everything else waits for the login
 * callback. On success the callback sets up analytics for the player and only then creates the
 * floating ball. It passes the token to the ball so that the ball's item listener can later sign
 * out with that same token. A failed sign-in is only logged, so no ball is shown.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import games.h365.sdk.H365SDK;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.PlatformEnvironment;
import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;

/**
 * A game using the SDK: it signs in, records a few events, shows the floating ball, and signs out
 * through the API when a menu item is tapped.
 */
public class ExampleActivity extends Activity {
    static final String TAG = "Example";
    // The platform's address, set by whoever starts the game
    static String domain;

    FloatBallManager floatBall;
    private H365SDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformConfig config = new PlatformConfig("example", "merchant-1", "service-1", "example-channel", false);
        // The API and front-end domains are the same address, and the login page lives under its
        // /login path. domain must be set before the activity is created, or these strings start
        // with "null".
        sdk = new H365SDK(this, config, new PlatformEnvironment(true, domain, domain, domain + "/login"));

        sdk.login(this, new LoginCallback() {
            @Override
            public void onSuccess(String token, boolean isNewUser) {
                Log.i(TAG, "signed in with token " + token + ", new user: " + isNewUser);
                DataAnalystManager analyst = sdk.getDataAnalystManager();
                analyst.setServiceToken("service-token");
                analyst.setCustomerUserId("player-1");
                analyst.loginEvent();
                analyst.levelAchievedEvent(3, 1200);
                showFloatBall(token);
            }

            @Override
            public void onFailure(String message) {
                Log.i(TAG, "sign-in failed: " + message);
            }
        });
    }

    private void showFloatBall(String token) {
        floatBall = new FloatBallManager(this, new FloatBallConfig(48, true));
        // FloatBallManager closes the menu before calling this listener, and every item index
        // leads to the same sign-out.
        floatBall.setOnFloatItemClickListener((view, index) -> {
            Log.i(TAG, "menu item " + index + " tapped");
            // Uses the API sign-out, which posts straight to the platform instead of opening a
            // page, with the token captured at sign-in.
            sdk.logoutAPI(this, token, new LogoutCallback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "signed out");
                }

                @Override
                public void onFailure(String message) {
                    Log.i(TAG, "sign-out failed: " + message);
                }
            });
        });
        floatBall.show();
    }
}
