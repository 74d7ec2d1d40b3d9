/*
 * Turns a JSON reply string into a result that holds a status enum plus optional data and message
 * text. parse reads the numeric "code" and maps it to an AuthenticationCode. It then lets
 * parseData and parseMessage pick up the two optional strings before calling the constructor, and
 * the getters only expose those three values.
 */
package games.h365.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationResponse {
    private AuthenticationCode code;
    private String data;
    private String message;

    public enum AuthenticationCode {
        SUCCESS, // 0
        MERCHANT_ID_ERROR, // -1
        SERVICE_ID_ERROR, // -2
        UUID_ERROR, // -3
        SESSION_ERROR, // -4
        EXCEPTION,
    }

    public AuthenticationResponse(
            AuthenticationCode code,
            String data,
            String message
    ) {
        this.code= code;
        this.data = data;
        this.message= message;
    }

    /**
     * Text that is not a JSON object, or a missing or non-numeric "code", throws JSONException out
     * to the caller; only the two string fields are optional.
     */
    public static AuthenticationResponse parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.getInt("code");
        String data;
        String message;
        AuthenticationCode authenticationCode;

        switch(code) {
            case 0: 
                authenticationCode = AuthenticationCode.SUCCESS; 
                break;
            case -1: 
                authenticationCode = AuthenticationCode.MERCHANT_ID_ERROR;
                break;
            case -2: 
                authenticationCode = AuthenticationCode.SERVICE_ID_ERROR;
                break;
            case -3: 
                authenticationCode = AuthenticationCode.UUID_ERROR;
                break;
            case -4: 
                authenticationCode = AuthenticationCode.SESSION_ERROR;
                break;
            // Any code outside 0 to -4 lands here, so a reply with code 7 or 1 becomes EXCEPTION
            // instead of failing the parse.
            default: 
                authenticationCode = AuthenticationCode.EXCEPTION;
                break;
        }
        
        data = parseData(jsonObject);
        message = parseMessage(jsonObject);
    
        return new AuthenticationResponse(
                authenticationCode,
                data,
                message
        );
    }

    /**
     * getString throws when the key is absent, and the catch turns that into null. A reply such as
     * {"code":0} therefore parses with data == null, and parseMessage applies the same rule to
     * "message".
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

    public AuthenticationCode getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
