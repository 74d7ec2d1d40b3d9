/*
 * Runs the login flow. start hands back a token already kept in preferences, and otherwise opens
 * AuthenticationActivity on a login page address built by generateURI. That address carries a
 * deep-link callback tagged with this instance's random state. receiveAuthentication later reads
 * the returned deep link, checks the state and token, stores the token and reports through the
 * callback. start must run before receiveAuthentication, since it sets the callback and
 * UserProfileManager that the second method uses.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.H365SDK;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.R;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;

import java.util.UUID;

class LoginManager implements AuthManager {
    private static final String TAG = "LoginManager";
    private static final String PATH = "login";
    private H365SDK sdk;
    private PlatformConfig config;
    private String domain;

    private String languageCode;
    private Activity activity;
    private LoginCallback callback;
    private UserProfileManager userProfileManager;
    // Goes out in the callback address; only a deep link that brings it back answers this login
    private final String state = UUID.randomUUID().toString();

    LoginManager(H365SDK sdk, PlatformConfig config, String domain, String languageCode) {
        this.sdk = sdk;
        this.config = config;
        this.domain = domain;
        this.languageCode = languageCode;
    }

    /**
     * A stored non-empty token short-circuits the flow: onSuccess gets it with isNewUser false and
     * no page opens. Token storage is keyed by the config's platform name.
     */
    void start(
            Activity activity,
            LoginCallback callback
    ) {
        this.activity = activity;
        this.callback = callback;
        this.userProfileManager = new UserProfileManager(
                new PreferenceStorage(this.activity, config.getPlatformName()),
                config.getPlatformName()
        );

        String token = this.userProfileManager.getToken();

        if(token == null || token.length() == 0) {
            this.prepareLogin(this.activity);
        }
        else {
            this.callback.onSuccess(token, false);
        }
    }

    private void prepareLogin(Activity activity) {
        AuthenticationActivity.authenticate(activity, this.generateURI(activity));
    }

    /**
     * The callback value is the "auth" deep link with ?state=<uuid> attached. appendQueryParameter
     * encodes that whole string, so the state travels inside the one callback parameter.
     */
    private Uri generateURI(Activity activity) {
        Uri.Builder uriBuilder = Uri.parse(this.domain)
                .buildUpon()
                .appendQueryParameter("login", "true")
                .appendQueryParameter("merchantId", this.config.getMerchantId())
                .appendQueryParameter("serviceId", this.config.getServiceId())
                .appendQueryParameter("utm_source", this.config.getChannel())
                .appendQueryParameter("utm_medium", "sdk")
                .appendQueryParameter("callback", DeepLinkHelper.getDeepLinkURL(activity, "auth") + "?state=" + this.state)
                .appendQueryParameter("brand", SystemInfo.getBrand())
                .appendQueryParameter("model", SystemInfo.getModel())
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("language", this.languageCode)
                .appendQueryParameter("hideLogo", String.valueOf(this.config.getIsHideLogo()))
                .appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        return uriBuilder.build();
    }

    @Override
    public void receiveAuthentication(Intent intent) {
        Uri uri = intent.getData();

        if(uri == null) {
            this.userProfileManager.clearToken();
            this.callback.onFailure("The authentication is empty.");
        }
        else {
            try {
                String token = uri.getQueryParameter("token");
                // When newUserInService is absent, the user counts as new; Android's
                // getBooleanQueryParameter yields false only for "false" or "0".
                boolean isNewUser = uri.getBooleanQueryParameter("newUserInService", true);

                // A deep link answering another LoginManager carries a different state and is
                // rejected here. Every failure path also clears the stored token.
                if(token == null || !this.state.equals(uri.getQueryParameter("state"))) {
                    this.userProfileManager.clearToken();
                    this.callback.onFailure("The authentication is invalid.");
                }
                else {
                    this.userProfileManager.saveToken(token);
                    // onSuccess receives the token read back from storage after saving, not the
                    // raw query value.
                    this.callback.onSuccess(this.userProfileManager.getToken(), isNewUser);
                }
            }
            catch(Exception e) {
                // For example, an opaque URI makes getQueryParameter throw
                // UnsupportedOperationException, which ends here and is reported with its message.
                this.userProfileManager.clearToken();
                this.callback.onFailure(e.getMessage());
            }
        }
    }
}
