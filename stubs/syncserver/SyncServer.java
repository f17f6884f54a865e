// Plain stand-in for the group sync server that sync/SyncImple talks to, not the real service.
// Written from what SyncImple sends and reads; it keeps in memory, for as long as it runs, what it
// answers from later. Plain HTTP/1.1 on 127.0.0.1 over JDK sockets, request bodies read with Gson.
// It writes its own header lines because SyncImple looks up "Set-Cookie" by its exact spelling,
// which the JDK's com.sun.net.httpserver would send as "Set-cookie".
//
// Start: java -cp <classes>:<gson jar> syncserver.SyncServer [port]   (default port 8431)
// The app reaches it when the system property babytracker.sync.local_port is set to that port.
package syncserver;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class SyncServer {

    /** One group: its login, seed, pictures and each device's transaction log. */
    static class Account {
        int id;
        String email;
        String password;
        byte[] seed;
        final Map<String, byte[]> pictures = new HashMap<>();
        /** device UUID -> (SyncID -> transaction item JSON as sent) */
        final Map<String, TreeMap<Integer, String>> transactions = new LinkedHashMap<>();
        Long trialStartTime;
    }

    /** A group being created (or reset) before its final PUT. */
    static class Staging {
        String email;
        String password;
        Account resetOf;
        byte[] seed;
        final Map<String, byte[]> pictures = new HashMap<>();
    }

    static class Session {
        String deviceUUID;
        Account account;
        Staging staging;
    }

    private final ServerSocket socket;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private static final Gson gson = new Gson();
    private int nextAccountID = 1000;

    public SyncServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public void start() {
        Thread t = new Thread(this::acceptLoop, "sync-server");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8431;
        SyncServer server = new SyncServer(port);
        System.out.println("sync server stand-in listening on http://127.0.0.1:" + server.getPort());
        server.acceptLoop();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                Thread t = new Thread(() -> serve(c), "sync-server-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    // ---- request handling ----

    private static class Reply {
        int code;
        byte[] body = new byte[0];
        String fileName;
        String cookie;

        Reply(int code) {
            this.code = code;
        }

        Reply(int code, String text) {
            this.code = code;
            this.body = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** One request per connection, as SyncImple asks with "Connection: close". */
    private void serve(Socket c) {
        try (Socket conn = c) {
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int i = line.indexOf(':');
                if (i <= 0) continue;
                String k = line.substring(0, i).trim();
                String v = line.substring(i + 1).trim();
                headers.put(k, headers.containsKey(k) ? headers.get(k) + "; " + v : v);
            }
            String length = headers.get("Content-Length");
            byte[] body = readN(in, length == null ? 0 : Integer.parseInt(length));
            String[] request = requestLine.split(" ");
            String path = request[1];
            if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));

            Reply r;
            try {
                synchronized (this) {
                    r = route(request[0], path, headers, body);
                }
            } catch (RuntimeException e) {
                r = new Reply(400, "bad request: " + e.getMessage());
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(r.code).append(r.code < 300 ? " OK" : " Error").append("\r\n");
            if (r.cookie != null) head.append("Set-Cookie: BTSession=").append(r.cookie).append("; Path=/\r\n");
            if (r.fileName != null) head.append("Content-Disposition: attachment; filename=\"").append(r.fileName).append("\"\r\n");
            head.append("Content-Length: ").append(r.body.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = conn.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken connection ends only this request
        }
    }

    private Reply route(String method, String path, Map<String, String> headers, byte[] body) {
        Session session = sessions.get(cookieToken(headers));
        switch (method + " " + path) {
            case "POST /staging_account": return createStaging(body);
            case "POST /staging_account/seed": return stagingSeed(session, headers, body);
            case "POST /staging_account/picture": return stagingPicture(session, headers, body);
            case "PUT /staging_account": return finishStaging(session);
            case "POST /account_reset": return resetAccount(body);
            case "POST /session": return login(body);
            case "DELETE /session": return logout(headers, session);
            case "POST /account/forgot_password": return forgotPassword(body);
            case "POST /install": return new Reply(200);
            default: break;
        }
        if (session == null || session.account == null) return new Reply(401, "not logged in");
        Account a = session.account;
        if (method.equals("POST") && path.equals("/account/transaction")) return uploadTransaction(session, body);
        if (method.equals("GET") && path.startsWith("/account/transaction/")) return downloadTransactions(a, path);
        if (method.equals("GET") && path.equals("/account/device")) return deviceList(a);
        if (method.equals("POST") && path.equals("/account/picture")) {
            Part p = multipart(headers, body);
            a.pictures.put(p.fileName, p.data);
            return new Reply(201);
        }
        if (method.equals("GET") && path.startsWith("/account/picture/")) {
            String name = path.substring("/account/picture/".length());
            byte[] data = a.pictures.get(name);
            if (data == null) return new Reply(404, "no such picture");
            Reply r = new Reply(200);
            r.body = data;
            r.fileName = name;
            return r;
        }
        if (method.equals("GET") && path.equals("/account/seed")) {
            if (a.seed == null) return new Reply(404, "no seed");
            Reply r = new Reply(200);
            r.body = a.seed;
            r.fileName = "seed.zip";
            return r;
        }
        // Clone data and device tokens are taken (a bad body still answers 400) and not kept:
        // nothing SyncImple asks for later reads them.
        if (method.equals("POST") && path.equals("/account/clonedata")) {
            multipart(headers, body);
            return new Reply(201);
        }
        if (method.equals("POST") && path.equals("/device_token")) {
            json(body);
            return new Reply(200);
        }
        if (path.equals("/account/trial_start")) return trialStart(a, method, body);
        if (method.equals("POST") && path.equals("/account/plus/bind")) {
            // Nothing here can verify a store purchase, so no subscription is ever bound.
            return new Reply(400, "the purchase can not be verified");
        }
        if (method.equals("POST") && path.equals("/account/plus")) {
            return new Reply(200, "{\"Entitled\":false,\"Subscriptions\":[]}");
        }
        return new Reply(404, "unknown request " + method + " " + path);
    }

    private Reply createStaging(byte[] body) {
        Map<?, ?> u = json(body);
        String email = (String) u.get("EmailAddress");
        if (email == null || u.get("Password") == null) return new Reply(400, "email and password needed");
        if (accounts.containsKey(email.toLowerCase())) return new Reply(409, "account exists");
        Staging st = new Staging();
        st.email = email;
        st.password = (String) u.get("Password");
        return newSession(u, null, st, 200, "");
    }

    private Reply resetAccount(byte[] body) {
        Map<?, ?> u = json(body);
        Account a = checkLogin(u);
        if (a == null) return new Reply(401, "the group does not exist or the password is incorrect");
        Staging st = new Staging();
        st.email = a.email;
        st.password = a.password;
        st.resetOf = a;
        return newSession(u, null, st, 200, "");
    }

    private Reply stagingSeed(Session s, Map<String, String> headers, byte[] body) {
        if (s == null || s.staging == null) return new Reply(401, "no group being created");
        s.staging.seed = multipart(headers, body).data;
        return new Reply(201);
    }

    private Reply stagingPicture(Session s, Map<String, String> headers, byte[] body) {
        if (s == null || s.staging == null) return new Reply(401, "no group being created");
        Part p = multipart(headers, body);
        s.staging.pictures.put(p.fileName, p.data);
        return new Reply(201);
    }

    private Reply finishStaging(Session s) {
        if (s == null || s.staging == null) return new Reply(401, "no group being created");
        Staging st = s.staging;
        if (st.seed == null) return new Reply(424, "no seed uploaded");
        Account a = st.resetOf;
        if (a == null) {
            if (accounts.containsKey(st.email.toLowerCase())) return new Reply(409, "account exists");
            a = new Account();
            a.id = nextAccountID++;
            a.email = st.email;
            a.password = st.password;
            accounts.put(st.email.toLowerCase(), a);
        } else {
            // A reset replaces everything the group held with this device's data.
            a.transactions.clear();
            a.pictures.clear();
        }
        a.seed = st.seed;
        a.pictures.putAll(st.pictures);
        s.staging = null;
        s.account = a;
        return new Reply(200, accountJson(a));
    }

    private Reply login(byte[] body) {
        Map<?, ?> u = json(body);
        Account a = checkLogin(u);
        if (a == null) return new Reply(401, "the group does not exist or the password is incorrect");
        Reply r = newSession(u, a, null, 200, accountJson(a));
        return r;
    }

    private Reply logout(Map<String, String> headers, Session s) {
        if (s == null) return new Reply(401, "not logged in");
        sessions.remove(cookieToken(headers));
        return new Reply(200);
    }

    private Reply forgotPassword(byte[] body) {
        Map<?, ?> o = json(body);
        String email = (String) o.get("EmailAddress");
        Account a = email == null ? null : accounts.get(email.toLowerCase());
        if (a == null) return new Reply(400, "the group does not exist");
        return new Reply(200);
    }

    private Reply uploadTransaction(Session s, byte[] body) {
        String json = text(body);
        Map<?, ?> item = gson.fromJson(json, Map.class);
        int syncID = ((Number) item.get("SyncID")).intValue();
        TreeMap<Integer, String> log = s.account.transactions.get(s.deviceUUID);
        if (log == null) {
            log = new TreeMap<>();
            s.account.transactions.put(s.deviceUUID, log);
        }
        log.put(syncID, json);
        return new Reply(201);
    }

    private Reply downloadTransactions(Account a, String path) {
        String[] p = path.substring("/account/transaction/".length()).split("/");
        if (p.length != 2) return new Reply(400, "device id and last sync id needed");
        int after = Integer.parseInt(p[1]);
        TreeMap<Integer, String> log = a.transactions.get(p[0]);
        StringBuilder sb = new StringBuilder("[");
        int n = 0;
        if (log != null) {
            for (String item : log.tailMap(after, false).values()) {
                if (n == 500) break;
                if (n++ > 0) sb.append(',');
                sb.append(item);
            }
        }
        return new Reply(200, sb.append(']').toString());
    }

    private Reply deviceList(Account a) {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, TreeMap<Integer, String>> e : a.transactions.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"DeviceUUID\":").append(gson.toJson(e.getKey()))
                    .append(",\"LastSyncID\":").append(e.getValue().lastKey()).append('}');
        }
        return new Reply(200, sb.append(']').toString());
    }

    private Reply trialStart(Account a, String method, byte[] body) {
        if (method.equals("POST")) {
            Map<?, ?> o = json(body);
            long t = ((Number) o.get("TrialStartTime")).longValue();
            // The group keeps the earliest trial start any of its devices reported.
            if (t > 0 && (a.trialStartTime == null || t < a.trialStartTime)) a.trialStartTime = t;
        } else if (!method.equals("GET")) {
            return new Reply(405, "method not allowed");
        }
        return new Reply(200, "{\"TrialStartTime\":" + (a.trialStartTime == null ? "null" : a.trialStartTime) + "}");
    }

    // ---- helpers ----

    private Account checkLogin(Map<?, ?> u) {
        String email = (String) u.get("EmailAddress");
        if (email == null) return null;
        Account a = accounts.get(email.toLowerCase());
        if (a == null || !a.password.equals(u.get("Password"))) return null;
        return a;
    }

    private Reply newSession(Map<?, ?> userInfo, Account a, Staging st, int code, String body) {
        Session s = new Session();
        Map<?, ?> dev = (Map<?, ?>) userInfo.get("Device");
        s.deviceUUID = dev == null ? "" : String.valueOf(dev.get("DeviceUUID"));
        s.account = a;
        s.staging = st;
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte b : t) token.append(String.format("%02x", b));
        sessions.put(token.toString(), s);
        Reply r = new Reply(code, body);
        r.cookie = token.toString();
        return r;
    }

    private static String accountJson(Account a) {
        return "{\"AccountID\":" + a.id + "}";
    }

    private static String cookieToken(Map<String, String> headers) {
        String cookies = headers.get("Cookie");
        if (cookies == null) return null;
        for (String c : cookies.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("BTSession")) return kv[1].replace("\"", "");
        }
        return null;
    }

    private static class Part {
        String fileName;
        byte[] data;
    }

    /** The single file part of a multipart/form-data body, as SyncImple writes it. */
    private static Part multipart(Map<String, String> headers, byte[] body) {
        String type = headers.get("Content-Type");
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) throw new IllegalArgumentException("no multipart boundary");
        byte[] open = ("--" + type.substring(bi + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, open, 0);
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = lastIndexOf(body, ("\r\n" + new String(open, StandardCharsets.ISO_8859_1) + "--").getBytes(StandardCharsets.ISO_8859_1));
        if (start < 0 || headEnd < 0 || end < headEnd) throw new IllegalArgumentException("bad multipart body");
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        Part p = new Part();
        int fi = head.indexOf("filename=\"");
        p.fileName = fi < 0 ? "" : head.substring(fi + 10, head.indexOf('"', fi + 10));
        p.data = new byte[end - (headEnd + 4)];
        System.arraycopy(body, headEnd + 4, p.data, 0, p.data.length);
        return p;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            int j = 0;
            while (j < b.length && a[i + j] == b[j]) j++;
            if (j == b.length) return i;
        }
        return -1;
    }

    private static int lastIndexOf(byte[] a, byte[] b) {
        for (int i = a.length - b.length; i >= 0; i--) {
            int j = 0;
            while (j < b.length && a[i + j] == b[j]) j++;
            if (j == b.length) return i;
        }
        return -1;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        if (b < 0 && line.size() == 0) return null;
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] body = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(body, off, n - off);
            if (r < 0) throw new IOException("body cut short");
            off += r;
        }
        return body;
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** A JSON object body: objects read as Maps, numbers as Doubles. */
    private static Map<?, ?> json(byte[] body) {
        return gson.fromJson(text(body), Map.class);
    }
}
