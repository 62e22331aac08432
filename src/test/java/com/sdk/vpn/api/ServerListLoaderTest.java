/*
 * Tests ServerListLoader and VpnController against a JDK HttpServer on a free local port whose
 * handler answers every request with the JSON in reply. The first four tests feed one reply each
 * and check ServerList's validation and error codes; the last two start a VPN through
 * VpnController and read OpenVPN's state listener. The release and held latches freeze one request
 * mid-flight: the handler counts down held, then blocks until release opens, so a test can act
 * while a server-list load is pending.
 */
package com.sdk.vpn.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ixvozo.wifiassist.AppRun;
import com.sdk.vpn.connection.ConnectionState;
import com.sdk.vpn.connection.VpnActivityCallback;
import com.sdk.vpn.connection.VpnController;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import de.blinkt.openvpn.OpenVPN;
import de.blinkt.openvpn.OpenVPN.StateListener;
import de.blinkt.openvpn.OpenVpnManagementThread;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerListLoaderTest {
    private HttpServer server;
    /**
     * Read on the server's handler threads, hence volatile; it must be set before any request
     * arrives.
     */
    private volatile String reply;
    /** When set, the next request waits for it, after counting down {@link #held}. */
    private volatile CountDownLatch release;
    private volatile CountDownLatch held;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl is pointed at it below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            CountDownLatch wait = release;
            if (wait != null) {
                // Cleared before waiting so only one request is held; later requests, such as the
                // restarted attempt's, are answered at once.
                release = null;
                held.countDown();
                try {
                    wait.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool lets new requests be served while one handler thread blocks on release;
        // without an executor the server would handle them one at a time on its dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // The %s placeholder is kept for ServerListLoader to format.
        ServerListLoader.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/%s";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ServerList discover(String json) {
        reply = json;
        return new ServerListLoader(RuntimeEnvironment.getApplication()).discover();
    }

    /** The host of a VPN start that consent was given for. */
    private final VpnActivityCallback host = new VpnActivityCallback() {
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
        }

        @Override
        public void onState(ConnectionState state) {
        }
    };

    /**
     * Two servers, only the first with a geo block, and the requester's country is DE.
     */
    private static final String SERVERS = "{\"return_code\":{\"0\":\"OK\"},\"data\":{\"requester_geo\":{\"country_code\":\"DE\"},"
            + "\"ips\":[{\"ip\":\"10.1.0.1\",\"ports\":[443],\"udp_ports\":[1194],\"geo\":{\"country\":\"Germany\",\"country_code\":\"DE\"}},"
            + "{\"ip\":\"10.1.0.2\",\"ports\":[443],\"udp_ports\":[1194]}]}}";

    @Test
    public void successfulReplyListsItsServers() {
        ServerList list = discover(SERVERS);

        assertTrue(list.validate());
        assertEquals(2, list.getServers().size());
        assertEquals("DE", list.getCountryCode());
        // The servers come back as ServerInfo objects in the reply's order, so entry 0 is
        // 10.1.0.1.
        assertEquals("10.1.0.1", ((ServerInfo) list.getServers().get(0)).ips.get(0));
    }

    @Test
    public void serverErrorCodeFailsTheReply() {
        ServerList list = discover("{\"return_code\":{\"4002\":\"Device not registered\"}}");

        assertFalse(list.validate());
        // The non-zero return_code key becomes the error code and its value the error text.
        assertEquals(4002, ((ServerError) list.getErrors().get(0)).code);
        assertEquals("Device not registered", ((ServerError) list.getErrors().get(0)).getText(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void replyWithoutReturnCodeIsAnError() {
        ServerList list = discover("{\"data\":{\"requester_geo\":{\"country_code\":\"DE\"},\"ips\":[{\"ip\":\"10.1.0.1\"}]}}");

        assertFalse(list.validate());
        assertEquals(1, list.getErrors().size());
        // Without return_code the reply gives a single error, -14, even though its data part is
        // well formed.
        assertEquals(-14, ((ServerError) list.getErrors().get(0)).code);
    }

    @Test
    public void emptyServerListIsRejected() {
        ServerList list = discover("{\"return_code\":{\"0\":\"OK\"},\"data\":{\"requester_geo\":{\"country_code\":\"DE\"},\"ips\":[]}}");

        assertFalse(list.validate());
        // An empty ips list is rejected with -12.
        assertEquals(-12, ((ServerError) list.getErrors().get(0)).code);
    }

    @Test
    public void restartWhileTheServerListLoadsStartsOnlyTheNewAttemptsProfile() throws Exception {
        reply = SERVERS;
        // held opens once the first request reaches the handler; first stays closed until the test
        // lets that request answer.
        held = new CountDownLatch(1);
        CountDownLatch first = new CountDownLatch(1);
        release = first;
        ShadowVpnService.setPrepareResult(null);
        List<String> states = new CopyOnWriteArrayList<>();
        StateListener listener = (state, message, resId, level) -> states.add(state);
        OpenVPN.addStateListener(listener);
        try {
            VpnController.start(RuntimeEnvironment.getApplication(), host);
            // Waits until the first start's server-list request is held in the handler.
            assertTrue(held.await(30, TimeUnit.SECONDS));
            // Restarted while that request is pending; the new attempt's request is answered at
            // once because release was cleared.
            VpnController.restart(RuntimeEnvironment.getApplication(), host);
            AppRun.await("new attempt's profile up", OpenVpnManagementThread::isRunning);
            // Only now does the first attempt get its reply, after the new profile is already up.
            first.countDown();
            // The first attempt's thread is found by its class's simple name, VpnStartThread; the
            // wait ends once none is alive.
            AppRun.await("first attempt over", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getClass().getSimpleName().equals("VpnStartThread")));
            // Exactly one CONNECTED shows that the first attempt, answered late, did not bring up
            // a profile of its own.
            assertEquals(1, states.stream().filter("CONNECTED"::equals).count());
        } finally {
            // Counted down again so a failed assertion cannot leave a handler thread blocked.
            first.countDown();
            OpenVPN.removeStateListener(listener);
            OpenVpnManagementThread.stopOpenVPN();
        }
    }

    @Test
    public void profileGivesTheServerPortsInAsciiDigitsWhateverThePhonesLanguage() {
        reply = SERVERS;
        ShadowVpnService.setPrepareResult(null);
        List<String> remotes = new CopyOnWriteArrayList<>();
        StateListener listener = (state, message, resId, level) -> remotes.add(message);
        Locale phone = Locale.getDefault();
        // ar-EG formats numbers with non-ASCII digits by default, so any locale-dependent
        // formatting of the port would show in the remote line.
        Locale.setDefault(new Locale("ar", "EG"));
        OpenVPN.addStateListener(listener);
        try {
            VpnController.start(RuntimeEnvironment.getApplication(), host);
            AppRun.await("profile up", OpenVpnManagementThread::isRunning);
            // The last state message holds the remote line: the first server's IP, its UDP port
            // 1194 and udp.
            assertEquals("10.1.0.1 1194 udp", remotes.get(remotes.size() - 1));
        } finally {
            // Restored in finally so later tests run in the original default locale.
            Locale.setDefault(phone);
            OpenVPN.removeStateListener(listener);
            OpenVpnManagementThread.stopOpenVPN();
        }
    }
}
