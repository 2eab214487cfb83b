/*
 * Robolectric tests of the two HTTP initializers against a local HttpServer on port 18731, started
 * before the activity, whose start-up sends the logo request; setup waits until the logo address
 * is filled. Requests are read back by decoding the stored body as URL-safe Base64 JSON, and
 * answers are set as standard Base64 text in the answer field, which the server thread reads.
 * Answers come back on the main looper, so await sleeps and idles it until a condition holds, for
 * at most 500 rounds of 20 ms. The initializers are obtained through getInstance, and the failure
 * test checks that values kept from earlier answers stay unchanged.
 */
package com.weldatra.paysdk.makchiu;

import static com.priletra.sdk_youxin.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.priletra.sdk_youxin.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Base64;

/**
 * The YouXin server of channel_config.xml (localhost:18731) is played by a server of the test's
 * own: it keeps the last request and answers with the body the test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpInitializersTest {

    /**
     * Logo answer with status "1"; tests encode it and vary the status to see which answers are
     * accepted.
     */
    private static final String LOGO = "{\"data\":\"http://localhost:18731/logo.png\","
            + "\"icon\":\"http://localhost:18731/icon.png\",\"status\":\"1\",\"return_code\":\"200\"}";

    private HttpServer server;
    /**
     * volatile because the server's handler thread reads answer and writes lastPath and lastBody
     * while the test thread reads them.
     */
    private volatile String answer;
    private volatile String lastPath;
    private volatile String lastBody;
    private MainActivity activity;

    @Before
    public void startServerThenGame() throws Exception {
        answer = base64(LOGO);
        // Backlog 0 means the system default; the port must match the configured server, so a port
        // already in use makes setup fail.
        server = HttpServer.create(new InetSocketAddress("localhost", 18731), 0);
        // One handler for every path: it records the path and raw body, then answers 200 with the
        // current answer whatever was asked.
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the string length, so non-ASCII
            // answers are sent whole.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks until the start-up logo request has been answered, so every test starts from that
        // state.
        await(() -> !LogoInitializer.getInstance().getLogoAddress().isEmpty());
    }

    @After
    public void stopServer() {
        // Delay 0 closes at once, freeing the port for the next test's server.
        server.stop(0);
    }

    private static String base64(String json) {
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject lastRequest() throws Exception {
        // Requests arrive URL-safe Base64 encoded, while base64 encodes answers with the standard
        // alphabet.
        return new JSONObject(new String(Base64.getUrlDecoder().decode(lastBody), StandardCharsets.UTF_8));
    }

    /** Runs the main looper until done holds; the answers come back on it. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one already true returns at once; after
        // 500 rounds, about 10 s of sleep, the test fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("no answer in time", i < 500);
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static long answersLogged(String tag) {
        // Counts logged answers of either kind, success or the fetch failure message, so a test
        // can wait for a reply that changed no value.
        return logs(tag).stream().filter(m -> m.startsWith("Mak post success") || m.equals("抓取失败")).count();
    }

    @Test
    public void initLogoAtStartSendsTheDeviceAndReadsTheLogo() throws Exception {
        LogoInitializer logo = LogoInitializer.getInstance();
        // The request was made during setup; lastPath and lastBody still hold it.
        assertEquals("/logo/download", lastPath);
        JSONObject sent = lastRequest();
        assertEquals("301", sent.getString("game_id"));
        assertEquals("20", sent.getString("promote_id"));
        assertTrue(sent.toString(), Arrays.asList("device", "imei", "system_version", "device_name",
                "net_operator", "net_model").stream().allMatch(sent::has));
        // The expected name is the value Robolectric's Build fields report.
        assertEquals("robolectric", sent.getString("device_name"));
        assertEquals("http://localhost:18731/logo.png", logo.getLogoAddress());
        assertEquals("http://localhost:18731/icon.png", logo.getIconAddress());
        assertEquals("1", logo.getStatus());

        // An answer with status "2" makes the initializer store status "0", which the await waits
        // for.
        answer = base64(LOGO.replace("\"status\":\"1\"", "\"status\":\"2\""));
        logo.initLogo(activity);
        await(() -> logo.getStatus().equals("0"));
    }

    @Test
    public void checkDeviceSendsPhoneAndCodeAndReadsTheAnswer() throws Exception {
        CheckDeviceVerificationCodeInitializer check = CheckDeviceVerificationCodeInitializer.getInstance();
        List<Object> told = new ArrayList<>();
        // A main-looper handler that collects every message object, to see what the initializer
        // passes on.
        Handler handler = new Handler(Looper.getMainLooper(), message -> told.add(message.obj));
        // Before any answer the code is empty, and the call stores the handler as mHandler.
        assertEquals("", check.getcheckDeviceVerificationCode(handler));
        assertSame(handler, check.mHandler);

        answer = base64("{\"num\":\"8899\",\"status\":\"1\",\"return_code\":\"200\",\"return_msg\":\"ok\"}");
        check.initcheckdevice(activity, "13800000000", "123456");
        await(() -> !check.getcheckDeviceVerificationCode(null).isEmpty());

        assertEquals("/device/check_code", lastPath);
        assertEquals("13800000000", lastRequest().getString("phone"));
        assertEquals("123456", lastRequest().getString("code"));
        assertEquals("8899", check.getcheckDeviceVerificationCode(null));
        // The handler got exactly one message, the code from the answer.
        assertEquals(Arrays.asList("8899"), told);
        assertEquals("1", check.getStatus());
        assertEquals("200", check.getReturn_code());
        assertEquals("ok", check.getReturn_msg());
    }

    @Test
    public void badAnswersAndARefusedConnectionKeepTheEarlierValues() throws Exception {
        LogoInitializer logo = LogoInitializer.getInstance();
        CheckDeviceVerificationCodeInitializer check = CheckDeviceVerificationCodeInitializer.getInstance();
        // All four check values joined into one string, compared after each bad answer.
        String checkBefore = check.getcheckDeviceVerificationCode(null) + check.getStatus()
                + check.getReturn_code() + check.getReturn_msg();

        // Three cases in turn: text that is not Base64, JSON that is not Base64 encoded, and, for
        // null, a stopped server so the connection is refused.
        for (String bad : new String[] {"Unable to open file!", "{\"status\":\"2\"}", null}) {
            if (bad == null) {
                server.stop(0);
            } else {
                answer = bad;
            }
            long logoAnswers = answersLogged("LogoInitializer");
            long checkAnswers = answersLogged("CheckDeviceVerificationCodeInitializer");
            logo.initLogo(activity);
            check.initcheckdevice(activity, null, null);
            // Waits for one more logged answer from each initializer, since a bad answer leaves no
            // changed value to wait for.
            await(() -> answersLogged("LogoInitializer") > logoAnswers
                    && answersLogged("CheckDeviceVerificationCodeInitializer") > checkAnswers);

            assertEquals(bad, "http://localhost:18731/logo.png", logo.getLogoAddress());
            assertEquals(bad, "http://localhost:18731/icon.png", logo.getIconAddress());
            assertEquals(bad, "1", logo.getStatus());
            assertEquals(bad, checkBefore, check.getcheckDeviceVerificationCode(null) + check.getStatus()
                    + check.getReturn_code() + check.getReturn_msg());
        }
        // At least one of the three cases reached the logo initializer's failure branch.
        assertTrue(logs("LogoInitializer").contains("抓取失败"));
    }
}
