// Stand-in for the school–family portal server: used by the tests and runnable alone, it holds real state in memory.
package portal;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public class PortalStandIn {
    private static final String OK = "{\"Success\":true}", FAIL = "{\"Success\":false}";
    private static final Set<String> MEMBER = Set.of("GET /notificationcount", "POST /registermobiledevice",
            "DELETE /registermobiledevice/*", "POST /yalbumpicturemobile/new", "POST /yalbumpicturenotification",
            "POST /sube/*/yvideo/new");

    private final int port, androidVersionCode;
    private final String keystorePath, storepass, userName, password;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, List<byte[]>> pictures = new HashMap<>();
    private final List<List<String>> pictureBatches = new ArrayList<>();
    private final List<byte[]> videos = new ArrayList<>();
    private final Set<String> devices = new LinkedHashSet<>();
    private final List<String> requests = new ArrayList<>();
    private int notifications;
    private HttpsServer server;
    private ExecutorService executor;

    public PortalStandIn(int port, String keystorePath, String storepass, String userName, String password, int androidVersionCode) {
        this.port = port;
        this.keystorePath = keystorePath;
        this.storepass = storepass;
        this.userName = userName;
        this.password = password;
        this.androidVersionCode = androidVersionCode;
    }

    public synchronized PortalStandIn start() {
        try (InputStream in = new FileInputStream(keystorePath)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, storepass.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, storepass.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::handle);
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
            return this;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start portal stand-in", e);
        }
    }

    public synchronized int port() { return server.getAddress().getPort(); }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public synchronized int pictureCount(String albumId) { return pictures.getOrDefault(albumId, List.of()).size(); }
    public synchronized List<byte[]> videos() { return new ArrayList<>(videos); }
    public synchronized Set<String> devices() { return new LinkedHashSet<>(devices); }
    public synchronized int notificationCount() { return notifications; }
    public synchronized List<String> requests() { return new ArrayList<>(requests); }
    public synchronized List<List<String>> pictureBatches() { return new ArrayList<>(pictureBatches); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            send(ex, 200, answer(ex));
        } catch (SecurityException e) {
            send(ex, 401, FAIL);
        } catch (IllegalArgumentException e) {
            send(ex, 400, FAIL);
        } finally {
            ex.close();
        }
    }

    private String answer(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT), path = ex.getRequestURI().getPath();
        synchronized (this) { requests.add(method + " " + path); }
        String route = method + " " + path.toLowerCase(Locale.ROOT)
                .replaceFirst("^/registermobiledevice/.*", "/registermobiledevice/*")
                .replaceFirst("^/sube/[^/]+/yvideo/new$", "/sube/*/yvideo/new");
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, UTF_8);
        if (MEMBER.contains(route) && !loggedIn(ex)) throw new SecurityException("no session");
        return switch (route) {
            case "POST /logon" -> logon(ex, form(text));
            case "GET /appversion" -> "{\"Data\":{\"androidVersionCode\":" + androidVersionCode + "}}";
            case "GET /notificationcount" -> "{\"Data\":{\"glcount\":" + notificationCount() + "}}";
            case "POST /registermobiledevice" -> {
                String id = required(form(text), "DeviceRegistrationId");
                synchronized (this) { devices.add(id); }
                yield OK;
            }
            case "DELETE /registermobiledevice/*" -> {
                String id = form(ex.getRequestURI().getRawQuery()).get("DeviceRegistrationId");
                synchronized (this) { devices.remove(id); }
                yield OK;
            }
            case "POST /yalbumpicturemobile/new" -> pictureBatch(form(text));
            case "POST /yalbumpicturenotification" -> {
                synchronized (this) { notifications++; }
                yield OK;
            }
            case "POST /sube/*/yvideo/new" -> {
                byte[] file = filePart(body, ex.getRequestHeaders().getFirst("Content-Type"));
                if (file == null) throw new IllegalArgumentException("no file part");
                int n;
                synchronized (this) { videos.add(file); n = videos.size(); }
                yield String.format("{\"Data\":{\"editUrl\":\"/sube/%s/yvideo/%d/edit\"}}", path.split("/")[2], n);
            }
            default -> "<html><head><title>" + path + "</title></head><body>" + path + "</body></html>";
        };
    }

    private String logon(HttpExchange ex, Map<String, String> fields) {
        if (!userName.equals(fields.get("UserName")) || !password.equals(fields.get("Password"))) throw new SecurityException("bad logon");
        String token = UUID.randomUUID().toString();
        sessions.add(token);
        ex.getResponseHeaders().add("Set-Cookie", "oaSession=" + token + "; Path=/");
        return OK;
    }

    private boolean loggedIn(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("oaSession") && sessions.contains(kv[1].trim())) return true;
            }
        }
        return false;
    }

    private String pictureBatch(Map<String, String> fields) {
        synchronized (this) { pictureBatches.add(List.copyOf(fields.keySet())); }
        String albumId = required(fields, "albumId");
        List<byte[]> decoded = new ArrayList<>();
        for (String key : fields.keySet()) {
            if (!key.startsWith("mfile_")) continue;
            byte[] jpeg = Base64.getMimeDecoder().decode(fields.get(key));
            if (jpeg.length < 2 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) throw new IllegalArgumentException("not a JPEG");
            decoded.add(jpeg);
        }
        synchronized (this) { pictures.computeIfAbsent(albumId, k -> new ArrayList<>()).addAll(decoded); }
        return OK;
    }

    private static String required(Map<String, String> fields, String key) {
        String value = fields.get(key);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("missing " + key);
        return value;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null) return fields;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return fields;
    }

    private static byte[] filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.matches("(?i).*;\\s*boundary=.+")) return null;
        String boundary = contentType.replaceFirst("(?i).*;\\s*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1), blank = {'\r', '\n', '\r', '\n'};
        int first = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        for (int start = first < 0 ? -1 : first + delimiter.length - 2; start >= 0; ) {
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) return null;
            for (String line : new String(body, start, headersEnd - start, ISO_8859_1).split("\r\n")) {
                if (line.matches("(?i)content-disposition:.*[;\\s]name=\"?file\"?(;|\\s|$).*")) {
                    return Arrays.copyOfRange(body, headersEnd + 4, next);
                }
            }
            start = next + delimiter.length;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) throw new IllegalArgumentException("args: keystore storepass [port] [user] [password] [versionCode]");
        String[] a = {null, null, "8443", "veli", "1234", "1"};
        System.arraycopy(args, 0, a, 0, Math.min(args.length, a.length));
        PortalStandIn portal = new PortalStandIn(Integer.parseInt(a[2]), a[0], a[1], a[3], a[4], Integer.parseInt(a[5])).start();
        System.out.println("portal stand-in on https://localhost:" + portal.port());
        Thread.currentThread().join();
    }
}
