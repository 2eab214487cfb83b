/*
 * Robolectric tests of a purchase: before each test the game reports a role and calls pay, and the
 * pay activity is built from the intent the game started. The order the pay screen puts in its
 * WebView URL is decoded back to JSON, and the outcome of closing the screen is read from the last
 * log message under the app package, from toasts and from the GDTAction log. A result with code
 * "0" counts as paid while the page is on the pay URL; another code, or the same code after the
 * WebView moved to another host, ends as a failure on close.
 */
package com.priletra.sdk_youxin;

import static com.priletra.sdk_youxin.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.weldatra.paysdk.activity.YouXinWebPayActivity;
import com.weldatra.paysdk.config.MCHConstant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Used both to look up the pay screen's view ids by name and as the log tag of pay results.
     */
    private static final String PACKAGE = "com.example.sdk_youxin";

    private MainActivity game;
    private YouXinWebPayActivity payScreen;
    private WebView webView;

    /** The game enters with a role, then buys a 6 yuan product; the pay screen starts. */
    @Before
    public void startPay() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The role and server given here reappear in the order: player 77, hero, server 3/S3.
        game.reportEnterGame(0L, 77, 12, "hero", 3, "S3");
        // Price 6 reaches the pay page as "600", i.e. in hundredths.
        game.pay("s1", "gem", 6, "A100", "token", "sign");

        // getNextStartedActivity takes the intent off the shadow's queue, so a second startPay in
        // the same test reads the intent of the new pay call.
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(YouXinWebPayActivity.class.getName(), started.getComponent().getClassName());
        payScreen = Robolectric.buildActivity(YouXinWebPayActivity.class, started).setup().get();
        webView = payScreen.findViewById(payScreen.getResources()
                .getIdentifier("youxin_function_webview", "id", PACKAGE));
    }

    private void close() {
        payScreen.findViewById(payScreen.getResources()
                .getIdentifier("youxin_function_bt_close", "id", PACKAGE)).performClick();
    }

    private String lastPayResult() {
        List<String> log = logs(PACKAGE);
        return log.get(log.size() - 1);
    }

    /** The order that the pay screen sent to the pay page, read back from the loaded URL. */
    private JSONObject orderOnPage() throws Exception {
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        String payUrl = MCHConstant.getInstance().getYouxinWebPayUrl();
        // The URL must begin with the pay URL configured in the SDK, here the local host; the rest
        // is URL-safe Base64 of the order JSON.
        assertTrue(url, url.startsWith("http://localhost:18731/") && url.startsWith(payUrl));
        return new JSONObject(new String(
                Base64.getUrlDecoder().decode(url.substring(payUrl.length())), StandardCharsets.UTF_8));
    }

    @Test
    public void payLoadsTheOrderOnThePayPageAndClosingWithoutResultFails() throws Exception {
        JSONObject order = orderOnPage();
        assertEquals("gem", order.getString("title"));
        assertEquals("600", order.getString("price"));
        assertEquals("77", order.getString("game_player_id"));
        assertEquals("hero", order.getString("game_player_name"));
        assertEquals("3", order.getString("server_id"));
        assertEquals("S3", order.getString("server_name"));
        assertEquals("301", order.getString("game_id"));
        assertEquals("20", order.getString("promote_id"));

        // Closing without a reported result finishes the screen, shows a toast and logs the
        // failure with error 2.
        close();

        assertTrue(payScreen.isFinishing());
        assertEquals("未获取到支付结果", ShadowToast.getTextOfLatestToast());
        assertEquals("onPayFailed, error = 2, errorMsg = 2", lastPayResult());
    }

    @Test
    public void onlyCodeZeroFromThePayHostPays() throws Exception {
        // A code other than "0" is not a payment.
        payScreen.payResult("{\"code\":\"3\"}");
        close();
        assertEquals("onPayFailed, error = 2, errorMsg = 2", lastPayResult());

        // startPay is called by hand to open a fresh pay screen inside the same test; earlier log
        // entries stay, so only the last one is read.
        startPay();
        // The WebView leaves the pay host before the result arrives, so the code "0" that follows
        // must not count.
        webView.loadUrl("http://elsewhere.test/pay");
        payScreen.payResult("{\"code\":\"0\"}");
        close();
        assertEquals("a result from another host is ignored",
                "onPayFailed, error = 2, errorMsg = 2", lastPayResult());

        startPay();
        payScreen.payResult("{\"code\":\"0\"}");
        close();
        assertEquals("支付成功  ", ShadowToast.getTextOfLatestToast());
        assertEquals("onPaySuccess , msg = 0", lastPayResult());
        List<String> actions = logs("GDTAction");
        // The last GDTAction entry holds the purchase JSON after "PURCHASE "; price and value are
        // both 600, and the order number equals the extend field sent to the page.
        JSONObject purchase = new JSONObject(actions.get(actions.size() - 1).substring("PURCHASE ".length()));
        assertEquals("600", purchase.getString("price"));
        assertEquals("600", purchase.getString("value"));
        assertEquals(orderOnPage().getString("extend"), purchase.getString("ordernum"));
    }

    @Test
    public void backKeyClosesThePayScreenLikeTheButton() {
        payScreen.payResult("{\"code\":\"0\"}");

        // The back key does what the close button does: finish and report the stored result.
        payScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(payScreen.isFinishing());
        assertEquals("onPaySuccess , msg = 0", lastPayResult());
    }
}
