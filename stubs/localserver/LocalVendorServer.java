// Stand-in for the SDK vendor's own servers (configuration, analytics and diagnostics services),
// which can't be had here: one small JDK HttpServer on this machine. The SDK's HTTP client is
// pointed at it with the system property "r89.serverBaseUrl" (see DependencyProviderAndroidImpl).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves "<pubUUID>_android_config.json" files from a folder, records the session ends the
 * analytics service receives and the logs the diagnostics service receives, and checks employee
 * credentials against a properties file of "email=token" lines.
 */
public class LocalVendorServer {

    private static final Pattern EMAIL = Pattern.compile("\"email\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern TOKEN = Pattern.compile("\"manager_token\"\\s*:\\s*\"([^\"]*)\"");

    private final File configFolder;
    private final Properties credentials = new Properties();
    private final List<String> sessionEnds = new CopyOnWriteArrayList<>();
    private final List<String> sentLogs = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public LocalVendorServer(File configFolder, File credentialsFile) throws IOException {
        this.configFolder = configFolder;
        if (credentialsFile != null) {
            try (Reader reader = new FileReader(credentialsFile, StandardCharsets.UTF_8)) {
                credentials.load(reader);
            }
        }
    }

    /** Starts on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The request bodies of every session end received, oldest first. */
    public List<String> getSessionEnds() {
        return sessionEnds;
    }

    /** The request bodies of every log received, oldest first. */
    public List<String> getSentLogs() {
        return sentLogs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
        if (apiKey == null || apiKey.isBlank()) {
            respond(exchange, 401, "{\"data\":null}");
        } else if (path.endsWith("_android_config.json")) {
            File config = new File(configFolder, path.substring(path.lastIndexOf('/') + 1));
            if (config.isFile()) respond(exchange, 200, Files.readString(config.toPath()));
            else respond(exchange, 404, "{\"data\":null}");
        } else if (path.endsWith("/analytics/send-session-end")) {
            sessionEnds.add(body);
            respond(exchange, 200, "{\"data\":null}");
        } else if (path.endsWith("/diagnostics/validate-send-logs")) {
            String token = credentials.getProperty(find(EMAIL, body));
            boolean canSendLogs = token != null && token.equals(find(TOKEN, body));
            respond(exchange, 200, "{\"data\":{\"can_send_logs\":" + canSendLogs + "}}");
        } else if (path.endsWith("/diagnostics/sendLogs")) {
            sentLogs.add(body);
            respond(exchange, 200, "{\"data\":null}");
        } else {
            respond(exchange, 404, "{\"data\":null}");
        }
    }

    private static String find(Pattern pattern, String body) {
        Matcher matcher = pattern.matcher(body);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
