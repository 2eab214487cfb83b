/*
 * Fetches logo and icon addresses for the game from the download-logo URL and keeps them with the
 * reply's status fields. getInstance builds one shared instance with its HttpUtils; initLogo
 * builds a form string of game, channel and device details and posts it asynchronously. A reply
 * other than the literal "Unable to open file!" is Base64-decoded, read as UTF-8 JSON, and "data",
 * "icon", "status", "return_code" and "return_msg" are stored. The getters return "" or "0" until
 * then, so a caller reading them right after initLogo sees those defaults until the reply arrives.
 */
package com.weldatra.paysdk.makchiu;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.Base64;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoInitializer {

    private static final String LOG_TAG = LogoInitializer.class.getSimpleName();
    private static final boolean DEBUG = true;

    private static LogoInitializer instance;
    private Context context;
    private HttpUtils http;
    private String iconAddress;
    private String logoAddress;
   private String status;
   private String return_code;
    private String return_msg;

    /**
     * Returns the stored status only when it ends in "1", otherwise "0"; before any reply it is
     * "0".
     */
    public String getStatus() {
        if(status != null && status.endsWith("1"))
            return  status;
        else return  "0";
    }

    /**
     * Returns "" until a parsed reply sets the address, and also when that reply had no "data".
     */
    public String getLogoAddress() {
        if(logoAddress!=null)
            return logoAddress;
        else return "";
    }
    public String getIconAddress() {
        if(iconAddress!=null)
            return iconAddress;
        else return "";
    }

    /**
     * Private, so instances come only from getInstance, which also sets http.
     */
    private LogoInitializer() {

    }

    /**
     * The single instance and its HttpUtils are created together on the first call.
     */
    public static LogoInitializer getInstance() {
        if (instance == null) {
            instance = new LogoInitializer();
            instance.http = new HttpUtils();
        }
        return instance;
    }


    public void initLogo(Context context) {
        this.context = context;
        String jsonParam = getParamStr();
        Log.d("youxin", "initJBY param==" + jsonParam);
        RequestParams params = new RequestParams();
        try {
            StringEntity entity = new StringEntity(jsonParam);
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // If StringEntity throws, params becomes null and post is still called with it.
            params = null;
            if (DEBUG) {
                Log.e(LOG_TAG, "fun#jby_pay UnsupportedEncodingException:" + e);
            }
        }
        post(params);
        Log.d("youxin", "initLogo url==" + MCHConstant.getInstance().getDownloadLogoUrl() + " " + jsonParam);
    }


    /**
     * Same game, channel and device fields as the device check, without phone and code; "device"
     * and "imei" both carry getDeviceNo, and HashMap gives no fixed key order.
     */
    private String getParamStr() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
        map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
        map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
        map.put("imei", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
        map.put("system_version",MCApiFactory.getMCApi().getOS());
        map.put("device_name",MCApiFactory.getMCApi().getPhoneModel());
        map.put("net_operator",MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
        map.put("net_model",MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));
        Log.d("youxin", "logo map params:" + map.toString());
        Log.d("youxin", "getParamStr==" + RequestParamUtil.getRequestParamString(map));
        return RequestParamUtil.getRequestParamString(map);
    }



    /**
     * Sends the request asynchronously; the getters keep their old values until onSuccess runs.
     */
    private void post(RequestParams params) {
        http.send(HttpRequest.HttpMethod.POST, MCHConstant.getInstance()
                        .getDownloadLogoUrl(),
                params, new RequestCallBack<String>() {


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (DEBUG) {
                            MCLog.d(LOG_TAG, "Mak post success : " + responseInfo.result);
                            Log.i("youxin","Mak post success : " + responseInfo.result);

                        }
                        // The plain "Unable to open file!" reply is skipped, leaving every stored
                        // field unchanged.
                        if(!responseInfo.result.equals("Unable to open file!")) {
                            Log.i("youxin","MCHConstant.getInstance().getDownloadLogoUrl()==="+ MCHConstant.getInstance()
                                    .getDownloadLogoUrl());
                            try {
                                String result = new String(Base64.decode(responseInfo.result), "utf-8");
                                JSONObject jsonObject = new JSONObject(result);
                                // The logo address is read from "data"; optString stores "" for
                                // any absent key, so every field is non-null after a parsed reply.
                                logoAddress=jsonObject.optString("data");
                                status=jsonObject.optString("status");
                                return_code=jsonObject.optString("return_code");
                                return_msg=jsonObject.optString("return_msg");
                                iconAddress=jsonObject.optString("icon");
                                Log.i("youxin", "result===" + result);
                                Log.i("youxin", "logoAddress===" + logoAddress);
                                Log.i("youxin", "iconAddress===" + iconAddress);

                                if (DEBUG) {
                                    MCLog.e(LOG_TAG, "onSuccess: result = " + result);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A failed request is only logged; the stored addresses and status keep their
                    // previous values.
                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (DEBUG) {
                            MCLog.d(LOG_TAG, "抓取失败");
                        }
                    }
                });
    }
}
