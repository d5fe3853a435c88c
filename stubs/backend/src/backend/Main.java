// Part of the backend stand-in (stubs/backend): starts the HTTPS API server (port 443) and the
// plain-HTTP image server (port 8080), and offers a small Java API to tests that run it in process.
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in. System properties: backend.https.port (443), backend.http.port (8080),
 * backend.dir (stubs/backend: seed.json and localhost.p12), backend.keystore.password (changeit),
 * backend.res (src/main/res/values: the app's strings, read for the endpoint paths), backend.bind (0.0.0.0: the address both listen on).
 */
public final class Main {

    private static Main running;

    private State state;
    private final Routes routes;
    private final Http https;
    private final Http http;

    private Main(int httpsPort, int httpPort) throws Exception {
        state = new State(seed());
        routes = new Routes(this);
        https = new Http(httpsPort, tls(), routes);
        Http images;
        try {
            images = new Http(httpPort, null, req -> "GET".equals(req.method) || "HEAD".equals(req.method)
                    ? new Http.Res(200).body("image/png", Media.png(req.path)).header("Cache-Control", "max-age=3600")
                    : Http.Res.error(405, "0405", "Images are read with GET"));
        } catch (Exception e) {
            https.close();
            throw e;
        }
        http = images;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in: https://localhost:" + httpsPort() + " (API), http://localhost:" + httpPort() + " (images)");
        Thread.currentThread().join();
    }

    /** Starts both servers on the ports of the system properties (default 443 and 8080), if not running. */
    public static synchronized void start() throws Exception {
        start(Integer.getInteger("backend.https.port", 443), Integer.getInteger("backend.http.port", 8080));
    }

    /** Starts both servers on the given ports (0 picks free ones), if not running. */
    public static synchronized void start(int httpsPort, int httpPort) throws Exception {
        if (running == null) {
            running = new Main(httpsPort, httpPort);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.https.close();
            running.http.close();
            running = null;
        }
    }

    /** Drops all state and reads the seed again (sessions, carts, orders, lists... are gone). */
    public static void reset() throws Exception {
        Main m = require();
        synchronized (m) {
            m.state = new State(seed());
        }
    }

    public static int httpsPort() {
        return require().https.port();
    }

    public static int httpPort() {
        return require().http.port();
    }

    /** The cart of a user as the app receives it, or null when the user has none yet. */
    public static Map<String, Object> cart(String uid) {
        Main m = require();
        synchronized (m) {
            State.User u = m.state.user(uid);
            return u == null || u.cart == null ? null : m.state.cartJson(u.cart, u, "en", false);
        }
    }

    /** The orders of a user (OrderDetail answers), oldest first. */
    public static List<Map<String, Object>> orders(String uid) {
        Main m = require();
        synchronized (m) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (State.Order o : m.state.orders.values()) {
                if (o.user == m.state.user(uid)) {
                    out.add(m.state.orderDetailJson(o, "en"));
                }
            }
            return out;
        }
    }

    /** The account of a user as the logged-in user request answers it, or null. */
    public static Map<String, Object> user(String uid) {
        Main m = require();
        synchronized (m) {
            State.User u = m.state.user(uid);
            return u == null ? null : m.state.userJson(u);
        }
    }

    /** The password a user logs in with, or null when there is no such user. */
    public static String password(String uid) {
        Main m = require();
        synchronized (m) {
            State.User u = m.state.user(uid);
            return u == null ? null : u.password;
        }
    }

    /** Gives a user another password, e.g. one the password policy does not accept. */
    public static void setPassword(String uid, String password) {
        Main m = require();
        synchronized (m) {
            m.state.user(uid).password = password;
        }
    }

    /** Sets one field of a user's profile (a key of the account answer, e.g. customerType). */
    public static void setProfile(String uid, String key, Object value) {
        Main m = require();
        synchronized (m) {
            m.state.user(uid).p.put(key, value);
        }
    }

    /** The shopping lists of a user (name -> UserList answer). */
    public static Map<String, Object> lists(String uid) {
        Main m = require();
        synchronized (m) {
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            State.User u = m.state.user(uid);
            if (u != null) {
                for (State.ListRec l : u.lists.values()) {
                    out.put(l.name, m.state.listJson(l, "en", true));
                }
            }
            return out;
        }
    }

    /** The address book of a user as the address book request answers it. */
    public static List<Map<String, Object>> addresses(String uid) {
        Main m = require();
        synchronized (m) {
            List<Map<String, Object>> out = new ArrayList<>();
            State.User u = m.state.user(uid);
            for (Map<String, Object> a : u.addresses) {
                out.add(m.state.addressJson(u, a));
            }
            return out;
        }
    }

    /** The ids of the coupons a user has activated. */
    public static List<String> activatedCoupons(String uid) {
        Main m = require();
        synchronized (m) {
            return new ArrayList<>(m.state.user(uid).activatedCoupons);
        }
    }

    /** The saved payment cards of a user as the saved cards request answers them. */
    public static List<Map<String, Object>> cards(String uid) {
        Main m = require();
        synchronized (m) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : m.state.user(uid).cards) {
                out.add(m.state.cardJson(c));
            }
            return out;
        }
    }

    public static int stock(String productCode) {
        Main m = require();
        synchronized (m) {
            State.Product p = m.state.products.get(productCode);
            return p == null ? -1 : p.stock;
        }
    }

    /** Makes a product's promotion one for loyalty members only (redemptionLevel "member") until the next reset. */
    public static void memberPromotion(String productCode) {
        Main m = require();
        synchronized (m) {
            Json.map(m.state.products.get(productCode).seed, "promotion").put("redemptionLevel", "member");
        }
    }

    /** Sends each page of orders (still the newest ones) oldest first until the next reset. */
    public static void ordersOldestFirst() {
        Main m = require();
        synchronized (m) {
            m.state.ordersOldestFirst = true;
        }
    }

    /** The checkout rules a user has confirmed: legalAge, mobileNotification. */
    public static List<String> confirmedRules(String uid) {
        Main m = require();
        synchronized (m) {
            List<String> out = new ArrayList<>();
            State.User u = m.state.user(uid);
            if (u != null && u.legalAge) {
                out.add("legalAge");
            }
            if (u != null && u.phoneConfirmed) {
                out.add("mobileNotification");
            }
            return out;
        }
    }

    /** Sets the stock of a product, as sales elsewhere would. */
    public static void setStock(String productCode, int stock) {
        Main m = require();
        synchronized (m) {
            m.state.products.get(productCode).stock = stock;
        }
    }

    /** Merges fields into the status-check state, as POST /__admin/status does. */
    public static void setStatus(Map<String, Object> fields) {
        Main m = require();
        synchronized (m) {
            m.state.status.putAll(fields);
        }
    }

    /** Forgets every session, so the next authenticated call gets 401 and the app logs in again. */
    public static void expireSessions() {
        Main m = require();
        synchronized (m) {
            m.state.sessions.clear();
        }
    }

    /** The messages posted to the contact form. */
    public static List<Map<String, Object>> contactMessages() {
        Main m = require();
        synchronized (m) {
            return new ArrayList<>(m.state.contactMessages);
        }
    }

    State state() {
        return state;
    }

    private static Main require() {
        Main m = running;
        if (m == null) {
            throw new IllegalStateException("The backend stand-in is not running");
        }
        return m;
    }

    private static Path dir() {
        return Path.of(System.getProperty("backend.dir", "stubs/backend"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> seed() throws Exception {
        return (Map<String, Object>) Json.parse(Files.readString(dir().resolve("seed.json"), StandardCharsets.UTF_8));
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir().resolve("localhost.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
