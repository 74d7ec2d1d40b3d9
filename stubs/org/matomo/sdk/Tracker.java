// Stand-in for Matomo's Android tracker (see Matomo.java): sends nothing and logs under the tag "Matomo"
// the user and each event it is handed, with the user, site and address they belong to.
package org.matomo.sdk;

import android.util.Log;

public class Tracker {
    private static final String TAG = "Matomo";
    private final String apiUrl;
    private final int siteId;
    private String userId;

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        Log.i(TAG, "setUserId " + userId + " site=" + siteId + " url=" + apiUrl);
        return this;
    }

    public void trackEvent(String category, String action, String name) {
        Log.i(TAG, "event " + category + "/" + action + " name=" + name + " user=" + userId + " site=" + siteId + " url=" + apiUrl);
    }
}
