package games.h365.sdk;

public class HttpResult {
    // "" when the call succeeded, else what made it fail
    public String exception = "";
}
