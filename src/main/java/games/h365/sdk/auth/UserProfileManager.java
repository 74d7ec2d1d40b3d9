/*
 * Keeps the signed-in token in PreferenceStorage under a key prefixed with the platform name, so
 * configs with different names don't share a token. For example, platform "test" stores it as
 * "test_token". getToken gives null when nothing is stored.
 */
package games.h365.sdk.auth;

import games.h365.sdk.util.PreferenceStorage;

class UserProfileManager {
    private PreferenceStorage storage;
    private String tokenKey;
    private String userProfileKey;

    UserProfileManager(PreferenceStorage storage, String platformName) {
        this.storage = storage;
        this.tokenKey = platformName + "_token";
        this.userProfileKey = platformName + "_userProfile";
    }

    String getToken() {
        return this.storage.getString(this.tokenKey);
    }

    void saveToken(String token) {
        this.storage.putString(this.tokenKey, token);
    }

    void clearToken() {
        this.storage.remove(this.tokenKey);
    }

    void clearUserProfile() {
        this.storage.remove(this.userProfileKey);
    }
}
