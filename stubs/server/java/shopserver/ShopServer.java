/*
 * Shop stand-in server: the main class. A small working replacement for the shop's server, on the
 * JDK's com.sun.net.httpserver, listening on 127.0.0.1. POST /mapi and /ehttp carry the API calls
 * (Protocol), POST /mapi/upload?token= a file (a box's voice note, EboxApi); every other GET is
 * served by WebApi (images, pages, voice notes, the version and its download).
 * Start: main(port), or ShopServer.start(port) in-process (port 0 = any free port; see url()).
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class ShopServer {
    private final HttpServer http;
    private final Store store;
    private final Protocol.Routes routes = new Protocol.Routes();

    private ShopServer(int port) throws IOException {
        store = new Store("stubs/server/data/shop.json");
        HomeApi.register(routes);
        CatalogueApi.register(routes);
        CartApi.register(routes);
        CouponApi.register(routes);
        OrderApi.register(routes);
        PayApi.register(routes);
        RefundApi.register(routes);
        UserApi.register(routes);
        AddressApi.register(routes);
        MessageApi.register(routes);
        EboxApi.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) seeded from the data file. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.http.start();
        System.out.println("[shopserver] listening on " + server.store.base);
        return server;
    }

    /** "http://127.0.0.1:port/": what Session.setServerUrl takes. */
    public String url() {
        return store.base;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String type = "application/json;charset=utf-8";
            byte[] out;
            synchronized (store) {
                if (path.equals("/mapi")) {
                    out = Protocol.mapi(routes, query(ex, "apicode"), read(ex.getRequestBody()), store).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/mapi/upload")) {
                    out = EboxApi.upload(store, query(ex, "token"), bytes(ex.getRequestBody())).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/ehttp")) {
                    out = Protocol.ehttp(routes, read(ex.getRequestBody()), store).getBytes(StandardCharsets.UTF_8);
                } else {
                    WebApi.Page page = WebApi.get(store, path);
                    if (page == null) {
                        send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    type = page.type;
                    out = page.bytes;
                }
            }
            send(ex, 200, type, out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }
}
