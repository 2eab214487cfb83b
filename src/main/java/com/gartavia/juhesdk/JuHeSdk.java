/*
 * Forwards every game call to one YouXin container and reshapes some results on the way back. An
 * init success becomes a new JSON object holding the container's SDK version. A channel login
 * becomes a JuHeUserInfo with the same id, token and name. Each payment gets a fresh order id
 * before the container sees it. Lifecycle and permission calls pass through unchanged, so the game
 * must route its activity's callbacks here for the container to receive them; getInstance returns
 * one shared object.
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.container.JuHeSdkContainer_YouXin;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The aggregation SDK's entry point for the game. It creates the channel's container and hands
 * every call to it. The aggregation login and order servers are not part of this project: the
 * channel user becomes the aggregation user as it is, and order ids are made here.
 */
public class JuHeSdk {

    /**
     * Created by the first getInstance call and null until then.
     */
    private static JuHeSdk instance;

    /**
     * Made together with the JuHeSdk object and never replaced, so every call in this class
     * reaches the same container and whatever state it keeps.
     */
    private final IContainer container = new JuHeSdkContainer_YouXin();

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized JuHeSdk getInstance() {
        if (instance == null) {
            instance = new JuHeSdk();
        }
        return instance;
    }

    public void doJuHeInit(Activity activity, final OnInitCallBack icb) {
        // The game's callback is wrapped so the container's result can be rewritten before the
        // game sees it.
        container.doChannelInit(activity, new OnInitCallBack() {
            @Override
            public void onInitSuccess(JSONObject object) {
                // The channel's own init object is dropped; the game receives only this new one.
                JSONObject result = new JSONObject();
                try {
                    result.put("channelSdkVersion", container.getChannelSdkVersion());
                } catch (JSONException e) {
                    // A failed put is only logged, and success is still reported, possibly without
                    // the version key.
                    Log.e("JuHeSdk", e.toString());
                }
                icb.onInitSuccess(result);
            }

            @Override
            public void onInitFailed(String errorCode, String errorMsg, String errorExt) {
                icb.onInitFailed(errorCode, errorMsg, errorExt);
            }
        });
    }

    public void doJuHeLogin(final OnLoginCallBack lcb) {
        container.doChannelLogin(new OnChannelLoginCallback() {
            @Override
            public void onLoginSuccess(ChannelUserInfo userInfo) {
                // Only id, token and name are copied, because the channel device id has no getter.
                // The game's user id therefore equals the channel user id: channel id 12345 gives
                // juhe id 12345.
                JuHeUserInfo juHeUserInfo = new JuHeUserInfo();
                juHeUserInfo.setJuhe_userid(userInfo.getChannel_userid());
                juHeUserInfo.setJuhe_token(userInfo.getChannel_token());
                juHeUserInfo.setJuhe_username(userInfo.getChannel_username());
                lcb.onLoginSuccess(juHeUserInfo);
            }

            // Failure codes and logout messages reach the game exactly as the container gave them.
            @Override
            public void onLoginFailed(String errorCode, String errorMsg, String errorExt) {
                lcb.onLoginFailed(errorCode, errorMsg, errorExt);
            }

            @Override
            public void onLogoutSuccess(String msg) {
                lcb.onLogoutSuccess(msg);
            }
        });
    }

    public void doJuHeLogout(OnLogoutCallBack cb) {
        container.doChannelLogout(cb);
    }

    public void doJuHePay(JuHePayInfo payInfo, OnPayCallBack pcb) {
        // Each call overwrites any earlier order id, so a reused JuHePayInfo gets a new one.
        // Removing a UUID's four dashes leaves 32 hex digits: 123e4567-e89b-12d3-a456-426614174000
        // becomes 123e4567e89b12d3a456426614174000.
        payInfo.setJuHeOrderId(UUID.randomUUID().toString().replace("-", ""));
        container.doChannelPay(payInfo, pcb);
    }

    public void doJuHeSubmitGameData(JuHeGameData data, String type) {
        container.doChannelSubmitGameData(data, type);
    }

    public void doJuHeShowFloat() {
        container.doChannelShowFloat();
    }

    public void doJuHeHideFloat() {
        container.doChannelHideFloat();
    }

    public void doJuHeAppExit(OnAppExitCallBack cb) {
        container.doChannelAppExit(cb);
    }

    /**
     * The lifecycle methods from here on add nothing of their own; each reaches the container only
     * if the game's activity calls it here.
     */
    public void onCreate(Activity activity) {
        container.onCreate(activity);
    }

    public void onNewIntent(Intent intent) {
        container.onNewIntent(intent);
    }

    public void onDestroy(Activity activity) {
        container.onDestroy(activity);
    }

    public void onPause(Activity activity) {
        container.onPause(activity);
    }

    public void onResume(Activity activity) {
        container.onResume(activity);
    }

    public void onStart(Activity activity) {
        container.onStart(activity);
    }

    public void onRestart(Activity activity) {
        container.onRestart(activity);
    }

    public void onStop(Activity activity) {
        container.onStop(activity);
    }

    public void onBackPressed(Activity activity) {
        container.onBackPressed(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        container.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        container.onActivityResult(requestCode, resultCode, data);
    }
}
