/*
 * Receives PlatformAPI's outcome; logout delivers it on the main thread.
 */
package games.h365.sdk;

public interface HttpCallback {
    void onCallback(HttpResult result);
}
