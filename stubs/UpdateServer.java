// Stand-in (stubs/) for the shop's update server, on loopback only:
//   java stubs/UpdateServer.java PORT RELEASE_FILE BUNDLE_DIR   (PORT 0: a free one; prints its base URL)
// POST /api/app/version with {"appId": ...}: {"code":"0000","response":<release>} when the appId is the
// release file's (read anew on each request), {"code":"1001",...} otherwise. A JSBundleUrl that starts
// with "/" is made absolute on this server. GET /bundle.zip: a zip of the files in BUNDLE_DIR.
// What it answers goes to standard error.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    private static final Pattern APP_ID = Pattern.compile("\"appId\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        final String releaseFile = args[1];
        final File bundleDir = new File(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/api/app/version", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String release = new String(Files.readAllBytes(Paths.get(releaseFile)), StandardCharsets.UTF_8);
            String answer = "{\"code\":\"1001\",\"message\":\"unknown appId\"}";
            if (appId(request) != null && appId(request).equals(appId(release))) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                answer = "{\"code\":\"0000\",\"response\":" + release.replaceAll("(\"JSBundleUrl\"\\s*:\\s*\")/", "$1" + base + "/") + "}";
            }
            System.err.println("[update server] check " + request + " -> " + answer.replaceAll("\\s+", " "));
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/bundle.zip", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File file : bundleDir.listFiles()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
            System.err.println("[update server] bundle.zip sent from " + bundleDir);
            send(exchange, 200, "application/zip", bytes.toByteArray());
        });
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static String appId(String json) {
        Matcher matcher = APP_ID.matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
