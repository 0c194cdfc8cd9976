// Stand-in for the remote configuration server (not to be had): a small local HTTP server that
// answers the SDK's configuration request (POST, JSON body with "casId") with the JSON file
// "<casId>.json" of its folder, 404 when there is none, 400 for a body without a casId.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigServer implements AutoCloseable {
    private final File folder;
    private final HttpServer server;
    private volatile String lastBody;

    /** Serves the files of [folder] on a free port of this machine. */
    public ConfigServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", this::handle);
        server.start();
    }

    /** The address to give the SDK in its "cas_config_url" extra. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/config";
    }

    /** The folder whose files are served. */
    public File folder() {
        return folder;
    }

    /** The body of the last request, as the SDK sent it. */
    public String lastBody() {
        return lastBody;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        lastBody = body;
        String casId;
        try {
            casId = new JSONObject(body).getString("casId");
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":\"casId missing\"}");
            return;
        }
        File file = new File(folder, casId + ".json");
        if (!file.isFile()) {
            reply(exchange, 404, "{\"error\":\"Not registered ID\"}");
            return;
        }
        reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
