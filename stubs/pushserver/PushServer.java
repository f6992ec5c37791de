/*
 * Stands in for the outside push server (TCP push connections plus its HTTP side), which can't be
 * had here. This project's own small replacement, written from the app's callers (PusherService,
 * CheckMsgRequest/RequestUtil, MsgPush, CheckMsg); plain JDK only (com.sun.net.httpserver).
 * It speaks the line protocol of com.mpush.client.MPushClient, this project's stand-in client
 * (format described there).
 *
 * Run:   java -cp target/classes pushserver.PushServer [tcpPort [httpPort [bindHost [heartbeatMs]]]]
 *        (defaults 5555 8095 127.0.0.1 60000)
 * HTTP:  POST /push?uid=U    body = payload JSON object; live to every connection bound to U,
 *                            else kept offline for U
 *        POST /kick?uid=U    KICK to every connection bound to U, which is unbound
 *        POST /wyyt-tms/tms/sendAppMessage/checkOfflineMessage   (any path ending in
 *                            /sendAppMessage/checkOfflineMessage) JSON {"header":{..},"body":
 *                            {"uid":U,"limit":"100",..},..} -> CheckMsg JSON, newest first; the
 *                            kept messages are forgotten; the mac signature is not checked
 */
package pushserver;

import com.mpush.client.MPushClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Keeps TCP sessions and an in-memory offline store under one lock, serving a line protocol and a
 * small HTTP API from daemon threads. start binds the TCP listener, then the HTTP one (closing the
 * socket if that fails), and an accept loop runs one Session thread per connection, which handles
 * HELLO, BIND, UNBIND, PING and ACK lines and closes after three heartbeats of silence. push
 * stores a payload only when no bound session took it; the offline check removes up to limit
 * stored messages, newest first. Each change to sessions, bindings or the store notifies the lock,
 * which the await methods wait on.
 */
public final class PushServer {

    public static final int DEFAULT_TCP_PORT = 5555;
    public static final int DEFAULT_HTTP_PORT = 8095;
    public static final int DEFAULT_HEARTBEAT_MS = 60_000;
    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final String CHECK_OFFLINE_PATH =
            "/wyyt-tms/tms/sendAppMessage/checkOfflineMessage";
    private static final String CHECK_OFFLINE_SUFFIX = "/sendAppMessage/checkOfflineMessage";
    private static final int MAX_BODY_BYTES = 8 * 1024 * 1024;
    private static final int DEFAULT_CHECK_LIMIT = 100;

    private final String host;
    private volatile int heartbeatMs = DEFAULT_HEARTBEAT_MS;
    private volatile boolean verbose = true;

    /** Guards sessions' bindings, the session set and the offline store; notified on changes. */
    private final Object lock = new Object();
    private final Set<Session> sessions = new LinkedHashSet<>();
    private final Map<String, List<String>> offline = new LinkedHashMap<>();
    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    /** The body of each offline check received, oldest first. */
    private final List<String> checkBodies = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicInteger nextSessionId = new AtomicInteger(1);

    private volatile boolean running;
    private ServerSocket serverSocket;
    private HttpServer httpServer;
    private ExecutorService httpExecutor;

    /** A server bound to 127.0.0.1 once started. */
    public PushServer() {
        this(DEFAULT_HOST);
    }

    /** A server bound to bindHost (e.g. "0.0.0.0") once started. */
    public PushServer(String bindHost) {
        this.host = bindHost == null || bindHost.isEmpty() ? DEFAULT_HOST : bindHost;
    }

    /** Heartbeat (ms) sent in HELLO_OK; a connection silent for 3 heartbeats is closed. */
    public PushServer setHeartbeatMs(int heartbeatMs) {
        if (heartbeatMs <= 0) {
            throw new IllegalArgumentException("heartbeat must be > 0");
        }
        this.heartbeatMs = heartbeatMs;
        return this;
    }

