/* Stand-in for the app's OAuth server (http://oauth-server.example/oauth/index1.php) and Google's token revoke
   endpoint (https://accounts.google.com/o/oauth2/revoke), neither of which can be reached here. Tests start it on
   this machine's ports 80 and 443; stubs/hosts leads both host names here, and the build makes its TLS key. */
package stubs;

import com.google.android.now.NowAuthService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NowCardServers {

    private static final Map<String, Set<String>> seenCodes = new HashMap<>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/oauth/index1.php", NowCardServers::takeAuthCode);
        http.start();

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/o/oauth2/revoke", NowCardServers::revoke);
        https.start();
        started = true;
    }

    /** A POSTed authCode not seen before for the user is taken ("valid"); a reused or missing one is not. */
    private static void takeAuthCode(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = form.get("user");
        String code = form.get("authCode");
        boolean valid;
        synchronized (seenCodes) {
            valid = user != null && code != null && seenCodes.computeIfAbsent(user, u -> new HashSet<>()).add(code);
        }
        if (valid) {
            NowAuthService.grantToken(code);
        }
        answer(exchange, 200, valid ? "valid" : "invalid");
    }

    private static void revoke(HttpExchange exchange) throws IOException {
        String token = parse(exchange.getRequestURI().getRawQuery()).get("token");
        boolean revoked = token != null && NowAuthService.revokeToken(token);
        answer(exchange, revoked ? 200 : 400, revoked ? "{}" : "{\"error\": \"invalid_token\"}");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
