/*
 * Checks how AuthenticationResponse.parse and LoginResponse.parse turn a JSON code into an enum
 * value and carry data and message through, using the default JUnit runner.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import games.h365.sdk.auth.AuthenticationResponse;
import games.h365.sdk.auth.AuthenticationResponse.AuthenticationCode;
import games.h365.sdk.auth.LoginResponse;
import games.h365.sdk.auth.LoginResponse.LoginCode;

import org.junit.Test;

public class ParsersTest {
    @Test
    public void authenticationResponseMapsEachCode() throws Exception {
        AuthenticationCode[] codes = {AuthenticationCode.SUCCESS, AuthenticationCode.MERCHANT_ID_ERROR,
                AuthenticationCode.SERVICE_ID_ERROR, AuthenticationCode.UUID_ERROR, AuthenticationCode.SESSION_ERROR};
        // Codes 0 down to -4 map in array order: i = 2 builds {"code":-2}, which must give
        // SERVICE_ID_ERROR; for i = 0, -i is plain 0.
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], AuthenticationResponse.parse("{\"code\":" + -i + "}").getCode());
        }
        // A code outside those five, such as 7, gives EXCEPTION while data and message still come
        // through.
        AuthenticationResponse response = AuthenticationResponse.parse("{\"code\":7,\"data\":\"d\",\"message\":\"m\"}");
        assertEquals(AuthenticationCode.EXCEPTION, response.getCode());
        assertEquals("d", response.getData());
        assertEquals("m", response.getMessage());

        response = AuthenticationResponse.parse("{\"code\":0}");
        // Absent data and message give null, not an empty string.
        assertNull(response.getData());
        assertNull(response.getMessage());
    }

    @Test
    public void loginResponseMapsEachCode() throws Exception {
        assertEquals(LoginCode.SUCCESS, LoginResponse.parse("{\"code\":0}").getCode());
        assertEquals(LoginCode.FAILURE, LoginResponse.parse("{\"code\":1}").getCode());
        // Here -1 means EXCEPTION, whereas for authentication it means MERCHANT_ID_ERROR.
        LoginResponse response = LoginResponse.parse("{\"code\":-1,\"data\":\"d\",\"message\":\"m\"}");
        assertEquals(LoginCode.EXCEPTION, response.getCode());
        assertEquals("d", response.getData());
        assertEquals("m", response.getMessage());

        response = LoginResponse.parse("{\"code\":0}");
        assertNull(response.getData());
        assertNull(response.getMessage());
    }
}
