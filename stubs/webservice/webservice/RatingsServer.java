// Stand-in for the ratings web service that the app talks to and that cannot be had here. It keeps
// accounts, tokens, each user's restaurants, their thumbnails and the users' weights in memory and
// answers the paths that adapter/WebserviceAdapter, gateways/WebserviceGateway and the tasks call,
// routing by path whatever the host. It speaks HTTPS with a certificate for the app's two host
// names that the JDK's keytool makes at start, and the app reaches it through the HTTP proxy's
// CONNECT tunnel that it runs on getPort(). Start it alone with: RatingsServer <port>.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingsServer implements HttpHandler {
    private static final String[] CATEGORIES = {"ambiente", "wc", "karte", "essen", "preisLeistung", "service"};
    private static final Pattern LOCATION = Pattern.compile("\\(\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*\\)");

    private static class Account {
        long id;
        String email;
        String passwordHash;
        int sortierung = 0;
        double[] gewichte = {1, 1, 1, 1, 1, 1};
    }

    private static class Rating {
        long id;
        long owner;
        String name;
        String location;
        String locationName;
        String kommentar;
        int[] werte = new int[CATEGORIES.length];
    }

    private static class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Response(int code, String text) {
            this(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private final SSLContext sslContext;
    private final HttpsServer server;
    private final ServerSocket tunnel;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, Rating> ratings = new LinkedHashMap<>();
    private final Map<Long, byte[]> thumbnails = new HashMap<>();
    private long nextID = 1;

    /** Runs the proxy on loopback at the given port, 0 for any free one. */
    public RatingsServer(int port) throws Exception {
        sslContext = selfSigned();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this);
        server.start();
        tunnel = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    /** The port of the proxy that takes the app's HTTPS requests. */
    public int getPort() {
        return tunnel.getLocalPort();
    }

    /** Trusts this server's certificate alone, for the clients that reach it. */
    public SSLContext getSslContext() {
        return sslContext;
    }

    public static void main(String[] args) throws Exception {
        RatingsServer server = new RatingsServer(Integer.parseInt(args[0]));
        System.out.println("Ratings web service: HTTPS proxy on 127.0.0.1:" + server.getPort());
    }

    private static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("ratings", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "EC", "-dname", "CN=ratings-api.example", "-validity", "2",
                "-ext", "SAN=dns:ratings-api.example,dns:api.example", "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", new String(STORE_PASSWORD)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> connect(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers a proxy's CONNECT, whatever host it names, by joining the client to the HTTPS server. */
    private void connect(Socket client) {
        try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            boolean connect = head.toString().startsWith("CONNECT ");
            from.getOutputStream().write((connect ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (connect) {
                daemon(() -> pipe(to, from));
                pipe(from, to);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = route(exchange);
        } catch (Exception e) {
            response = new Response(400, "bad request: " + e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (path.length == 3 && path[0].equals("webservice") && path[1].equals("thumbnails")) {
            return thumbnail(exchange, method, Long.parseLong(path[2]), body);
        }
        if (path.length < 2 || !path[0].equals("api") || !path[1].equals("users")) {
            return new Response(404, "not found");
        }
        if (path.length == 2 && method.equals("POST")) {
            return register(new JSONObject(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.length == 3 && path[2].equals("authenticate") && method.equals("POST")) {
            return authenticate(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
        }
        Account account = accounts.get(Long.parseLong(path[2]));
        if (account == null || !account.equals(caller(exchange))) {
            return new Response(401, "not authorized");
        }
        JSONObject data = body.length == 0 ? null : new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (path.length == 3 && method.equals("GET")) {
            return json(user(account).toString());
        }
        if (path.length == 3 && method.equals("PUT")) {
            for (int i = 0; i < CATEGORIES.length; i++) {
                account.gewichte[i] = data.optDouble(CATEGORIES[i] + "Gewicht", account.gewichte[i]);
            }
            account.sortierung = data.optInt("sortierung", account.sortierung);
            return new Response(200, "1");
        }
        if (path.length == 4 && path[3].equals("restaurants") && method.equals("GET")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            return json(restaurants(account, Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")), query.get("searchtearm")).toString());
        }
        if (path.length == 4 && path[3].equals("restaurants") && method.equals("POST")) {
            if (data.optString("name", "").trim().isEmpty()) {
                return new Response(200, "0 name missing");
            }
            Rating rating = new Rating();
            rating.id = nextID++;
            rating.owner = account.id;
            fill(rating, data);
            ratings.put(rating.id, rating);
            return new Response(200, rating.id + " created");
        }
        if (path.length == 5 && path[3].equals("restaurants")) {
            Rating rating = ratings.get(Long.parseLong(path[4]));
            if (rating == null || rating.owner != account.id) {
                return new Response(200, "0 restaurant not found");
            }
            if (method.equals("PUT")) {
                fill(rating, data);
                return new Response(200, "1");
            }
            if (method.equals("DELETE")) {
                ratings.remove(rating.id);
                thumbnails.remove(rating.id);
                return new Response(200, "1");
            }
        }
        return new Response(404, "not found");
    }

    private Response register(JSONObject data) throws Exception {
        String email = data.getString("email");
        for (Account other : accounts.values()) {
            if (other.email.equalsIgnoreCase(email)) {
                return new Response(403, "-1 email already registered");
            }
        }
        Account account = new Account();
        account.id = nextID++;
        account.email = email;
        account.passwordHash = hash(data.getString("password"));
        accounts.put(account.id, account);
        return new Response(200, account.id + " created");
    }

    /**
     * Failed logins answer 403, which the gateway reads like 401: the JDK's HttpURLConnection, the
     * client in the app's host, drops the body of a 401 to a streamed request.
     */
    private Response authenticate(HttpExchange exchange, JSONObject data) throws Exception {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(data.getString("username"))) {
                if (!account.passwordHash.equals(hash(data.getString("password")))) {
                    return new Response(403, "0 wrong password");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, account.id);
                exchange.getResponseHeaders().set("userName", account.email);
                exchange.getResponseHeaders().set("userID", String.valueOf(account.id));
                return new Response(200, token);
            }
        }
        return new Response(403, "-1 unknown email");
    }

    private Response thumbnail(HttpExchange exchange, String method, long restaurantID, byte[] body) {
        Rating rating = ratings.get(restaurantID);
        if (method.equals("GET")) {
            byte[] image = thumbnails.get(restaurantID);
            return image == null ? new Response(404, "no thumbnail") : new Response(200, "image/png", image);
        }
        if (!method.equals("POST")) {
            return new Response(404, "not found");
        }
        Account caller = caller(exchange);
        if (rating == null || caller == null || rating.owner != caller.id) {
            return new Response(401, "not authorized");
        }
        thumbnails.put(restaurantID, body);
        return new Response(200, "1");
    }

    private Account caller(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        Long id = tokens.get(header.substring("Bearer ".length()));
        return id == null ? null : accounts.get(id);
    }

    private JSONObject user(Account account) throws Exception {
        JSONObject json = new JSONObject();
        json.put("password", account.passwordHash);
        json.put("email", account.email);
        json.put("userID", account.id);
        json.put("sortierung", account.sortierung);
        for (int i = 0; i < CATEGORIES.length; i++) {
            json.put(CATEGORIES[i] + "Gewicht", account.gewichte[i]);
        }
        return json;
    }

    private void fill(Rating rating, JSONObject data) {
        rating.name = data.optString("name", rating.name);
        rating.location = data.optString("location", null);
        rating.locationName = data.optString("locationName", null);
        rating.kommentar = data.optString("kommentar", "");
        for (int i = 0; i < CATEGORIES.length; i++) {
            rating.werte[i] = data.optInt(CATEGORIES[i], 0);
        }
    }

    /** The user's restaurants, searched and sorted as the user's settings ask. */
    private JSONArray restaurants(Account account, double lat, double lon, String searchTerm) throws Exception {
        List<Rating> list = new ArrayList<>();
        String term = searchTerm == null || searchTerm.equals("null") ? null : searchTerm.toLowerCase();
        for (Rating rating : ratings.values()) {
            if (rating.owner == account.id && (term == null || contains(rating.name, term) || contains(rating.locationName, term) || contains(rating.kommentar, term))) {
                list.add(rating);
            }
        }
        if (account.sortierung == 1) {
            list.sort(Comparator.comparing(r -> r.name.toLowerCase()));
        } else if (account.sortierung == 2) {
            list.sort(Comparator.comparingDouble(r -> distance(r.location, lat, lon)));
        } else {
            list.sort(Comparator.comparingDouble(r -> -gesamt(r, account)));
        }

        JSONArray array = new JSONArray();
        for (Rating rating : list) {
            JSONObject json = new JSONObject();
            json.put("ID", rating.id);
            json.put("name", rating.name);
            json.put("kommentar", rating.kommentar == null ? "" : rating.kommentar);
            json.putOpt("location", rating.location);
            json.putOpt("locationName", rating.locationName);
            for (int i = 0; i < CATEGORIES.length; i++) {
                json.put(CATEGORIES[i], rating.werte[i]);
                json.put(CATEGORIES[i] + "Schnitt", schnitt(rating.name, i));
            }
            json.put("gesamt", gesamt(rating, account));
            json.put("thumbnail", thumbnails.containsKey(rating.id));
            array.put(json);
        }
        return array;
    }

    private static boolean contains(String text, String term) {
        return text != null && text.toLowerCase().contains(term);
    }

    /** The mean of the restaurant's rated categories, weighted by the user's weights. */
    private static double gesamt(Rating rating, Account account) {
        double sum = 0;
        double weights = 0;
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (rating.werte[i] != 0) {
                sum += rating.werte[i] * account.gewichte[i];
                weights += account.gewichte[i];
            }
        }
        return weights == 0 ? 0 : round(sum / weights);
    }

    /** The mean rating of one category over every user's restaurants of this name. */
    private double schnitt(String name, int category) {
        double sum = 0;
        int count = 0;
        for (Rating rating : ratings.values()) {
            if (rating.name.equalsIgnoreCase(name) && rating.werte[category] != 0) {
                sum += rating.werte[category];
                count++;
            }
        }
        return count == 0 ? 0 : round(sum / count);
    }

    /** Distance in degrees of latitude; restaurants without a location come last. */
    private static double distance(String location, double lat, double lon) {
        Matcher m = location == null ? null : LOCATION.matcher(location);
        if (m == null || !m.matches()) {
            return Double.MAX_VALUE;
        }
        double dLat = Double.parseDouble(m.group(1)) - lat;
        double dLon = (Double.parseDouble(m.group(2)) - lon) * Math.cos(Math.toRadians(lat));
        return Math.hypot(dLat, dLon);
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static Map<String, String> query(String rawQuery) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private static String hash(String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Response json(String json) {
        return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
