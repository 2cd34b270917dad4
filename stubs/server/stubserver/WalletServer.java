// Stands in for the wallet backend (Card24Portal: jsonManager, FileUploadServlet, web pages, images) on a loopback port.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * A small working replacement of the app's backend. State comes from stubs/server/seed.json (or the
 * file named by -Dstubserver.seed) and lives in memory; every reply is computed from it.
 */
public final class WalletServer {

    /** A failed request: ERROR code, ERROR_DESC and, where the app reacts to one, ERROR_ACTION. */
    static final class Fail extends Exception {
        final String code, action;
        Fail(String code, String desc) { this(code, desc, null); }
        Fail(String code, String desc, String action) { super(desc); this.code = code; this.action = action; }
    }

    interface Handler { JsonObject handle(Call c) throws Fail; }

    static final class Route {
        final Handler handler; final boolean needsSession;
        Route(Handler h, boolean s) { handler = h; needsSession = s; }
    }

    static final class Session {
        final String id;
        String userName, historyCustomer, kickReason, device = "";
        final Set<String> salts = new HashSet<>();
        long lastSeen = System.currentTimeMillis();
        Session(String id) { this.id = id; }
    }

    static final class Otp {
        String phone, code, operation, reference, value;
        boolean verified;
        int tries;
        long expires;
    }

    /** One request: its JSON, its session, the state, and helpers that read keys. */
    final class Call {
        final JsonObject req; final Session session; final Store st = store;
        Call(JsonObject req, Session session) { this.req = req; this.session = session; }

        String str(String key) { return str(req, key); }
        String str(JsonObject o, String key) {
            if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
            JsonElement e = o.get(key);
            return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }
        JsonObject obj(String key) {
            JsonElement e = req.get(key);
            if (e != null && e.isJsonPrimitive()) try { e = JsonParser.parseString(e.getAsString()); } catch (RuntimeException ignored) { }
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
        String need(String key) throws Fail { return need(req, key); }
        String need(JsonObject o, String key) throws Fail {
            String v = str(o, key);
            if (v.isEmpty()) throw new Fail("100", "Le champ " + key + " est obligatoire");
            return v;
        }
        Store.User me() throws Fail {
            Store.User u = session.userName == null ? null : store.user(session.userName);
            if (u == null) throw new Fail("401", "Votre session a expire, veuillez vous reconnecter", "relogin");
            return u;
        }
        Store.Entity my() throws Fail { return store.entity(me().entityId); }
        WalletServer server() { return WalletServer.this; }
    }

    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    static final long SESSION_TIMEOUT_MS = Long.getLong("stubserver.sessionTimeoutSeconds", 1800L) * 1000L;

