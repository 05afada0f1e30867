package com.lorvilio.dguard_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.DguardSplash;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import videoserver.VideoServer;

/**
 * Test helpers: servers stored the way the new-server screen stores them, the connect of the
 * server list, and waiting for the app.
 */
public final class TestApp {

    /** The port that the cloud setting monuv_host names; other tests take a free port. */
    public static final int CLOUD_PORT = 8090;

    private TestApp() {
    }

    /**
     * Clears what the app keeps in static fields between screens (session, current server,
     * dialogs, the shared Picasso), so that each test starts as a new app does. Picasso's shutdown
     * finishes on the main looper, so it runs here, in the test that made it; twice, as work that
     * was due on the looper may have asked for a new Picasso.
     */
    public static void reset() {
        for (int i = 0; i < 2; i++) {
            PabloPicasso.kill(null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        SessionManager.reset();
        SessionTimeOutUtil.setServer(null);
        ServidorBusiness.setCurrentInstance(null);
        MiscUtil.mMaterialDialog = null;
        MiscUtil.progressDialog = null;
    }

    /** Stores a server as ServerNewActivity does (new id, first OEM system) and returns its id. */
    public static String storeServer(Context context, String nome, String ip, int porta,
            String login, String senha) {
        // A Realm object may only be created and changed inside a write transaction. The commit
        // makes the server visible to the app's own queries.
        Realm realm = new DatabaseManager(context).getRealm();
        realm.beginTransaction();
        Servidor servidor = realm.createObject(Servidor.class);
        servidor.setId(UUID.randomUUID().toString());
        servidor.setNome(nome);
        servidor.setEnderecoIp(ip);
        servidor.setHost(ip);
        servidor.setPorta(porta);
        servidor.setLogin(login);
        servidor.setSenha(senha);
        servidor.setSistemaOem("dguardcenter");
        realm.commitTransaction();
        return servidor.getId();
    }

    /**
     * Runs the main looper (and so the app's @UiThread and delayed work), its clock going 50 ms a
     * turn, until the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, not looper time. Each turn moves the looper clock 50
        // ms, so delayed app work runs much faster than real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The condition is checked only after a turn, so even a condition that already holds
            // costs one 50 ms turn.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            try {
                // Background threads, such as network calls, need real time to finish. Moving the
                // looper clock does not advance them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that the given one starts. */
    public static Intent nextStarted(Activity activity) {
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the lambda keeps it in the
        // array. Calling it again would give the next intent or null.
        waitUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    /** Connects from the server list (a tap on the server) and returns the intent it starts. */
    public static Intent connect(String idServer) {
        ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        // The list activity itself is passed as the context the connect uses.
        list.connectServer(idServer, list);
        return nextStarted(list);
    }

    /** Connects to a stored admin server on the stand-in and opens the main screen it starts. */
    public static DGuardMainActivity openMain(Context context, VideoServer server) {
        String id = storeServer(context, "Central", "127.0.0.1", server.port(), "admin", "admin");
        return Robolectric.buildActivity(DGuardMainActivity.class, mainIntent(connect(id)))
                .setup().visible().get();
    }

    /** The main screen's intent after a connect started the given one (the company's splash). */
    public static Intent mainIntent(Intent started) {
        // Any other started screen is already the main screen's intent and is handed back
        // unchanged.
        if (started.getComponent().getClassName().equals(DguardSplash.class.getName())) {
            // the stand-in's company has a logo: its splash shows it, then opens the main screen
            return nextStarted(Robolectric.buildActivity(DguardSplash.class, started).setup().get());
        }
        return started;
    }

    /** A step of a test that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Takes the step, lets the app run on for about a second, and returns what one of its threads
     * threw meanwhile (a crash off the main thread), or null. A throw on the main thread comes out
     * here as it is.
     */
    public static Throwable crashOf(Step step) throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // Only the first throw is kept. Later throws from other threads are dropped.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.compareAndSet(null, e));
        try {
            step.run();
            // At most 20 turns of 50 ms looper time plus 50 ms of real sleep, about one second.
            // The loop stops early at the first throw.
            for (int i = 0; i < 20 && thrown.get() == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } finally {
            // The earlier handler comes back even when the step throws, so later tests keep the
            // runner's handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown.get();
    }

    /**
     * Stands in the stopped stand-in's place on its port: the app's requests wait there, one at a
     * time, until the test answers them; closing it drops the one waiting.
     */
    public static final class Held implements AutoCloseable {
        /**
         * The socket is created unbound so that SO_REUSEADDR can be set before bind. Setting it
         * after bind has no defined effect.
         */
        private final ServerSocket listener = new ServerSocket();
        /**
         * The one request now held. answer() and close() act on it.
         */
        private Socket request;

        public Held(VideoServer server) throws IOException {
            int port = server.port();
            // Stopping frees the port only once the server's accepting thread has closed its
            // socket. The bind below is therefore retried.
            server.stop();
            listener.setReuseAddress(true);
            // accept() gives up after 10 s with SocketTimeoutException, so a test whose app never
            // asks fails instead of hanging.
            listener.setSoTimeout(10000);
            // (the stand-in's socket is closed as its accepting thread leaves)
            waitUntil(() -> {
                try {
                    listener.bind(new InetSocketAddress("127.0.0.1", port));
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
        }

        /** Waits for the app's next request and returns its path, without the query. */
        public String next() throws IOException {
            request = listener.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.ISO_8859_1));
            // Request line "GET /camera.cgi?camera=1 HTTP/1.1": its second field, cut at '?',
            // gives "/camera.cgi".
            String path = in.readLine().split(" ")[1].split("\\?")[0];
            // The headers are read up to the blank line so the request is consumed before the
            // answer is written. A request body is never read.
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // (a GET: its headers end the request)
            }
            return path;
        }

        /** Answers the waiting request with the text, as the video server does. */
        public void answer(String text) throws IOException {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            OutputStream out = request.getOutputStream();
            // Content-Length counts UTF-8 bytes, not chars: "Calçada" is 7 chars but 8 bytes. The
            // header lines are plain ASCII.
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
            // Connection: close and closing the socket end the response, so the client reads no
            // further.
            request.close();
        }

        @Override
        public void close() throws IOException {
            // Null when no request has come yet.
            if (request != null) {
                request.close();
            }
            listener.close();
        }
    }
}
