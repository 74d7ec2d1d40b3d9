/*
 * Gives the game one entry point. The constructor builds an authentication manager and an
 * analytics manager from the same config and environment, and each public method passes straight
 * through to one of them. Sign-out comes in two forms: through the platform's page (logout), or as
 * a direct HTTP call to the API domain (logoutAPI).
 */
package games.h365.sdk;

import android.app.Activity;

import games.h365.sdk.auth.AuthenticationManager;
import games.h365.sdk.dataanalyst.DataAnalystManager;

public class H365SDK {
    private AuthenticationManager authenticationManager;
    private DataAnalystManager dataAnalystManager;

    public H365SDK(Activity activity, PlatformConfig config, PlatformEnvironment environment) {
        this.authenticationManager = new AuthenticationManager(this, config, environment);
        this.dataAnalystManager = new DataAnalystManager(activity, activity.getApplicationContext(), config, environment);
    }

    public void login(Activity activity, LoginCallback callback) {
        this.authenticationManager.login(activity, callback);
    }

    public void logout(Activity activity, String token, LogoutCallback callback) {
        this.authenticationManager.logout(activity, token, callback);
    }

    public void logoutAPI(Activity activity, String token, LogoutCallback callback) {
        this.authenticationManager.logoutAPI(activity, token, callback);
    }

    public DataAnalystManager getDataAnalystManager() {
        return dataAnalystManager;
    }
}
