/*
 * Reports to Singular through its static API. The constructor initialises Singular with the key,
 * secret and context, so an instance must be built before the other methods run. Events use
 * Singular's standard names, with the platform name as the registration method.
 */
package games.h365.sdk.dataanalyst;

import android.content.Context;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

public class SingularManager {
    public SingularManager(String apiKey, String secret, Context context) {
        Singular.init(context, new SingularConfig(apiKey, secret));
    }

    public void setCustomerUserId(String userSn) {
        Singular.setCustomUserId(userSn);
    }

    public void completedRegistrationEvent(String platformName) {
        Singular.event("sng_complete_registration", "sng_attr_registration_method", platformName);
    }

    public void loginEvent() {
        Singular.event("sng_login");
    }
}