    /** Starts both sides; port 0 picks a free port (see getTcpPort/getHttpPort). Returns this. */
    public synchronized PushServer start(int tcpPort, int httpPort) throws IOException {
        if (running) {
            throw new IllegalStateException("already started");
        }
        InetAddress address = InetAddress.getByName(host);
        ServerSocket ss = new ServerSocket();
        HttpServer hs;
        try {
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(address, tcpPort), 50);
            hs = HttpServer.create(new InetSocketAddress(address, httpPort), 50);
        } catch (IOException | RuntimeException e) {
            ss.close();
            throw e;
        }
        httpExecutor = Executors.newCachedThreadPool(r -> daemon(r, "push-http"));
        hs.setExecutor(httpExecutor);
        hs.createContext("/", this::handleHttp);
        serverSocket = ss;
        httpServer = hs;
        running = true;
        hs.start();
        daemon(() -> acceptLoop(ss), "push-accept").start();
        log("listening: tcp %s:%d, http http://%s:%d/ (heartbeat %d ms)",
                host, getTcpPort(), host, getHttpPort(), heartbeatMs);
        return this;
    }

    /** The TCP port actually bound, or -1 before start. */
    public synchronized int getTcpPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** The HTTP port actually bound, or -1 before start. */
    public synchronized int getHttpPort() {
        return httpServer == null ? -1 : httpServer.getAddress().getPort();
    }

    /** "host:port" of the TCP side, as the client's setAllotServer takes it. */
    public String getTcpAddress() {
        return host + ":" + getTcpPort();
    }

    /** "http://host:port/" of the HTTP side, usable as the check request's base URL. */
    public String getHttpBaseUrl() {
        return "http://" + host + ":" + getHttpPort() + "/";
    }

    /** Closes all connections and both listeners. Kept offline messages stay in memory. */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        httpServer.stop(0);
        closeQuietly(serverSocket);
        List<Session> all;
        synchronized (lock) {
            all = new ArrayList<>(sessions);
        }
        for (Session s : all) {
            s.close();
        }
        httpExecutor.shutdownNow();
        log("stopped");
    }

    // ---------------------------------------------------------------- programmatic API

    /**
     * Sends payloadJson (a JSON object) to every connection bound to uid; if none took it, keeps
     * it offline for uid. Returns the number of live deliveries (0 = kept offline).
     */
    public int push(String uid, String payloadJson) {
        if (uid == null || uid.isEmpty()) {
            throw new IllegalArgumentException("uid missing");
        }
        if (!(MiniJson.parse(payloadJson) instanceof Map)) {
            throw new IllegalArgumentException("payload is not a JSON object");
        }
        int id = nextMessageId.getAndIncrement();
        byte[] line = MPushClient.encodeLine("PUSH", String.valueOf(id), payloadJson);
        int delivered = 0;
        for (Session s : boundTo(uid)) {
            if (s.send(line)) {
                delivered++;
            }
        }
        if (delivered == 0) {
            synchronized (lock) {
                offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(payloadJson);
                lock.notifyAll();
            }
            log("push #%d for %s kept offline", id, uid);
        } else {
            log("push #%d for %s delivered to %d connection(s)", id, uid, delivered);
        }
        return delivered;
    }

    /** Sends KICK to, and unbinds, every connection bound to uid. Returns how many. */
    public int kick(String uid) {
        int kicked = 0;
        for (Session s : boundTo(uid)) {
            String device;
            synchronized (lock) {
                if (!uid.equals(s.boundUser)) {
                    continue;
                }
                s.boundUser = null;
                s.tags = null;
                device = s.deviceId;
                lock.notifyAll();
            }
            if (s.send(MPushClient.encodeLine("KICK", device, uid))) {
                kicked++;
            }
        }
        log("kick %s: %d connection(s)", uid, kicked);
        return kicked;
    }

    /** A copy of the messages kept offline for uid, oldest first. */
    public List<String> getOfflineMessages(String uid) {
        synchronized (lock) {
            List<String> l = offline.get(uid);
            return l == null ? new ArrayList<>() : new ArrayList<>(l);
        }
    }

    /** Removes and returns up to limit kept messages for uid, newest first. */
    public List<String> takeOfflineMessages(String uid, int limit) {
        synchronized (lock) {
            List<String> l = offline.get(uid);
            List<String> taken = new ArrayList<>();
            if (l == null) {
                return taken;
            }
            while (!l.isEmpty() && taken.size() < limit) {
                taken.add(l.remove(l.size() - 1));
            }
            if (l.isEmpty()) {
                offline.remove(uid);
            }
            lock.notifyAll();
            return taken;
        }
    }

    /** The bodies of the offline checks received so far, oldest first. */
    public List<String> getCheckBodies() {
        return new ArrayList<>(checkBodies);
    }

    /** User ids currently bound on some connection. */
    public Set<String> getBoundUsers() {
        Set<String> users = new LinkedHashSet<>();
        synchronized (lock) {
            for (Session s : sessions) {
                if (s.boundUser != null) {
                    users.add(s.boundUser);
                }
            }
        }
        return users;
    }

    public boolean isBound(String uid) {
        return getBoundUsers().contains(uid);
    }

    /** Waits until uid is bound on some connection; false on timeout. */
    public boolean awaitBound(String uid, long timeoutMs) throws InterruptedException {
        return await(() -> isBoundLocked(uid), timeoutMs);
    }

    /** Waits until exactly count TCP connections are open; false on timeout. */
    public boolean awaitConnectionCount(int count, long timeoutMs) throws InterruptedException {
        return await(() -> sessions.size() == count, timeoutMs);
    }

    private boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            while (!condition.getAsBoolean()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                lock.wait(left);
            }
            return true;
        }
    }

    private boolean isBoundLocked(String uid) {
        for (Session s : sessions) {
            if (uid.equals(s.boundUser)) {
                return true;
            }
        }
        return false;
    }

    private List<Session> boundTo(String uid) {
        List<Session> l = new ArrayList<>();
        synchronized (lock) {
            for (Session s : sessions) {
                if (uid.equals(s.boundUser)) {
                    l.add(s);
                }
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- TCP side

    private void acceptLoop(ServerSocket ss) {
        while (running && !ss.isClosed()) {
            Socket socket;
            try {
                socket = ss.accept();
            } catch (IOException e) {
                if (running && !ss.isClosed()) {
                    log("accept failed: %s", e);
                    pause(200);
                    continue;
                }
                break;
            }
            Session s = new Session(socket, nextSessionId.getAndIncrement());
            synchronized (lock) {
                if (!running) {
                    closeQuietly(socket);
                    break;
                }
                sessions.add(s);
                lock.notifyAll();
            }
            daemon(s::run, "push-session-" + s.id).start();
        }
    }

    /** One client connection. */
    private final class Session {
        final Socket socket;
        final int id;
        final OutputStream out;
        volatile boolean closed;
        // Guarded by lock.
        String deviceId;
        String helloUser;
        String boundUser;
        String tags;

        Session(Socket socket, int id) {
            this.socket = socket;
            this.id = id;
            OutputStream o = null;
            try {
                o = socket.getOutputStream();
            } catch (IOException e) {
                closeQuietly(socket);
            }
            this.out = o;
        }

        void run() {
            log("session %d: connected from %s", id, socket.getRemoteSocketAddress());
            try {
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(3 * heartbeatMs);
                MPushClient.LineReader in = new MPushClient.LineReader(socket.getInputStream());
                while (running && !closed) {
                    String line;
                    try {
                        line = in.readLine();
                    } catch (SocketTimeoutException e) {
                        log("session %d: silent for 3 heartbeats, closing", id);
                        break;
                    }
                    if (line == null) {
                        break;
                    }
                    if (!line.isEmpty()) {
                        handle(line);
                    }
                }
            } catch (IOException e) {
                if (!closed && running) {
                    log("session %d: %s", id, e);
                }
            } finally {
                close();
                String user;
                synchronized (lock) {
                    user = boundUser;
                    sessions.remove(this);
                    lock.notifyAll();
                }
                log("session %d: disconnected (user %s)", id, user);
            }
        }

        private void handle(String line) {
            String[] t = line.split(" ", -1);
            String a1 = MPushClient.arg(t, 1);
            String a2 = MPushClient.arg(t, 2);
            switch (t[0]) {
                case "HELLO":
                    synchronized (lock) {
                        deviceId = a1;
                        helloUser = a2;
                    }
                    log("session %d: hello device %s user %s version %s", id, a1, a2, MPushClient.arg(t, 3));
                    send(MPushClient.encodeLine("HELLO_OK", String.valueOf(heartbeatMs), String.valueOf(id)));
                    break;
                case "BIND":
                    if (a1 == null || a1.isEmpty()) {
                        send(MPushClient.encodeLine("BIND_FAIL", a1));
                        break;
                    }
                    synchronized (lock) {
                        boundUser = a1;
                        tags = a2;
                        lock.notifyAll();
                    }
                    log("session %d: bound %s (tags %s)", id, a1, a2);
                    send(MPushClient.encodeLine("BIND_OK", a1));
                    break;
                case "UNBIND": {
                    boolean ok;
                    synchronized (lock) {
                        // Fails only if another user is bound here; unbinding nothing is fine.
                        ok = boundUser == null || a1 == null || a1.isEmpty()
                                || a1.equals(boundUser);
                        if (ok) {
                            boundUser = null;
                            tags = null;
                            lock.notifyAll();
                        }
                    }
                    log("session %d: unbind %s %s", id, a1, ok ? "ok" : "failed");
                    send(MPushClient.encodeLine(ok ? "UNBIND_OK" : "UNBIND_FAIL", a1));
                    break;
                }
                case "PING":
                    send(MPushClient.encodeLine("PONG"));
                    break;
                case "ACK":
                    break;
                default:
                    send(MPushClient.encodeLine("ERROR", "unknown command " + t[0]));
            }
        }

        /** Writes one line; on failure closes the session and returns false. */
        boolean send(byte[] line) {
            if (closed || out == null) {
                return false;
            }
            try {
                synchronized (this) {
                    out.write(line);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                log("session %d: write failed: %s", id, e);
                close();
                return false;
            }
        }

        void close() {
            closed = true;
            closeQuietly(socket);
        }
    }

    // ---------------------------------------------------------------- HTTP side

    private void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (!"POST".equals(method)) {
                respond(ex, 405, error(405, "POST only"));
                return;
            }
            String uid = query.get("uid");
            if (path.endsWith(CHECK_OFFLINE_SUFFIX)) {
                handleCheck(ex, query);
            } else if (uid == null || uid.isEmpty()) {
                respond(ex, 400, error(400, "uid missing"));
            } else if (path.equals("/push")) {
                String body = readBody(ex);
                int delivered;
                try {
                    delivered = push(uid, body);
                } catch (IllegalArgumentException e) {
                    respond(ex, 400, error(400, e.getMessage()));
                    return;
                }
                respond(ex, 200, "{\"code\":200,\"success\":true,\"uid\":" + MiniJson.quote(uid)
                        + ",\"delivered\":" + delivered + ",\"stored\":" + (delivered == 0) + "}");
            } else if (path.equals("/kick")) {
                int kicked = kick(uid);
                respond(ex, 200, "{\"code\":200,\"success\":true,\"uid\":" + MiniJson.quote(uid)
                        + ",\"kicked\":" + kicked + "}");
            } else {
                respond(ex, 404, error(404, "no such path " + path));
            }
        } catch (RuntimeException e) {
            log("http error: %s", e);
            respond(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /**
     * The offline check. The app posts JSON {"header":{...},"body":{"uid","app_code","page",
     * "limit","token"},"v","format","appcode"[,"session"]}; uid is looked up in body, then
     * header, then the top level, then form fields or the query string.
     */
    private void handleCheck(HttpExchange ex, Map<String, String> query) throws IOException {
        String text = readBody(ex);
        checkBodies.add(text);
        Map<String, String> fields = new LinkedHashMap<>();
        String trimmed = text.trim();
        if (trimmed.startsWith("{")) {
            Object parsed;
            try {
                parsed = MiniJson.parse(trimmed);
            } catch (IllegalArgumentException e) {
                respond(ex, 400, error(400, e.getMessage()));
                return;
            }
            Map<?, ?> root = (Map<?, ?>) parsed;
            collect(fields, root);
            collect(fields, root.get("header"));
            collect(fields, root.get("body"));
        } else if (!trimmed.isEmpty()) {
            fields.putAll(parseForm(trimmed));
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            fields.putIfAbsent(e.getKey(), e.getValue());
        }
        String uid = fields.get("uid");
        if (uid == null || uid.isEmpty()) {
            respond(ex, 400, error(400, "uid missing"));
            return;
        }
        int limit = DEFAULT_CHECK_LIMIT;
        try {
            if (fields.get("limit") != null) {
                limit = Math.max(1, Integer.parseInt(fields.get("limit").trim()));
            }
        } catch (NumberFormatException ignored) {
            // keep the default
        }
        int total;
        List<String> taken;
        synchronized (lock) {
            total = getOfflineMessages(uid).size();
            taken = takeOfflineMessages(uid, limit);
        }
        StringBuilder b = new StringBuilder();
        b.append("{\"code\":200,\"success\":true,\"message\":\"ok\",\"data\":{\"page\":1,\"total\":")
                .append(total).append(",\"list\":[");
        for (int k = 0; k < taken.size(); k++) {
            if (k > 0) {
                b.append(',');
            }
            b.append(taken.get(k));
        }
        b.append("]}}");
        log("offline check for %s: %d message(s) handed out", uid, taken.size());
        respond(ex, 200, b.toString());
    }

    /** Copies the scalar members of a JSON object, later calls overriding earlier ones. */
    private static void collect(Map<String, String> into, Object jsonObject) {
        if (!(jsonObject instanceof Map)) {
            return;
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) jsonObject).entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map || v instanceof List) {
                continue;
            }
            into.put(String.valueOf(e.getKey()), v == null ? null : String.valueOf(v));
        }
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"success\":false,\"message\":" + MiniJson.quote(message) + "}";
    }

    private static void respond(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) >= 0) {
                buf.write(chunk, 0, n);
                if (buf.size() > MAX_BODY_BYTES) {
                    throw new IOException("request body too large");
                }
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** "a=1&b=2" (URL-encoded) to a map; null gives an empty map. */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(urlDecode(k), urlDecode(v));
        }
        return m;
    }

    // ---------------------------------------------------------------- helpers

    private void log(String format, Object... args) {
        if (verbose) {
            String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
            System.out.println("[pushserver " + time + "] " + String.format(format, args));
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- command line

    /** Args: [tcpPort [httpPort [bindHost [heartbeatMs]]]], defaults 5555 8095 127.0.0.1 60000. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && (args[0].equals("-h") || args[0].equals("--help"))) {
            System.out.println("usage: java pushserver.PushServer [tcpPort [httpPort [bindHost [heartbeatMs]]]]");
            return;
        }
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_TCP_PORT;
        int http = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT;
        String host = args.length > 2 ? args[2] : DEFAULT_HOST;
        int heartbeat = args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_HEARTBEAT_MS;
        PushServer server = new PushServer(host).setHeartbeatMs(heartbeat).start(tcp, http);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "push-shutdown"));
        new CountDownLatch(1).await(); // until killed
    }
}
