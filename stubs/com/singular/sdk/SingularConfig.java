// Stand-in for Singular's Android SDK (an ad attribution service, not served by Maven Central): the key
// and secret that Singular.init is handed.
package com.singular.sdk;

public class SingularConfig {
    final String apiKey;
    final String secret;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}
