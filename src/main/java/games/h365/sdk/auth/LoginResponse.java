/*
 * Turns a JSON reply into a LoginResponse holding a three-way LoginCode plus optional data and
 * message strings. parse maps the numeric "code", then fills the two strings through parseData and
 * parseMessage, each giving null for an absent key.
 */
package games.h365.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse {
    private LoginCode code;
    private String data;
    private String message;

    public enum LoginCode {
        SUCCESS, // 0
        FAILURE, // 1
        EXCEPTION,
    }

    public LoginResponse(
            LoginCode code,
            String data,
            String message
    ) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    /**
     * Text that is not a JSON object, or a missing "code", throws JSONException out of parse.
     */
    public static LoginResponse parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.getInt("code");
        String data;
        String message;
        LoginCode loginCode;

        switch(code) {
            case 0:
                loginCode = LoginCode.SUCCESS;
                break;
            case 1:
                loginCode = LoginCode.FAILURE;
                break;
            // Only 0 and 1 are recognised; -1 or 2, for example, become EXCEPTION, not FAILURE.
            default:
                loginCode = LoginCode.EXCEPTION;
                break;
        }

        data = parseData(jsonObject);
        message = parseMessage(jsonObject);

        return new LoginResponse(
                loginCode,
                data,
                message
        );
    }

    /**
     * Catching the getString exception makes "data" optional, so {"code":1} parses with data null.
     */
    private static String parseData(JSONObject jsonObject) {
        String data = null;

        try {
            data = jsonObject.getString("data");
        } catch (JSONException e) {
            // No process
        }

        return data;
    }

    private static String parseMessage(JSONObject jsonObject) {
        String message = null;

        try {
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            // No process
        }

        return message;
    }

    public LoginCode getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
