/*
 * Stands in for the outside push client library's connection engine, which can't be had here.
 * This project's own small replacement, written from its callers (MPush, PusherService); it
 * speaks the plain line protocol of this project's stand-in server (stubs/pushserver), not the
 * real library's protocol.
 *
 * Wire format: one line per message, "CMD arg arg ...\n", every argument URL-encoded (UTF-8) and
 * "~" standing for an empty or missing argument.
 *   client -> server: HELLO deviceId userId clientVersion osName osVersion | BIND userId tags |
 *                     UNBIND userId | PING | ACK messageId
 *   server -> client: HELLO_OK heartbeatMillis sessionId | BIND_OK userId | BIND_FAIL userId |
 *                     UNBIND_OK userId | UNBIND_FAIL userId | PUSH messageId payload |
 *                     KICK deviceId userId | PONG | ERROR text
 */
package com.mpush.client;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.mpush.android.MPushLog;
import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.api.Constants;
import com.mpush.api.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * One TCP connection to the push server, run by a daemon reader thread; writes go through one
 * daemon writer thread, so no caller ever touches the network itself. Listener calls are posted
 * to the main looper.
 */
public final class MPushClient implements Client {

    static final int CONNECT_TIMEOUT_MS = 10_000;
    /** Read timeout until the server names its heartbeat in HELLO_OK. */
    static final int DEFAULT_HEARTBEAT_MS = 60_000;
    /** Heartbeat periods without any line from the server before the connection is dropped. */
    static final int MAX_MISSED_HEARTBEATS = 2;
    static final long MIN_BACKOFF_MS = 1_000;
    static final long MAX_BACKOFF_MS = 60_000;
    static final int MAX_LINE_BYTES = 8 * 1024 * 1024;

    private interface Event {
        void fire(ClientListener listener);
    }

    /** State of one socket; a reconnect makes a new one. */
    private static final class Connection {
        final Socket socket = new Socket();
        final String address;
        volatile OutputStream out;
        volatile boolean open;
        volatile boolean handshaked;

        Connection(String address) {
            this.address = address;
        }
    }

