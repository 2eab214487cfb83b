/*
 * Shows a payment page in a WebView and reports the outcome to the SDK's payment callback when the
 * user leaves. onCreate reads the order fields from the launching intent's extras, wires the close
 * button, WebView clients and settings, exposes this activity to page scripts as "android", then
 * calls toWebPay to load the pay URL with the fields appended. Page script calls payResult, which
 * on the UI thread stores the parsed result in payResult and youxin_paySuccess, but only while the
 * WebView shows the pay host. The close button and the back key read youxin_paySuccess to send
 * callback "0" when the page reported code "0", and "2" otherwise, then finish.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悠信支付界面
 */
public class YouXinWebPayActivity  extends Activity
{
    private WebView youxin_function_webView;
    private Button youxin_function_bt_close;

    /**
     * Order fields copied from the intent extras; toWebPay sends game_id and game_appid from
     * ChannelAndGameInfo rather than from these two fields.
     */
    private String user_id;
    private String price;
    private String title;
    private String body;
    private String game_id;
    private String game_appid;
    private String extend;
    private String sdk_version;
    private String server_id;
    private String server_name;
    private String game_player_id;
    private String game_player_name;

    /**
     * Set to true only by payResult on a page result with code "0"; any later result with another
     * code sets it back to false, so the last accepted result decides what closing reports.
     */
    private boolean youxin_paySuccess;