    final Store store;
    final Map<String, Route> routes = new LinkedHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, Map<String, byte[]>> uploads = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "wallet-server"); t.setDaemon(true); return t; });

    private WalletServer(Store store) throws IOException {
        this.store = store;
        Api.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on a free loopback port with a fresh state from the seed file. */
    public static WalletServer start() {
        try {
            return new WalletServer(Store.load(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the wallet server: " + e, e);
        }
    }

    static File seedFile() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null) return new File(prop);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/server/seed.json not found (set -Dstubserver.seed)");
    }

    public String address() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last one-time code (or temporary PIN) this server family sent to a phone number. */
    public static String lastOtp(String phone) { return LAST_CODES.get(Store.phone(phone)); }

    /** Sets the oldest app version the server still signs in. */
    public void setMinimumVersion(String version) {
        synchronized (store) { store.minimumVersion = version; }
    }

    /** Total balance of the entity holding this phone number, e.g. "5000.00"; null when unknown. */
    public String balance(String phone) {
        synchronized (store) {
            Store.Entity e = store.entityByPhone(phone);
            return e == null ? null : Store.money(Store.total(e));
        }
    }

    /** Names of the files uploaded for a phone number (e.g. "front", "back"). */
    public Set<String> uploadedFiles(String phone) {
        synchronized (store) {
            Map<String, byte[]> m = uploads.get(Store.phone(phone));
            return m == null ? new HashSet<String>() : new HashSet<>(m.keySet());
        }
    }

    public static void main(String[] args) throws Exception {
        WalletServer s = start();
        System.out.println(s.address());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- one-time codes

    String sendCode(String phone, String operation, int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(RANDOM.nextInt(10));
        Otp o = new Otp();
        o.phone = Store.phone(phone);
        o.code = b.toString();
        o.operation = operation;
        o.expires = System.currentTimeMillis() + 5 * 60 * 1000L;
        otps.put(o.phone, o);
        LAST_CODES.put(o.phone, o.code);
        System.out.println("[wallet-server] SMS to " + o.phone + ": code " + o.code + " (" + operation + ")");
        return o.code;
    }

    /** Records a temporary PIN sent by SMS, so lastOtp shows it too. */
    String sendPin(String phone) {
        String pin = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
        LAST_CODES.put(Store.phone(phone), pin);
        System.out.println("[wallet-server] SMS to " + phone + ": temporary PIN " + pin);
        return pin;
    }

    /** Checks a code; consume removes it once it matched. */
    Otp checkCode(String phone, String code, boolean consume) throws Fail {
        Otp o = otps.get(Store.phone(phone));
        if (o == null || o.expires < System.currentTimeMillis()) throw new Fail("005", "Aucun code valide pour ce numero, demandez un nouveau code");
        if (!o.code.equals(code == null ? "" : code.trim())) {
            if (++o.tries >= 3) otps.remove(o.phone);
            throw new Fail("005", "Code de verification incorrect");
        }
        o.verified = true;
        if (consume) otps.remove(o.phone);
        return o;
    }

    // ---------------------------------------------------------------- sessions

    void bind(Session s, String userName) {
        for (Session other : sessions.values())
            if (other != s && userName.equals(other.userName)) { other.userName = null; other.kickReason = "Vous avez ete deconnecte: votre compte est connecte sur un autre appareil"; }
        s.userName = userName;
        s.kickReason = null;
        s.historyCustomer = null;
    }

    /** True when a live session of another device (deviceToken) holds this user. */
    boolean connectedElsewhere(Session s, String userName) {
        for (Session other : sessions.values())
            if (other != s && userName.equals(other.userName) && System.currentTimeMillis() - other.lastSeen < SESSION_TIMEOUT_MS
                    && (other.device.isEmpty() || !other.device.equals(s.device))) return true;
        return false;
    }

    void endSessionsOf(String userName) {
        for (Session other : sessions.values()) if (userName.equals(other.userName)) { other.userName = null; other.kickReason = "Votre session a ete fermee"; }
    }

    private Session session(HttpExchange ex, boolean[] created) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null)
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        Session s = new Session(token(24));
        sessions.put(s.id, s);
        created[0] = true;
        return s;
    }

    static String token(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    String newSalt(Session s) {
        String salt = token(32);
        s.salts.add(salt);
        return salt;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.endsWith("/jsonManager")) json(ex, query);
            else if (path.endsWith("/FileUploadServlet")) upload(ex, query);
            else if (path.contains("/images/")) png(ex, path);
            else if (path.contains("/cashInViaCard/")) send(ex, 200, "text/html; charset=utf-8", Pages.cardCashIn(this, path, query).getBytes(StandardCharsets.UTF_8), null);
            else if (path.endsWith(".jsp") || path.endsWith(".html")) send(ex, 200, "text/html; charset=utf-8", Pages.page(path, query).getBytes(StandardCharsets.UTF_8), null);
            else send(ex, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, Map<String, String> query) throws IOException {
        boolean[] created = new boolean[1];
        Session s = session(ex, created);
        JsonObject reply;
        synchronized (store) {
            reply = dispatch(readAll(ex.getRequestBody()), query, s);
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8), created[0] ? s.id : null);
    }

    /** Parses the body, finds the Module/FunctionName route, checks the session, wraps the reply. */
    JsonObject dispatch(byte[] body, Map<String, String> query, Session s) {
        JsonObject reply;
        String key = "?";
        try {
            JsonObject req;
            try {
                req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail("500", "Requete invalide");
            }
            Call c = new Call(req, s);
            if (!c.str("deviceToken").isEmpty()) s.device = c.str("deviceToken");
            key = c.str("Module") + "/" + c.str("FunctionName");
            Route r = route(key, c.str("FunctionName"));
            if (r.needsSession) checkSession(s, c.str("csrfPreventionSalt").isEmpty() ? query.get("csrfPreventionSalt") : c.str("csrfPreventionSalt"));
            s.lastSeen = System.currentTimeMillis();
            reply = r.handler.handle(c);
            reply.addProperty("ERROR", "000");
            if (!reply.has("ERROR_DESC")) reply.addProperty("ERROR_DESC", "Operation effectuee avec succes");
        } catch (Fail f) {
            reply = new JsonObject();
            reply.addProperty("ERROR", f.code);
            reply.addProperty("ERROR_DESC", f.getMessage());
            if (f.action != null) reply.addProperty("ERROR_ACTION", f.action);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new JsonObject();
            reply.addProperty("ERROR", "500");
            reply.addProperty("ERROR_DESC", "Erreur interne du serveur: " + e);
        }
        reply.addProperty("csrfPreventionSalt", newSalt(s));
        System.out.println("[wallet-server] " + key + " -> " + reply.get("ERROR").getAsString() + " " + reply.get("ERROR_DESC").getAsString());
        return reply;
    }

    private Route route(String key, String functionName) throws Fail {
        Route r = routes.get(key);
        if (r != null) return r;
        Route only = null;
        int n = 0;
        for (Map.Entry<String, Route> e : routes.entrySet())
            if (e.getKey().endsWith("/" + functionName)) { only = e.getValue(); n++; }
        if (n == 1) {
            System.out.println("[wallet-server] no route " + key + ", served by FunctionName " + functionName);
            return only;
        }
        throw new Fail("404", "Service inconnu: " + key);
    }

    private void checkSession(Session s, String salt) throws Fail {
        if (s.userName == null) {
            String why = s.kickReason != null ? s.kickReason : "Votre session a expire, veuillez vous reconnecter";
            throw new Fail("401", why, "relogin");
        }
        if (System.currentTimeMillis() - s.lastSeen > SESSION_TIMEOUT_MS) {
            s.userName = null;
            throw new Fail("401", "Votre session a expire, veuillez vous reconnecter", "relogin");
        }
        if (salt == null || !s.salts.contains(salt)) throw new Fail("403", "Jeton de securite invalide, veuillez vous reconnecter", "relogin");
        Store.User u = store.user(s.userName);
        Store.Entity e = u == null ? null : store.entity(u.entityId);
        if (u == null || e == null || !"ACTIVE".equals(u.status) || !"ACTIVE".equals(e.status)) {
            s.userName = null;
            throw new Fail("401", "Votre compte n'est plus actif", "relogin");
        }
    }

    /** Multipart upload of identity documents; keeps each part in memory under the phone number. */
    private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
        boolean[] created = new boolean[1];
        Session s = session(ex, created);
        JsonObject reply = new JsonObject();
        synchronized (store) {
            try {
                Map<String, byte[]> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
                // the upload screens put a missing number into the URL as the text "null"
                String phone = Store.phone("null".equals(q.get("phoneNumber")) ? null : q.get("phoneNumber"));
                String authCode = q.get("authCode");
                if (authCode != null && !authCode.isEmpty()) checkCode(phone, authCode, false);
                else if (phone.isEmpty()) {
                    if (s.userName == null) throw new Fail("401", "Votre session a expire, veuillez vous reconnecter", "relogin");
                    Store.Entity e = q.containsKey("entityId") ? store.entity(q.get("entityId")) : null;
                    phone = e != null ? e.phone : s.userName;
                }
                // a number not yet registered is taken while a code sent to it waits (an agent creating the customer)
                if (store.entityByPhone(phone) == null && (authCode == null || authCode.isEmpty()) && !otps.containsKey(phone))
                    throw new Fail("002", "Client inconnu: " + phone);
                if (parts.isEmpty()) throw new Fail("100", "Aucun fichier recu");
                Map<String, byte[]> kept = uploads.get(phone);
                if (kept == null) uploads.put(phone, kept = new HashMap<>());
                kept.putAll(parts);
                reply.addProperty("ERROR", "000");
                reply.addProperty("ERROR_DESC", parts.size() + " fichier(s) recu(s)");
            } catch (Fail f) {
                reply.addProperty("ERROR", f.code);
                reply.addProperty("ERROR_DESC", f.getMessage());
                if (f.action != null) reply.addProperty("ERROR_ACTION", f.action);
            }
            reply.addProperty("csrfPreventionSalt", newSalt(s));
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8), created[0] ? s.id : null);
    }

    /** A small placeholder PNG, its colour taken from the file name. */
    private void png(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x < 4 || y < 4 || x > 59 || y > 59) ? 0x444444 : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray(), null);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, String newSession) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (newSession != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + newSession + "; Path=/; HttpOnly");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            try {
                m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
        }
        return m;
    }
}