    private final Logger log = new MPushLog();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "push-client-writer");
            t.setDaemon(true);
            return t;
        }
    });
    private final Object lock = new Object();

    private volatile ClientConfig config;

    // Guarded by lock.
    private Thread worker;
    private Connection connection;
    private int generation;
    private boolean running;
    private volatile boolean destroyed;
    private boolean backingOff;
    private String userId;
    private String tags;

    public MPushClient(ClientConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config == null");
        }
        this.config = config;
        this.userId = emptyToNull(config.getUserId());
    }

    /** Replaces the settings; the server address is read again on the next connect. */
    public void setConfig(ClientConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public ClientConfig getConfig() {
        return config;
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (destroyed) {
                log.w("start() after destroy() ignored");
                return;
            }
            if (worker != null && worker.isAlive()) {
                if (backingOff) {
                    worker.interrupt(); // retry now instead of after the back-off
                }
                return;
            }
            running = true;
            final int gen = ++generation;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runLoop(gen);
                }
            }, "push-client-" + gen);
            worker.setDaemon(true);
            worker.start();
        }
    }

    @Override
    public void stop() {
        Thread w;
        Connection c;
        synchronized (lock) {
            running = false;
            generation++;
            w = worker;
            worker = null;
            c = connection;
        }
        if (w != null) {
            w.interrupt();
        }
        if (c != null) {
            closeAfterPendingWrites(c);
        }
    }

    @Override
    public void destroy() {
        synchronized (lock) {
            if (destroyed) {
                return;
            }
            destroyed = true;
        }
        stop();
        writer.shutdown(); // already queued writes (e.g. UNBIND) and the close still run
    }

    @Override
    public boolean isConnected() {
        Connection c;
        synchronized (lock) {
            c = connection;
        }
        return c != null && c.open;
    }

    /** Binds userId now if the handshake is done, otherwise right after it (and after reconnects). */
    public void bindUser(String user, String userTags) {
        if (user == null || user.isEmpty()) {
            log.w("bindUser ignored: empty user id");
            return;
        }
        Connection c;
        synchronized (lock) {
            userId = user;
            tags = userTags;
            c = connection;
        }
        if (c != null && c.handshaked) {
            send(c, "BIND", user, userTags);
        }
    }

    /** Forgets the bound user and tells the server if connected. */
    public void unbindUser() {
        String u;
        Connection c;
        synchronized (lock) {
            u = userId;
            userId = null;
            tags = null;
            c = connection;
        }
        if (u != null && c != null && c.handshaked) {
            send(c, "UNBIND", u);
        }
    }

    /** Sends a heartbeat if connected; returns false if there is no handshaken connection. */
    public boolean healthCheck() {
        Connection c;
        synchronized (lock) {
            c = connection;
        }
        if (c != null && c.open && c.handshaked) {
            send(c, "PING");
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        Connection c;
        String u;
        synchronized (lock) {
            c = connection;
            u = userId;
        }
        ClientConfig cfg = config;
        return "MPushClient{server=" + cfg.getAllotServer()
                + ", deviceId=" + cfg.getDeviceId()
                + ", userId=" + u
                + ", connected=" + (c != null && c.open)
                + ", handshakeOk=" + (c != null && c.handshaked)
                + ", destroyed=" + destroyed + "}";
    }

    // ---------------------------------------------------------------- connection thread

    private boolean isCurrent(int gen) {
        synchronized (lock) {
            return running && !destroyed && gen == generation;
        }
    }

    private void runLoop(int gen) {
        long backoff = MIN_BACKOFF_MS;
        try {
            while (isCurrent(gen)) {
                boolean handshaked = connectOnce(gen);
                if (!isCurrent(gen)) {
                    break;
                }
                if (handshaked) {
                    backoff = MIN_BACKOFF_MS;
                }
                log.i("reconnecting in %d ms", backoff);
                synchronized (lock) {
                    backingOff = true;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e) {
                    // stop() or start(): the loop condition decides
                } finally {
                    synchronized (lock) {
                        backingOff = false;
                    }
                }
                backoff = Math.min(backoff * 2, MAX_BACKOFF_MS);
            }
        } finally {
            synchronized (lock) {
                if (worker == Thread.currentThread()) {
                    worker = null;
                }
            }
        }
    }

    /** One connection from connect to close; returns whether the handshake succeeded. */
    private boolean connectOnce(int gen) {
        final ClientConfig cfg = config;
        String server = cfg.getAllotServer();
        InetSocketAddress address = parseAddress(server);
        if (address == null) {
            log.e(null, "bad push server address \"%s\", expected host:port", server);
            return false;
        }
        final Connection c = new Connection(server);
        synchronized (lock) {
            if (!(running && !destroyed && gen == generation)) {
                return false;
            }
            connection = c; // registered first, so stop() can abort a hanging connect
        }
        try {
            c.socket.connect(address, CONNECT_TIMEOUT_MS);
            c.socket.setTcpNoDelay(true);
            c.socket.setKeepAlive(true);
            c.socket.setSoTimeout(DEFAULT_HEARTBEAT_MS);
            c.out = c.socket.getOutputStream();
            LineReader in = new LineReader(c.socket.getInputStream());
            c.open = true;
            log.i("connected to %s", server);
            post(false, new Event() {
                @Override
                public void fire(ClientListener l) {
                    l.onConnected(MPushClient.this);
                }
            });
            send(c, "HELLO", cfg.getDeviceId(), cfg.getUserId(), cfg.getClientVersion(),
                    "android", Build.VERSION.RELEASE);
            int missed = 0;
            while (isCurrent(gen)) {
                String line;
                try {
                    line = in.readLine();
                } catch (SocketTimeoutException e) {
                    if (++missed > MAX_MISSED_HEARTBEATS) {
                        log.w("no answer from %s for %d heartbeats, dropping", server, missed);
                        break;
                    }
                    send(c, "PING");
                    continue;
                }
                if (line == null) {
                    log.i("server %s closed the connection", server);
                    break;
                }
                missed = 0;
                if (!line.isEmpty()) {
                    handle(c, line);
                }
            }
        } catch (IOException e) {
            if (isCurrent(gen)) {
                log.w("connection to %s failed: %s", server, e);
            }
        } finally {
            closeQuietly(c.socket);
            synchronized (lock) {
                if (connection == c) {
                    connection = null;
                }
            }
            if (c.open) {
                c.open = false;
                log.i("disconnected from %s", server);
                post(true, new Event() {
                    @Override
                    public void fire(ClientListener l) {
                        l.onDisConnected(MPushClient.this);
                    }
                });
            }
        }
        return c.handshaked;
    }

    private void handle(Connection c, String line) throws IOException {
        String[] t = line.split(" ", -1);
        final String a1 = arg(t, 1);
        final String a2 = arg(t, 2);
        switch (t[0]) {
            case "HELLO_OK": {
                int hb = parseInt(a1, DEFAULT_HEARTBEAT_MS);
                final int heartbeat = hb > 0 ? hb : DEFAULT_HEARTBEAT_MS;
                c.socket.setSoTimeout(heartbeat);
                c.handshaked = true;
                log.i("handshake ok, heartbeat %d ms, session %s", heartbeat, a2);
                post(false, new Event() {
                    @Override
                    public void fire(ClientListener l) {
                        l.onHandshakeOk(MPushClient.this, heartbeat);
                    }
                });
                String u;
                String tg;
                synchronized (lock) {
                    u = userId;
                    tg = tags;
                }
                if (u != null) {
                    send(c, "BIND", u, tg);
                }
                break;
            }
            case "BIND_OK":
            case "BIND_FAIL": {
                final boolean ok = t[0].equals("BIND_OK");
                post(false, new Event() {
                    @Override
                    public void fire(ClientListener l) {
                        l.onBind(ok, a1);
                    }
                });
                break;
            }
            case "UNBIND_OK":
            case "UNBIND_FAIL": {
                final boolean ok = t[0].equals("UNBIND_OK");
                post(false, new Event() {
                    @Override
                    public void fire(ClientListener l) {
                        l.onUnbind(ok, a1);
                    }
                });
                break;
            }
            case "PUSH": {
                final int id = parseInt(a1, 0);
                final byte[] content = (a2 == null ? "" : a2).getBytes(Constants.UTF_8);
                post(false, new Event() {
                    @Override
                    public void fire(ClientListener l) {
                        l.onReceivePush(MPushClient.this, content, id);
                    }
                });
                send(c, "ACK", String.valueOf(id));
                break;
            }
            case "KICK": {
                synchronized (lock) {
                    if (a2 == null || a2.equals(userId)) {
                        userId = null; // the server has unbound it; don't bind it again on reconnect
                        tags = null;
                    }
                }
                log.w("kicked: device %s, user %s", a1, a2);
                post(false, new Event() {
                    @Override
                    public void fire(ClientListener l) {
                        l.onKickUser(a1, a2);
                    }
                });
                break;
            }
            case "PONG":
                break;
            case "ERROR":
                log.w("server error: %s", a1);
                break;
            default:
                log.w("unknown line from server: %s", t[0]);
        }
    }

    // ---------------------------------------------------------------- helpers

    private void post(final boolean evenAfterDestroy, final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!evenAfterDestroy && destroyed) {
                    return;
                }
                ClientListener listener = config.getClientListener();
                if (listener != null) {
                    event.fire(listener);
                }
            }
        });
    }

    private void send(final Connection c, String cmd, String... args) {
        final byte[] bytes = encodeLine(cmd, args);
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    OutputStream out = c.out;
                    if (out == null || c.socket.isClosed()) {
                        return;
                    }
                    try {
                        out.write(bytes);
                        out.flush();
                    } catch (IOException e) {
                        log.w("write to %s failed: %s", c.address, e);
                        closeQuietly(c.socket); // the reader notices and reconnects
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // destroyed: nothing more is sent
        }
    }

    private void closeAfterPendingWrites(final Connection c) {
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    closeQuietly(c.socket);
                }
            });
        } catch (RejectedExecutionException e) {
            closeQuietly(c.socket);
        }
    }

    /** One protocol line; the push server stand-in writes its lines with it too. */
    public static byte[] encodeLine(String cmd, String... args) {
        StringBuilder sb = new StringBuilder(cmd);
        for (String a : args) {
            sb.append(' ').append(encodeArg(a));
        }
        sb.append('\n');
        return sb.toString().getBytes(Constants.UTF_8);
    }

    static String encodeArg(String s) {
        if (s == null || s.isEmpty()) {
            return "~";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Decoded argument i, "" for "~", or null when the line has no such argument. */
    public static String arg(String[] tokens, int i) {
        if (i >= tokens.length) {
            return null;
        }
        String s = tokens[i];
        if (s.equals("~")) {
            return "";
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "host:port", optionally with a scheme ("tcp://") or a path; null if unusable. */
    static InetSocketAddress parseAddress(String server) {
        if (server == null) {
            return null;
        }
        String s = server.trim();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        int slash = s.indexOf('/');
        if (slash >= 0) {
            s = s.substring(0, slash);
        }
        int colon = s.lastIndexOf(':');
        if (colon <= 0 || colon == s.length() - 1) {
            return null;
        }
        String host = s.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        int port = parseInt(s.substring(colon + 1), -1);
        if (port <= 0 || port > 65535) {
            return null;
        }
        return new InetSocketAddress(host, port); // resolves here, on the connection thread
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    /**
     * Line reader over bytes that keeps a partly read line across read timeouts (a
     * BufferedReader may lose it).
     */
    public static final class LineReader {
        private final InputStream in;
        private final byte[] buf = new byte[8192];
        private int pos;
        private int len;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        public LineReader(InputStream in) {
            this.in = in;
        }

        /** The next line without its end, or null at end of stream. */
        public String readLine() throws IOException {
            while (true) {
                if (pos >= len) {
                    int n = in.read(buf);
                    if (n < 0) {
                        return null;
                    }
                    pos = 0;
                    len = n;
                }
                while (pos < len) {
                    byte b = buf[pos++];
                    if (b == '\n') {
                        String s = new String(line.toByteArray(), Constants.UTF_8);
                        line.reset();
                        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
                    }
                    line.write(b);
                    if (line.size() > MAX_LINE_BYTES) {
                        throw new IOException("line too long");
                    }
                }
            }
        }
    }
}
