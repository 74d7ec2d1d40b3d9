// Stand-in for the platform's API server (a game's server, not rebuilt), on the JDK's HTTP server at
// 127.0.0.1 on a free port: it answers PlatformAPI's sign-out and event-record paths, refuses a sign-out
// that carries no token, and keeps each request it got for the caller to read.
package games.h365.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import games.h365.sdk.api.PlatformAPI;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PlatformServer {
    public static class Request {
        public final String path;
        public final String token;
        public final String body;

        Request(String path, String token, String body) {
            this.path = path;
            this.token = token;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " token=" + token + " " + body;
        }
    }

    public final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PlatformAPI.LOGOUT_PATH, exchange -> answer(exchange, true));
        server.createContext(PlatformAPI.EVENT_RECORD_PATH, exchange -> answer(exchange, false));
        server.start();
    }

    public String getDomain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean needsToken) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer\\s*", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestURI().getPath(), token, body));

        boolean refused = needsToken && token.isEmpty();
        byte[] answer = (refused ? "{\"code\":1,\"message\":\"no token\"}" : "{\"code\":0}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(refused ? 401 : 200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
