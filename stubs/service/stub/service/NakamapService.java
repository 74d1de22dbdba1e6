package stub.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's service (stubs/service): an HTTPS server on localhost, on a free port,
 * keeping users, tokens, friends, groups, stamps, external ids and reports in memory. Point the
 * SDK at it with the system property nakamap.host = host(). Its certificate (a keystore made with
 * keytool) is trusted through javax.net.ssl.trustStore. Each path prefix has one Route; route()
 * adds or replaces one.
 */
public final class NakamapService {

    /** Handles the requests under one path prefix; params holds the query and form fields. */
    public interface Route {
        void handle(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    public static final class User {
        public final String id;
        public final String name;
        public volatile String token;
        public volatile String exId;
        public volatile boolean bound;
        public final Set<User> friends = ConcurrentHashMap.newKeySet();
        public final Set<String> stamps = ConcurrentHashMap.newKeySet();

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Group {
        public final String id;
        public final String name;
        public final List<User> members;

        Group(String id, String name, List<User> members) {
            this.id = id;
            this.name = name;
            this.members = members;
        }
    }

    private static final String PASSWORD = "changeit";
    private static final SecureRandom random = new SecureRandom();

    public final List<User> users = new CopyOnWriteArrayList<User>();
    public final List<Group> groups = new CopyOnWriteArrayList<Group>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
    /** The stamps that exist. */
    public final Set<String> stamps = ConcurrentHashMap.newKeySet();
    private final byte[] exIdKey;
    private final HttpsServer server;
    /** The chat's stream and post paths (ChatRoutes). */
    public final ChatRoutes chat;

    /**
     * Starts the service. exIdKey is the AES key that the app shares with the service: the
     * external ids it sends are encrypted with it (AES/CBC/PKCS5Padding, Base64 id and iv).
     */
    public static NakamapService start(byte[] exIdKey) throws Exception {
        return new NakamapService(exIdKey);
    }

    private NakamapService(byte[] exIdKey) throws Exception {
        this.exIdKey = exIdKey;
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        route("/sdk/signup", this::signup);
        route("/oauth/token", this::refreshToken);
        route("/1/report", (ex, p) -> {
            reports.add(p);
            reply(ex, 200, new JSONObject().put("success", 1));
        });
        route("/1/me", this::me);
        route("/1/groups", this::makeGroup);
        route("/1/stamp/", this::stamp);
        route("/1/bind/start", this::bindStart);
        chat = new ChatRoutes(this);
        server.start();
    }

    /** The keystore shared by every stand-in of this JVM, made once with keytool and trusted. */
    private static synchronized File keyStore() throws Exception {
        final String existing = System.getProperty("javax.net.ssl.trustStore");
        if (existing != null) {
            return new File(existing);
        }
        final File file = File.createTempFile("nakamap-service", ".p12");
        file.delete();
        file.deleteOnExit();
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return file;
    }

    /** host:port, for the nakamap.host setting. */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds the route for a path prefix, replacing one already there. */
    public synchronized void route(String prefix, Route route) {
        try {
            server.removeContext(prefix);
        } catch (IllegalArgumentException e) {
            // none yet
        }
        server.createContext(prefix, new RouteHandler(route));
    }

    private static final class RouteHandler implements HttpHandler {
        final Route route;

        RouteHandler(Route route) {
            this.route = route;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                route.handle(ex, params(ex));
            } catch (Exception e) {
                e.printStackTrace();
                error(ex, 500, String.valueOf(e));
            } finally {
                ex.close();
            }
        }
    }

    /** The query's fields and, for a form post, the body's. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        final Map<String, String> params = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), params);
        final String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readBody(ex), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            final int eq = pair.indexOf('=');
            final String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public static byte[] readBody(HttpExchange ex) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    public static void reply(HttpExchange ex, int status, Object json) throws IOException {
        final byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void error(HttpExchange ex, int status, String message) throws IOException {
        reply(ex, status, "{\"error\":[" + JSONObject.quote(message) + "]}");
    }

    /** The user of params' token; null (and a 401 sent) when it is missing or unknown. */
    public User user(HttpExchange ex, Map<String, String> params) throws IOException {
        final String token = params.get("token");
        for (User user : users) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        error(ex, 401, "invalid token");
        return null;
    }

    /** A new user with its own token. */
    public User signUp(String name) {
        final User user = new User(newId(), name);
        user.token = newId();
        users.add(user);
        return user;
    }

    public User userWithExId(String exId) {
        for (User user : users) {
            if (exId.equals(user.exId)) {
                return user;
            }
        }
        return null;
    }

    private static String newId() {
        final byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        final StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("success", 1);
    }

    // GET /sdk/signup?client_id&name&redirect_uri: the sign-up page makes the user and sends the
    // browser to the OAuth callback with the access token in the fragment.
    private void signup(HttpExchange ex, Map<String, String> p) throws Exception {
        final String redirect = p.get("redirect_uri");
        if (redirect == null || p.get("client_id") == null) {
            error(ex, 400, "client_id and redirect_uri are required");
            return;
        }
        final String base = p.get("name");
        final User user = signUp((base == null || base.isEmpty() ? "user" : base) + (users.size() + 1));
        ex.getResponseHeaders().set("Location", redirect + "#access_token=" + user.token + "&token_type=bearer");
        ex.sendResponseHeaders(302, -1);
    }

    // POST /oauth/token grant_type=refresh_token&token: a new token replaces the old one.
    private void refreshToken(HttpExchange ex, Map<String, String> p) throws Exception {
        if (!"refresh_token".equals(p.get("grant_type"))) {
            error(ex, 400, "unsupported grant_type");
            return;
        }
        final User user = user(ex, p);
        if (user != null) {
            user.token = newId();
            reply(ex, 200, new JSONObject().put("access_token", user.token));
        }
    }

    // /1/me, /1/me/contacts, /1/me/contacts/remove, /1/me/ex_id
    private void me(HttpExchange ex, Map<String, String> p) throws Exception {
        final User user = user(ex, p);
        if (user == null) {
            return;
        }
        final String path = ex.getRequestURI().getPath();
        if (path.equals("/1/me")) {
            reply(ex, 200, new JSONObject().put("id", user.id).put("name", user.name));
        } else if (path.equals("/1/me/contacts")) {
            final List<User> friends = usersWithExIds(ex, p.get("user_ex_ids"));
            if (friends != null) {
                friends.remove(user);
                user.friends.addAll(friends);
                reply(ex, 200, success());
            }
        } else if (path.equals("/1/me/contacts/remove")) {
            final User friend = userWithExId(String.valueOf(p.get("user_ex_id")));
            if (friend == null || !user.friends.remove(friend)) {
                error(ex, 404, "not a friend: " + p.get("user_ex_id"));
            } else {
                reply(ex, 200, success());
            }
        } else if (path.equals("/1/me/ex_id")) {
            final String exId = decrypt(p.get("encrypted_ex_id"), p.get("iv"));
            final User other = exId == null ? null : userWithExId(exId);
            if (exId == null) {
                error(ex, 400, "cannot decrypt the external id");
            } else if (other != null && other != user) {
                error(ex, 409, "external id in use");
            } else {
                user.exId = exId;
                reply(ex, 200, success());
            }
        } else {
            error(ex, 404, "not found");
        }
    }

    private List<User> usersWithExIds(HttpExchange ex, String exIds) throws IOException {
        final Set<User> found = new LinkedHashSet<User>();
        for (String exId : Arrays.asList(String.valueOf(exIds).split(","))) {
            final User other = userWithExId(exId);
            if (other == null) {
                error(ex, 404, "unknown external id: " + exId);
                return null;
            }
            found.add(other);
        }
        return new ArrayList<User>(found);
    }

    private String decrypt(String encrypted, String iv) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(exIdKey, "AES"),
                    new IvParameterSpec(Base64.getDecoder().decode(iv)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // POST /1/groups token&name&member_user_ex_ids
    private void makeGroup(HttpExchange ex, Map<String, String> p) throws Exception {
        final User user = user(ex, p);
        if (user == null) {
            return;
        }
        final String name = p.get("name");
        if (name == null || name.isEmpty()) {
            error(ex, 400, "name is required");
            return;
        }
        final List<User> members = usersWithExIds(ex, p.get("member_user_ex_ids"));
        if (members != null) {
            members.remove(user);
            members.add(0, user);
            final Group group = new Group(newId(), name, members);
            groups.add(group);
            reply(ex, 200, new JSONObject().put("id", group.id).put("name", name).put("members", members.size()));
        }
    }

    // POST /1/stamp/<id>/unlock; GET /1/stamp/<id>/unlocked (404 while locked)
    private void stamp(HttpExchange ex, Map<String, String> p) throws Exception {
        final User user = user(ex, p);
        if (user == null) {
            return;
        }
        final String[] parts = ex.getRequestURI().getPath().split("/");
        if (parts.length != 5 || !stamps.contains(parts[3])) {
            error(ex, 400, "unknown stamp");
        } else if ("unlock".equals(parts[4])) {
            user.stamps.add(parts[3]);
            reply(ex, 200, success());
        } else if ("unlocked".equals(parts[4]) && user.stamps.contains(parts[3])) {
            reply(ex, 200, new JSONObject().put("unlocked", 1));
        } else {
            error(ex, 404, "not unlocked");
        }
    }

    // POST /1/bind/start client_id&token: a bind token once per user, then "Bind already done".
    private void bindStart(HttpExchange ex, Map<String, String> p) throws Exception {
        final User user = user(ex, p);
        if (user == null) {
            return;
        }
        if (user.bound) {
            error(ex, 400, "Bind already done");
        } else {
            user.bound = true;
            reply(ex, 200, new JSONObject().put("bind_token", newId()));
        }
    }
}
