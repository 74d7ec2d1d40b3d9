/*
 * Signs the user out in one of two ways, and both first wipe the stored token and user profile.
 * start opens AuthenticationActivity on a logout page whose callback deep link carries this
 * instance's random state; receiveAuthentication then accepts only a deep link returning that
 * state. startAPI instead posts a device payload to PlatformAPI.logout and maps the HTTP result
 * onto the LogoutCallback. The chosen start method must run before its reply arrives, since it
 * sets the callback and UserProfileManager the reply handlers use.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.R;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.api.PlatformAPI;
import games.h365.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class LogoutManager implements AuthManager {
    private static final String TAG = "LogoutManager";

    private String domain;
    private LogoutCallback callback;
    private PlatformConfig config;
    private UserProfileManager userProfileManager;
    // Goes out in the callback address; only a deep link that brings it back answers this logout
    private final String state = UUID.randomUUID().toString();

    LogoutManager(PlatformConfig config, String domain) {
        this.config = config;
        this.domain = domain;
    }

    /**
     * Local credentials are gone before the page opens, so even a failed or abandoned page logout
     * leaves this device signed out.
     */
    void start(
            Activity activity,
            String token,
            LogoutCallback callback
    ) {
        this.callback = callback;
        this.userProfileManager = new UserProfileManager(
                new PreferenceStorage(activity, this.config.getPlatformName()),
                this.config.getPlatformName()
        );

        this.userProfileManager.clearToken();
        this.userProfileManager.clearUserProfile();

        AuthenticationActivity.authenticate(activity, this.generateURI(activity, token));
    }

    void startAPI(
            Activity activity,
            String token,
            LogoutCallback callback
    ) {
        this.callback = callback;
        this.userProfileManager = new UserProfileManager(
                new PreferenceStorage(activity, this.config.getPlatformName()),
                this.config.getPlatformName()
        );

        this.userProfileManager.clearToken();
        this.userProfileManager.clearUserProfile();

        // Call logout API
        this.callLogout(token, this.getLogoutCallback());
    }

    private Uri generateURI(
            Activity activity,
            String token
    ) {
        Uri.Builder uriBuilder = Uri.parse(this.domain)
                .buildUpon()
                .appendQueryParameter("logout", "true")
                .appendQueryParameter("callback", DeepLinkHelper.getDeepLinkURL(activity, "auth") + "?state=" + this.state)
                .appendQueryParameter("brand", SystemInfo.getBrand())
                .appendQueryParameter("model", SystemInfo.getModel())
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("hideLogo", String.valueOf(this.config.getIsHideLogo()))
                .appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        // The token goes out as "uuid" only when it is non-null and non-empty; otherwise the page
        // gets no user identifier.
        if(token != null && !token.isEmpty()) {
            uriBuilder.appendQueryParameter("uuid", token);
        }

        return uriBuilder.build();
    }

    /**
     * A missing URI or a wrong state reports failure without touching storage. A matching state
     * clears storage again before onSuccess.
     */
    @Override
    public void receiveAuthentication(Intent intent) {
        Uri uri = intent.getData();

        if(uri == null) {
            this.callback.onFailure("The authentication is empty.");
        }
        else if(!this.state.equals(uri.getQueryParameter("state"))) {
            this.callback.onFailure("The authentication is invalid.");
        }
        else {
            this.userProfileManager.clearToken();
            this.userProfileManager.clearUserProfile();
            this.callback.onSuccess();
        }
    }

    /**
     * If building the payload throws JSONException, no request is made and the message goes
     * straight to the LogoutCallback.
     */
    private void callLogout(String token, HttpCallback callback) {
        try {
            JSONObject payload = new JSONObject();

            payload.put("deviceBrand", SystemInfo.getBrand());
            payload.put("deviceModel", SystemInfo.getModel());
            payload.put("utm_source", this.config.getChannel());
            payload.put("utm_medium", "sdk");
            payload.put("os", "Android");

            // Call logout API
            PlatformAPI.logout(this.domain, payload, token, callback);
        }
        catch(JSONException e) {
            this.callback.onFailure(e.getMessage());
        }
    }

    /**
     * The anonymous callback reads the callback field only when the response arrives. A later
     * start or startAPI call on the same instance therefore sends the result to the newer
     * LogoutCallback. An empty exception field in HttpResult counts as success; anything else
     * gives the fixed "Logout fails." message.
     */
    private HttpCallback getLogoutCallback() {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                if(result.exception.isEmpty()) {
                    callback.onSuccess();
                }
                else {
                    callback.onFailure("Logout fails.");
                }
            }
        };
    }
}
