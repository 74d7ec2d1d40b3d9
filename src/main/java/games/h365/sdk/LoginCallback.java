/*
 * Sign-in answer: the token and new-user flag, or a failure message.
 */
package games.h365.sdk;

public interface LoginCallback {
    void onSuccess(String token, boolean isNewUser);

    void onFailure(String message);
}
