// Plain stand-in for the Dropbox API hosts (not Dropbox): see the class comment below.
package dropboxhost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A plain stand-in for the Dropbox API hosts, not Dropbox: a JDK HttpServer on this machine that
 * answers the calls BackupDropboxImple makes through the Dropbox SDK (files/upload,
 * files/list_folder, files/download, files/delete_v2) and keeps the files it is sent in a folder.
 * The sign-in's token exchange (oauth2/token) is answered with a token made from the code it is
 * given, for no real account; no sign-in page is served.
 * Every listing is answered in one page. Paths are matched without regard to case, as Dropbox does; a
 * missing path is answered with the SDK's path/not_found error. The app reaches it through the
 * "BabyTrackerDropboxHost" setting (host:port).
 */
public class DropboxHostStandIn {
    private final HttpServer server;
    private final File root;

    public DropboxHostStandIn(File root) throws IOException {
        this.root = root;
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/2/files/upload", this::upload);
        server.createContext("/2/files/list_folder", this::listFolder);
        server.createContext("/2/files/download", this::download);
        server.createContext("/2/files/delete_v2", this::delete);
        server.createContext("/oauth2/token", this::token);
        server.start();
    }

    /** The value for the "BabyTrackerDropboxHost" setting. */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange ex) throws IOException {
        // The request's mode is ignored and an existing file is always overwritten, whereas
        // Dropbox's default add mode answers a conflict for an existing file with other content.
        // The file is also written under the path's own case, not matched to an existing name
        // without regard to case.
        String path = arg(ex).get("path").getAsString();
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), readAll(ex.getRequestBody()));
        reply(ex, 200, metadata(path, file, false).toString());
    }

    private void listFolder(HttpExchange ex) throws IOException {
        StringBuilder entries = new StringBuilder();
        JsonObject body = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        String path = body.get("path").getAsString();
        File folder = find(path);
        if (folder == null || !folder.isDirectory()) {
            notFound(ex);
            return;
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (entries.length() > 0) entries.append(',');
                entries.append(metadata(path + "/" + f.getName(), f, true));
            }
        }
        reply(ex, 200, "{\"entries\":[" + entries + "],\"cursor\":\"standin\",\"has_more\":false}");
    }

    private void download(HttpExchange ex) throws IOException {
        String path = arg(ex).get("path").getAsString();
        File file = find(path);
        if (file == null || !file.isFile()) {
            notFound(ex);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().add("Dropbox-API-Result", metadata(path, file, false).toString());
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private void delete(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        String path = body.get("path").getAsString();
        File file = find(path);
        // A folder is answered with not_found here, whereas Dropbox's delete_v2 also removes
        // folders along with their contents.
        if (file == null || !file.isFile()) {
            notFound(ex);
            return;
        }
        String meta = metadata(path, file, true).toString();
        file.delete();
        reply(ex, 200, "{\"metadata\":" + meta + "}");
    }

    private void token(HttpExchange ex) throws IOException {
        // Only the code is read; the grant type, client and verifier are not checked, and any
        // code, even none, gets a token. Dropbox refuses a code it did not issue.
        String code = "";
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("code=")) code = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", "standin-" + code);
        o.addProperty("token_type", "bearer");
        o.addProperty("uid", "1");
        o.addProperty("account_id", "dbid:standin");
        reply(ex, 200, o.toString());
    }

    /** Walks from the root matching each name without regard to case. */
    private File find(String path) {
        File current = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File next = null;
            File[] children = current.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(part)) next = child;
                }
            }
            if (next == null) return null;
            current = next;
        }
        return current;
    }

    private static JsonObject arg(HttpExchange ex) {
        return JsonParser.parseString(ex.getRequestHeaders().getFirst("Dropbox-API-Arg")).getAsJsonObject();
    }

    private static JsonObject metadata(String path, File file, boolean tagged) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = format.format(new Date(file.lastModified()));
        String display = path.substring(0, path.lastIndexOf('/') + 1) + file.getName();
        JsonObject o = new JsonObject();
        if (tagged) o.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        o.addProperty("name", file.getName());
        // The id is the hex hash of the lowercased path, so two paths can get the same id and one
        // path keeps its id when its file is replaced. Dropbox gives each file its own id.
        o.addProperty("id", "id:" + Integer.toHexString(display.toLowerCase(Locale.US).hashCode()));
        o.addProperty("path_lower", display.toLowerCase(Locale.US));
        o.addProperty("path_display", display);
        if (!file.isDirectory()) {
            o.addProperty("client_modified", time);
            o.addProperty("server_modified", time);
            o.addProperty("rev", String.format(Locale.US, "%016x", file.lastModified()));
            o.addProperty("size", file.length());
        }
        return o;
    }

    private static void notFound(HttpExchange ex) throws IOException {
        reply(ex, 409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