    /**
     * Null until payResult parses a message from the pay page; a malformed message leaves the
     * earlier value in place.
     */
    private JSONObject payResult;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle saveBundle)
    {
        super.onCreate(saveBundle);
        Log.i("youxin", "YouXinWebPayActivity onCreate");


        setContentView(MCHInflaterUtils.getLayout(YouXinWebPayActivity.this, "youxin_webpay_new"));

        Intent intent = getIntent();
        // getExtras returns null when the intent has no extras, so the caller must pass a Bundle;
        // any key missing from it just leaves that field null.
        Bundle bundle = intent.getExtras();
        user_id = bundle.getString("user_id");
        price = bundle.getString("price");
        title = bundle.getString("title");
        body = bundle.getString("body");
        game_id = bundle.getString("game_id");
        game_appid = bundle.getString("game_appid");
        extend = bundle.getString("extend");
        sdk_version = bundle.getString("sdk_version");
        server_id = bundle.getString("server_id");
        server_name = bundle.getString("server_name");
        game_player_id = bundle.getString("game_player_id");
        game_player_name = bundle.getString("game_player_name");

        Log.d("youxin", "YouXinWebPayActivity user_id " + user_id);
        Log.d("youxin", "YouXinWebPayActivity price " + price);
        Log.d("youxin", "YouXinWebPayActivity title " + title);
        Log.d("youxin", "YouXinWebPayActivity body " + body);
        Log.d("youxin", "YouXinWebPayActivity game_id " + game_id);
        Log.d("youxin", "YouXinWebPayActivity game_appid " + game_appid);
        Log.d("youxin", "YouXinWebPayActivity extend " + extend);
        Log.d("youxin", "YouXinWebPayActivity sdk_version 1");
        Log.d("youxin", "YouXinWebPayActivity server_id "+ server_id);
        Log.d("youxin", "YouXinWebPayActivity server_name "+ server_name);
        Log.d("youxin", "YouXinWebPayActivity game_player_id "+ game_player_id);
        Log.d("youxin", "YouXinWebPayActivity game_player_name " + game_player_name);

        // Each payment starts as not successful, so closing before the page reports anything sends
        // "2".
        youxin_paySuccess = false;

        // The id is resolved by name at runtime, so the layout "youxin_webpay_new" must contain a
        // view with this id or findViewById returns null and setting the listener throws.
        youxin_function_bt_close = findViewById(idName("youxin_function_bt_close"));
        youxin_function_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("code", "0");
                    obj.put("msg", "close web pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends "0" if the last accepted page result had code "0", otherwise "2", whether
                // or not any result arrived, then finishes the activity.
                if (youxin_paySuccess) {
                    MCApiFactory.getMCApi().getPck().callback("0");
                } else {
                    if (payResult != null) {
                        MCApiFactory.getMCApi().getPck().callback("2");
                    } else {
                        MCApiFactory.getMCApi().getPck().callback("2");
                    }
                }
                finish();
                return;
            }
        });


        // The WebView is looked up through MCHInflaterUtils.getControl rather than idName.
        youxin_function_webView = findViewById(MCHInflaterUtils.getControl(YouXinWebPayActivity.this, "youxin_function_webview"));

        youxin_function_webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                Log.i("youxin", "setWebViewClient onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.i("youxin", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
                if (url.startsWith("alipay")) {
                    if (checkAppInstalled(getApplicationContext(), "alipays://")) {
                        Log.d("youxin", "alipay installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                        return true;
                    } else {
                        Log.d("youxin", "alipay not installed");
                    }
                }
                if (url.startsWith("weixin")) {
                    if (checkAppInstalled(getApplicationContext(), "weixin://")) {
                        Log.d("youxin", "weixin installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                        return true;
                    } else {
                        Log.d("youxin", "weixin not installed");
                        Toast.makeText(getApplicationContext(), "请先安装微信客户端!", Toast.LENGTH_SHORT).show();
                    }

                }

                // The default implementation returns false, so every URL not handed off above is
                // loaded inside the WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        // The chrome client mostly logs; the custom-view callbacks do nothing else, so a page's
        // custom (for example fullscreen) view is never shown.
        youxin_function_webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
            {
                Log.i("youxin", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                Log.i("youxin", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("youxin", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("youxin", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }

        });


        WebSettings webSetting = youxin_function_webView.getSettings();
        // JavaScript must stay enabled for the page to reach payResult through the "android"
        // interface added below.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE leaves the app cache without a size limit.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        // getDir creates each directory if it does not exist yet.
        webSetting.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Every @JavascriptInterface method of this activity, here only payResult, becomes
        // callable by any page loaded in this WebView; isPayPageLoaded limits which pages' results
        // are stored.
        youxin_function_webView.addJavascriptInterface(this, "android");

        // Runs after the clients, settings and interface are set up, so the first page load
        // already uses them.
        toWebPay();
    }

    /**
     * WebView calls this on one of its own threads, not the UI thread, so the work is posted there
     * before the WebView URL or the fields are touched. Example: {"code":"0"} sets
     * youxin_paySuccess to true; a later {"code":"1"} or a message without "code" sets it back to
     * false; text that is not JSON is logged and changes nothing.
     */
    @JavascriptInterface
    public void payResult(final String result) {
        Log.d("youxin", "youxin payResult = " + result);
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isPayPageLoaded()) {
                    Log.d("youxin", "youxin payResult ignored, page = " + youxin_function_webView.getUrl());
                    return;
                }
                try {
                    payResult = new JSONObject(result);
                    if (payResult.optString("code").equals("0")) {
                        youxin_paySuccess = true;
                    } else {
                        youxin_paySuccess = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the request fields, serializes them with RequestParamUtil and appends that string to
     * getYouxinWebPayUrl with no separator added here, so any "?" or "&" must come from the base
     * URL or from RequestParamUtil.
     */
    private void toWebPay() {

        Map<String,String> map = new HashMap<String,String>();
        map.put("user_id", user_id);
        map.put("price", price);
        map.put("title", title);
        map.put("body", body);
        // game_id, game_appid and promote_id come from the shared ChannelAndGameInfo, not from the
        // intent extras.
        map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
        map.put("game_appid", ChannelAndGameInfo.getInstance().getGameAppId());
        map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
        map.put("extend", extend);
        map.put("sdk_version", sdk_version);
        map.put("server_id",server_id);
        map.put("server_name",server_name);
        map.put("game_player_id",game_player_id);
        map.put("game_player_name",game_player_name);
        map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
        Log.i("youxin", "login device===" + MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));

        final String param = RequestParamUtil.getRequestParamString(map);
        Log.d("youxin", "map = " + map.toString());
        Log.d("youxin", "param = " + param);

        // toWebPay is called from onCreate on the UI thread, so runOnUiThread runs this at once
        // rather than queueing it.
        runOnUiThread(new Runnable() {
            public void run() {
                String url = MCHConstant.getInstance().getYouxinWebPayUrl() + param;
                Log.d("youxin", "youxin pay url = " + url);
                Log.d("youxin", "youxin_function_webView.loadUrl(url)");
                youxin_function_webView.loadUrl(url);
                return;
            }
        });

    }

    private int idName(String name) {
        return MCHInflaterUtils.getIdByName(this, "id", name);
    }

    /**
     * True only when the WebView's current URL has the configured pay URL's host, ignoring case.
     * Example: a current URL with host "PAY.example" against a base URL with host "pay.example"
     * gives true; a null current URL, a URL without a host or a page on another host gives false.
     */
    private boolean isPayPageLoaded() {
        String current = youxin_function_webView.getUrl();
        if (current == null) {
            return false;
        }
        String host = Uri.parse(current).getHost();
        String payHost = Uri.parse(MCHConstant.getInstance().getYouxinWebPayUrl()).getHost();
        return host != null && host.equalsIgnoreCase(payHost);
    }

    /**
     * Returns true when any activity resolves an ACTION_VIEW intent for the given scheme URL; it
     * checks the scheme, not a particular package.
     */
    public static boolean checkAppInstalled(Context context, String pkgUrl) {
        Uri uri = Uri.parse(pkgUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        // an activity that handles the scheme exists
        if (componentName != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the same result as the close button and finishes. Any other key takes the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", "0");
                obj.put("msg", "close web pay");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (youxin_paySuccess) {
                MCApiFactory.getMCApi().getPck().callback("0");
            } else {
                if (payResult != null) {
                    MCApiFactory.getMCApi().getPck().callback("2");

                } else {
                    MCApiFactory.getMCApi().getPck().callback("2");
                }
            }
            finish();
            // Returns false after finishing, so the back key is reported as not consumed.
            return false;
        }
         return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("youxin", "do youxin onDestroy");
    }

}
