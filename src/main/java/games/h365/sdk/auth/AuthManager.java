/*
 * Implemented by managers waiting for the deep link that ends a page flow.
 */
package games.h365.sdk.auth;

import android.content.Intent;

public interface AuthManager {
    void receiveAuthentication(Intent intent);
}
