// Stand-in for Matomo's Android tracker (an analytics service, not served by Maven Central, not rebuilt):
// the one instance that trackers are built on.
package org.matomo.sdk;

import android.content.Context;

public class Matomo {
    private static final Matomo INSTANCE = new Matomo();

    public static Matomo getInstance(Context context) {
        return INSTANCE;
    }
}
