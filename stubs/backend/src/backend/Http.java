// Part of the backend stand-in (stubs/backend): a small HTTP/1.1 server on plain or TLS sockets.
// Written by hand rather than on com.sun.net.httpserver because the app looks response headers up
// by their exact spelling ("reasonCode", "ETag") and that server rewrites header names.
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

final class Http {

    interface Handler {
        Res handle(Req req) throws Exception;
    }

    /** One request: method, raw path (not decoded), decoded query parameters, headers, body. */
    static final class Req {
        String method;
        String path;
        String rawQuery = "";
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        boolean secure;

        String header(String name) {
            return headers.get(name);
        }

        String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> params(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Object json() {
            return Json.tryParse(text());
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        Map<String, String> form() {
            Map<String, String> m = new LinkedHashMap<>();
            for (String pair : text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            return m;
        }

        String cookie(String name) {
            String c = header("Cookie");
            if (c != null) {
                for (String part : c.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
            return null;
        }

        /** The host name the client asked for, without port. */
        String host() {
            String h = header("Host");
            if (h == null || h.isEmpty()) {
                return "localhost";
            }
            int colon = h.lastIndexOf(':');
            return colon > 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h;
        }
    }

    /** One response; header names are sent exactly as given. */
    static final class Res {
        int status;
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Res(int status) {
            this.status = status;
        }

        static Res json(int status, Object value) {
            return new Res(status).body("application/json;charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        /** An error answer: a JSON body with reasonCode and message (reasonCode left out when null). */
        static Res error(int status, String reasonCode, String message) {
            Map<String, Object> b = Json.obj("reasonCode", reasonCode, "message", message);
            if (reasonCode == null) {
                b.remove("reasonCode");
            }
            return json(status, b);
        }

        Res body(String contentType, byte[] bytes) {
            header("Content-Type", contentType);
            body = bytes;
            return this;
        }

        Res header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-http");
        t.setDaemon(true);
        return t;
    });
    private final Handler handler;
    private final boolean secure;

    Http(int port, SSLContext tls, Handler handler) throws IOException {
        this.handler = handler;
        this.secure = tls != null;
        ServerSocket s = tls != null ? tls.getServerSocketFactory().createServerSocket() : new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.bind", "0.0.0.0")), port), 64);
        socket = s;
        Thread accept = new Thread(this::acceptLoop, "backend-accept-" + port);
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void serve(Socket c) {
        try (Socket conn = c) {
            conn.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            Req req = read(in);
            if (req == null) {
                return;
            }
            Res res;
            try {
                res = handler.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                res = Res.error(500, "0500", "Internal error: " + e);
            }
            write(conn.getOutputStream(), req, res);
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    private Req read(InputStream in) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            return null;
        }
        Req r = new Req();
        r.secure = secure;
        r.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        int q = target.indexOf('?');
        r.path = q >= 0 ? target.substring(0, q) : target;
        if (r.path.startsWith("http://") || r.path.startsWith("https://")) {
            int slash = r.path.indexOf('/', r.path.indexOf("//") + 2);
            r.path = slash < 0 ? "/" : r.path.substring(slash);
        }
        if (q >= 0) {
            r.rawQuery = target.substring(q + 1);
            for (String pair : r.rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = decode(eq >= 0 ? pair.substring(0, eq) : pair);
                String v = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
                r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        String h;
        while ((h = line(in)) != null && !h.isEmpty()) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                String name = h.substring(0, colon).trim();
                String value = h.substring(colon + 1).trim();
                r.headers.merge(name, value, (a, b) -> a + (name.equalsIgnoreCase("Cookie") ? "; " : ", ") + b);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
            while (true) {
                String size = line(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((h = line(in)) != null && !h.isEmpty()) {
                        // trailers are ignored
                    }
                    break;
                }
                body.write(in.readNBytes(n));
                line(in);
            }
        } else if (r.header("Content-Length") != null) {
            body.write(in.readNBytes(Integer.parseInt(r.header("Content-Length").trim())));
        }
        r.body = body.toByteArray();
        return r;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, Req req, Res res) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(res.status).append(' ').append(reason(res.status)).append("\r\n");
        h.append("Date: ").append(httpDate(System.currentTimeMillis())).append("\r\n");
        for (Map.Entry<String, List<String>> e : res.headers.entrySet()) {
            for (String v : e.getValue()) {
                h.append(e.getKey()).append(": ").append(v).append("\r\n");
            }
        }
        boolean noBody = res.status == 304 || res.status == 204 || "HEAD".equals(req.method);
        h.append("Content-Length: ").append(noBody ? 0 : res.body.length).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (!noBody) {
            out.write(res.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 202: return "Accepted";
            case 303: return "See Other";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }
}
