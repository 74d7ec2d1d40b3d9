/*
 * Holds the sandbox flag and three base addresses, fixed at construction. AuthenticationManager
 * uses the login domain for the page sign-in and sign-out, and the API domain for logoutAPI, to
 * which PlatformAPI appends its paths.
 */
package games.h365.sdk;

public class PlatformEnvironment {
    private boolean isSandbox;
    private String f2eDomain;
    private String apiDomain;
    private String loginDomain;

    public PlatformEnvironment(
            boolean isSandbox,
            String f2eDomain,
            String apiDomain,
            String loginDomain
    ) {
        this.isSandbox = isSandbox;
        this.f2eDomain = f2eDomain;
        this.apiDomain = apiDomain;
        this.loginDomain = loginDomain;
    }

    public boolean isSandbox() {
        return isSandbox;
    }

    public String getF2EDomain() {
        return f2eDomain;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public String getLoginDomain() {
        return loginDomain;
    }
}
