/*
 * Sign-out answer: plain success, or a failure message to show.
 */
package games.h365.sdk;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(String message);
}
