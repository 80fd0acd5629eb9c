// Stand-in for the app's server (GUIDE.md, Decision 7): a small HTTP server on 127.0.0.1 that
// answers the calls the app makes from files in a data folder and logs every request it gets.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's server, small. {@link #start(File)} starts it on 127.0.0.1 and a free port; point the
 * app at {@link #baseUrl()} (system property {@code ngr.host}, which DevelopmentEnvironment
 * reads). It takes:
 * <ul>
 * <li>{@code POST <any path>*.jsonRequest}: one call of a service method, either as
 * {"serviceId", "method", "body": [args]} or as the array of args with the headers X-Service-ID
 * and X-Service-Method. It answers the file {@code <serviceId>.<method>.json} of the data folder,
 * which holds the whole answer as the app reads it, e.g. {"code": 200, "msg": "", "body": ...}
 * ("${baseUrl}" in a data file stands for this server's base URL);
 * with no such file (and no answer set by {@link #setAnswer}) an empty success,
 * {"code": 200, "msg": "", "body": null}.</li>
 * <li>{@code POST logon/login}: {"mobile", "pwd", ...} checked against {@code users.json}
 * (a list of {"mobile", "pwd", "body"}; pwd is the plain password, and the app may send it or its
 * MD5 digest). Success answers {"code": 200, "body": the user's body, "properties":
 * {"accessToken", "clientId"}}; an unknown mobile code 404, a wrong password code 501.</li>
 * <li>{@code POST logon/client}: a new client id, a number, as the body; {@code logon/logout}: an empty
 * success.</li>
 * <li>uploads (a multipart body, or a POST to a path holding "upload"): "success": true and a file
 * record with a new fileId, as "body" and as "record".</li>
 * <li>any other path: the file named by the path with '/' as '.' (e.g. {@code logon.tlogin.json}),
 * else an empty success.</li>
 * </ul>
 * Every request is printed to stdout and kept; {@link #requests()} returns them.
 * <p>
 * The video-call signalling endpoint ({@code ngr.rtc}, {@link #rtcUrl()}): a WebSocket server on
 * its own free port (the JDK server cannot switch protocols). A client's "REG" is answered
 * "REG_SUCCESS" and then a "ping" (the client answers "pong"); every message received is kept
 * ({@link #rtcMessages()}); {@link #rtcSend} pushes a message to the connected clients.
 */
public final class ServerStandIn {

    /**
     * One request as the server got it.
     */
    public static final class Request {
        public final String httpMethod;
        /** The path, without the query. */
        public final String path;
        public final String query;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        /** The body as text (for a multipart body: a summary of its parts). */
        public final String body;
        /** For a service call: its serviceId and method; else null. */
        public final String serviceId;
        public final String method;
        /** For a service call: its arguments (a JSON array); else null. */
        public final JsonNode args;
        /** For an upload: its text fields and, under "file", the uploaded file's name. */
        public final Map<String, String> formFields;
        /** The answer sent. */
        public volatile String response;

        Request(String httpMethod, String path, String query, Map<String, String> headers, String body,
                String serviceId, String method, JsonNode args, Map<String, String> formFields) {
            this.httpMethod = httpMethod;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.serviceId = serviceId;
            this.method = method;
            this.args = args;
            this.formFields = formFields;
        }

        /** "serviceId.method" for a service call, else the path. */
        public String name() {
            return serviceId != null ? serviceId + "." + method : path;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        @Override
        public String toString() {
            return httpMethod + " " + path + (serviceId != null ? " " + serviceId + "." + method + " " + args : "")
                    + (formFields != null ? " " + formFields : "");
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();
    /** token -> mobile of the logged-in user. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger nextFileId = new AtomicInteger(1000);
    private final AtomicInteger nextClientId = new AtomicInteger(1);
    private final Rtc rtc = new Rtc();

    private ServerStandIn(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server answering from the given data folder.
     */
    public static ServerStandIn start(File dataDir) throws IOException {
        if (dataDir == null || !dataDir.isDirectory()) {
            throw new IOException("No data folder: " + dataDir);
        }
        ServerStandIn s = new ServerStandIn(dataDir);
        s.server.start();
        s.rtc.start();
        try {
            s.rtc.started.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        System.out.println("[server] " + s.baseUrl() + " answering from " + dataDir.getAbsolutePath());
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The calls of one service method received so far, oldest first. */
    public List<Request> requests(String serviceId, String method) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests()) {
            if (serviceId.equals(r.serviceId) && method.equals(r.method)) {
                out.add(r);
            }
        }
        return out;
    }

    public void clearRequests() {
        requests.clear();
        rtc.received.clear();
    }

    /**
     * Answers calls of serviceId.method with this text (the whole answer) instead of the data
     * folder's file; null removes it.
     */
    public void setAnswer(String serviceId, String method, String answer) {
        String key = serviceId + "." + method;
        if (answer == null) {
            answers.remove(key);
        } else {
            answers.put(key, answer);
        }
    }

    /** Holds the answers to serviceId.method this long before sending them, as a slow network would; 0 removes it. */
    public void setDelay(String serviceId, String method, long millis) {
        if (millis <= 0) {
            delays.remove(serviceId + "." + method);
        } else {
            delays.put(serviceId + "." + method, millis);
        }
    }

    /** The mobile of the user the token was given to; null for an unknown token. */
    public String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** "ws://127.0.0.1:port/rtc", the signalling endpoint. */
    public String rtcUrl() {
        return "ws://127.0.0.1:" + rtc.getPort() + "/rtc";
    }

    /** The signalling messages received so far, oldest first. */
    public List<String> rtcMessages() {
        synchronized (rtc.received) {
            return new ArrayList<>(rtc.received);
        }
    }

    /** Sends a signalling message to every connected client. */
    public void rtcSend(String message) {
        System.out.println("[rtc] > " + message);
        rtc.broadcast(message);
    }

    private static final class Rtc extends org.java_websocket.server.WebSocketServer {
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);

        Rtc() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(org.java_websocket.WebSocket conn, org.java_websocket.handshake.ClientHandshake handshake) {
            System.out.println("[rtc] open " + handshake.getResourceDescriptor());
        }

        @Override
        public void onMessage(org.java_websocket.WebSocket conn, String message) {
            System.out.println("[rtc] < " + message);
            received.add(message);
            JsonNode node = parse(message);
            if (node != null && "REG".equals(node.path("topic").asText())) {
                conn.send("{\"topic\":\"REG_SUCCESS\"}");
                conn.send("{\"topic\":\"ping\"}");
            }
        }

        @Override
        public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(org.java_websocket.WebSocket conn, Exception ex) {
            System.out.println("[rtc] " + ex);
            started.countDown();
        }
    }

    public void stop() {
        try {
            rtc.stop(0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop(0);
        executor.shutdownNow();
        System.out.println("[server] stopped");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                }
            }
            byte[] raw = readAll(exchange.getRequestBody());
            String contentType = headers.getOrDefault("content-type", "");
            Request request;
            String answer;
            if (contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")
                    || ("POST".equals(exchange.getRequestMethod()) && path.toLowerCase(Locale.ROOT).contains("upload"))) {
                Map<String, String> fields = parseMultipart(contentType, raw);
                request = new Request(exchange.getRequestMethod(), path, query, headers, "multipart " + fields,
                        null, null, null, fields);
                answer = uploadAnswer(fields);
            } else {
                String body = new String(raw, StandardCharsets.UTF_8);
                if (path.endsWith(".jsonRequest")) {
                    String serviceId = headers.get("x-service-id");
                    String method = headers.get("x-service-method");
                    JsonNode args = null;
                    JsonNode parsed = parse(body);
                    if (parsed != null && parsed.isObject() && parsed.has("serviceId")) {
                        serviceId = parsed.path("serviceId").asText();
                        method = parsed.path("method").asText();
                        args = parsed.get("body");
                    } else {
                        args = parsed;
                    }
                    request = new Request(exchange.getRequestMethod(), path, query, headers, body, serviceId, method, args, null);
                    answer = serviceAnswer(serviceId, method);
                    Thread.sleep(delays.getOrDefault(serviceId + "." + method, 0L));
                } else {
                    request = new Request(exchange.getRequestMethod(), path, query, headers, body, null, null, null, null);
                    if (path.endsWith("logon/login")) {
                        answer = loginAnswer(parse(body));
                    } else if (path.endsWith("logon/client")) {
                        answer = pathAnswer(path, "{\"code\":200,\"msg\":\"\",\"body\":" + nextClientId.getAndIncrement() + "}");
                    } else if (path.endsWith("logon/logout")) {
                        String token = headers.get("x-access-token");
                        if (token != null) {
                            tokens.remove(token);
                        }
                        answer = pathAnswer(path, emptySuccess());
                    } else {
                        answer = pathAnswer(path, emptySuccess());
                    }
                }
            }
            request.response = answer;
            requests.add(request);
            System.out.println("[server] " + request + " -> " + abbreviate(answer.trim()));
            send(exchange, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "{\"code\":500,\"msg\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}");
        }
    }

    private String serviceAnswer(String serviceId, String method) throws IOException {
        String key = serviceId + "." + method;
        String set = answers.get(key);
        if (set != null) {
            return set;
        }
        String file = readData(key + ".json");
        return file != null ? file : emptySuccess();
    }

    private String pathAnswer(String path, String fallback) throws IOException {
        String name = path.replaceAll("^/+", "").replace('/', '.');
        String file = name.isEmpty() ? null : readData(name + ".json");
        return file != null ? file : fallback;
    }

    private String loginAnswer(JsonNode login) throws IOException {
        String mobile = login == null ? null : login.path("mobile").asText(null);
        String pwd = login == null ? null : login.path("pwd").asText(null);
        String usersText = readData("users.json");
        JsonNode users = usersText == null ? MAPPER.createArrayNode() : MAPPER.readTree(usersText);
        for (JsonNode user : users) {
            if (!user.path("mobile").asText("").equals(mobile)) {
                continue;
            }
            String plain = user.path("pwd").asText("");
            if (pwd == null || !(pwd.equals(plain) || pwd.equalsIgnoreCase(md5(plain)))) {
                return "{\"code\":501,\"msg\":\"密码错误\",\"body\":null}";
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, mobile);
            ObjectNode answer = MAPPER.createObjectNode();
            answer.put("code", 200);
            answer.put("msg", "");
            answer.set("body", user.path("body"));
            ObjectNode properties = answer.putObject("properties");
            properties.put("accessToken", token);
            properties.put("clientId", login.path("clientId").asText(null));
            return MAPPER.writeValueAsString(answer);
        }
        return "{\"code\":404,\"msg\":\"账户尚未开通\",\"body\":null}";
    }

    private String uploadAnswer(Map<String, String> fields) throws IOException {
        int fileId = nextFileId.getAndIncrement();
        ObjectNode record = MAPPER.createObjectNode();
        record.put("fileId", fileId);
        record.put("catalog", fields.get("catalog"));
        record.put("fileName", fields.get("file"));
        record.put("fileSize", fields.containsKey("file.size") ? Long.parseLong(fields.get("file.size")) : 0L);
        record.put("path", "upload/" + fileId);
        record.put("mode", fields.containsKey("mode") ? parseInt(fields.get("mode")) : 0);
        record.put("contentType", fields.get("file.contentType"));
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("code", 200);
        answer.put("msg", "");
        answer.put("success", true);
        answer.set("body", record);
        answer.set("record", record);
        return MAPPER.writeValueAsString(answer);
    }

    /**
     * A data file's text with "${baseUrl}" replaced by this server's base URL, written compactly
     * (the app looks for the text "code":200 in some answers); null when there is no such file.
     */
    private String readData(String name) throws IOException {
        File f = new File(dataDir, name);
        if (!f.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("${baseUrl}", baseUrl());
        JsonNode node = parse(text);
        return node != null ? MAPPER.writeValueAsString(node) : text.trim();
    }

    private static String emptySuccess() {
        return "{\"code\":200,\"msg\":\"\",\"body\":null}";
    }

    private static JsonNode parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readTree(text);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Text fields of a multipart body by name; a file part gives its file name under its field
     * name, and its size and content type under "name.size" and "name.contentType".
     */
    private static Map<String, String> parseMultipart(String contentType, byte[] raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return fields;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                fields.put(name, fileName);
                fields.put(name + ".size", String.valueOf(value.length()));
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        fields.put(name + ".contentType", line.substring(13).trim());
                    }
                }
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?<![A-Za-z])" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
