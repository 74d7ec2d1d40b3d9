/*
 * Sends JSON POSTs to the platform with a bearer token, each on a new thread so the main thread
 * never waits on the network. Both public methods build the URL from a domain plus a fixed path
 * and share post. post turns every outcome into an HttpResult whose exception stays empty only for
 * a 2xx status. logout hands that result back on the main looper; eventRecord only logs a failure
 * and drops the result.
 */
package games.h365.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PlatformAPI {
    private static final String TAG = "PlatformAPI";
    public static final String LOGOUT_PATH = "/api/logout";
    public static final String EVENT_RECORD_PATH = "/api/event/record";

    // Posts the sign-out off the main thread; the callback runs on the main thread
    public static void logout(String domain, JSONObject payload, String token, HttpCallback callback) {
        new Thread(() -> {
            HttpResult result = post(domain + LOGOUT_PATH, token, payload);

            // A main-looper Handler lets the callback touch views; without it the callback would
            // run on this worker thread.
            new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(result));
        }).start();
    }

    /**
     * Fire and forget: the caller gets no result, and a failed record is only written to the log.
     */
    public static void eventRecord(String domain, String serviceToken, JSONObject payload) {
        new Thread(() -> {
            HttpResult result = post(domain + EVENT_RECORD_PATH, serviceToken, payload);

            if(!result.exception.isEmpty()) {
                Log.w(TAG, "Event record fails: " + result.exception);
            }
        }).start();
    }

    private static HttpResult post(String url, String token, JSONObject payload) {
        HttpResult result = new HttpResult();

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);

            // The stream is closed before the response code is read, which finishes the request
            // body first.
            try(OutputStream output = connection.getOutputStream()) {
                output.write(payload.toString().getBytes(StandardCharsets.UTF_8));
            }

            int status = connection.getResponseCode();

            // Integer division keeps the hundreds digit: 204/100 is 2 and passes, while 404/100 is
            // 4 and gives "HTTP 404".
            if(status / 100 != 2) {
                result.exception = "HTTP " + status;
            }
            connection.disconnect();
        }
        catch(IOException e) {
            // Refused connections and unreachable hosts land here, and the exception's text
            // becomes the failure.
            result.exception = e.toString();
        }

        return result;
    }
}
