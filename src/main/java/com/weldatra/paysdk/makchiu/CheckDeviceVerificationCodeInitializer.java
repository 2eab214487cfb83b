/*
 * Posts device, game and channel details with a phone number and code to the
 * check-verification-code URL and keeps fields parsed from the server's reply. getInstance makes
 * one shared instance with its HttpUtils; initcheckdevice stores the inputs, builds the form
 * string and posts it asynchronously. A reply other than the literal "Unable to open file!" is
 * Base64-decoded, read as UTF-8 JSON, and its "num", "status", "return_code" and "return_msg" fill
 * the fields the getters read. A Handler registered through getcheckDeviceVerificationCode before
 * the reply arrives is sent "num" in a message.
 */
package com.weldatra.paysdk.makchiu;

import android.content.Context;
import android.os.Handler;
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

public class CheckDeviceVerificationCodeInitializer {

    private static final String LOG_TAG = CheckDeviceVerificationCodeInitializer.class.getSimpleName();
    private static final boolean DEBUG = true;

    private static CheckDeviceVerificationCodeInitializer instance;
    private Context context;
    private HttpUtils http;
    /**
     * Null until a reply is parsed, then the "num" value, or "" when the reply had none.
     */
    private String checkDeviceVerificationCode;
    private String phone;
    private String code;
    private String status;
    private String return_code;
    private String return_msg;
    /**
     * Set only by getcheckDeviceVerificationCode and never cleared, so a registered handler is
     * also notified of every later reply.
     */
    Handler mHandler;

    /**
     * Returns the stored status only when it ends in "1", otherwise "0". Example: "1" or "11" come
     * back unchanged, while "0", "2" or no reply yet give "0".
     */
    public String getStatus() {
        if(status != null && status.endsWith("1"))
        return  status;
        else return  "0";
    }

    /**
     * return_code and return_msg are null before any reply and "" when the parsed reply lacked
     * them.
     */
    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    /**
     * Returns the code from the last parsed response, or "" if none has arrived yet. A response
     * without "num" also gives "". While the code is empty, a non-null handler replaces mHandler;
     * mHandler is sent the code (what 0, obj the code) when a response is parsed.
     */
    public String getcheckDeviceVerificationCode(Handler mhandler) {
        if(checkDeviceVerificationCode!=null)
            return checkDeviceVerificationCode;
        else if(mhandler!=null)
        {
            mHandler=mhandler;
        }
        return "";
    }



    /**
     * Only the instance made here gets its HttpUtils, which post needs; the class has no private
     * constructor, so an instance made with new has no http.
     */
    public static CheckDeviceVerificationCodeInitializer getInstance() {
        if (instance == null) {
            instance = new CheckDeviceVerificationCodeInitializer();
            instance.http = new HttpUtils();
        }
        return instance;
    }


    /**
     * The body uses the phone and code passed in; they replace what setPhone and setCode stored.
     */
    public void initcheckdevice(Context context, String phone, String code) {
        this.context = context;
        this.phone = phone;
        this.code = code;
        String jsonParam = getParamStr();
        Log.d("youxin", "initJBY param==" + jsonParam);
        RequestParams params = new RequestParams();
        try {
            // If StringEntity throws, params becomes null and post is still called with it.
            StringEntity entity = new StringEntity(jsonParam);
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            params = null;
            if (DEBUG) {
                Log.e(LOG_TAG, "fun#jby_pay UnsupportedEncodingException:" + e);
            }
        }
        post(params);
        Log.d("youxin", "initcheckdevice url==" + MCHConstant.getInstance().getGameSwitchUrl() + " " + jsonParam);
    }


    /**
     * Collects game, channel and device details plus the stored phone and code into a HashMap, so
     * key order is not fixed, and serializes it with RequestParamUtil; "device" and "imei" both
     * carry getDeviceNo.
     */
    private String getParamStr() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
        map.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
        map.put("device", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
        map.put("phone",phone);
        map.put("code", code);
        map.put("imei", MCApiFactory.getMCApi().getDeviceNo(MCApiFactory.getMCApi().getContext()));
        map.put("system_version",MCApiFactory.getMCApi().getOS());
        map.put("device_name",MCApiFactory.getMCApi().getPhoneModel());
        map.put("net_operator",MCApiFactory.getMCApi().getNetOperator(MCApiFactory.getMCApi().getContext()));
        map.put("net_model",MCApiFactory.getMCApi().getNetMode(MCApiFactory.getMCApi().getContext()));

        Log.d("youxin", "checkdevice map params:" + map.toString());
        Log.d("youxin", "getParamStr==" + RequestParamUtil.getRequestParamString(map));
        return RequestParamUtil.getRequestParamString(map);
    }
    public void setPhone(String setPhone){
        phone=setPhone;
    }
    public void setCode(String setCode){
        code=setCode;
    }

    /**
     * Sends the request asynchronously; the fields stay unchanged until onSuccess runs.
     */
    private void post(RequestParams params) {
        http.send(HttpRequest.HttpMethod.POST, MCHConstant.getInstance()
                        .getCheckVerificationCodeUrl(),
                params, new RequestCallBack<String>() {


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (DEBUG) {
                            MCLog.d(LOG_TAG, "Mak post success : " + responseInfo.result);
                            Log.i("youxin","Mak post success : " + responseInfo.result);

                        }
                        // The plain "Unable to open file!" reply is skipped, so earlier values and
                        // the handler stay untouched.
                        if(!responseInfo.result.equals("Unable to open file!")) {
                            Log.i("youxin","MCHConstant.getInstance().getDownloadcheckdeviceUrl()==="+ MCHConstant.getInstance()
                                    .getCheckVerificationCodeUrl());
                            try {
                                // JSON that fails to parse is logged and leaves every field
                                // unchanged.
                                String result = new String(Base64.decode(responseInfo.result), "utf-8");
                                JSONObject jsonObject = new JSONObject(result);
                                // optString gives "" for an absent key, so after any parsed reply
                                // all four fields are non-null.
                                checkDeviceVerificationCode=jsonObject.optString("num");
                                status=jsonObject.optString("status");
                                return_code=jsonObject.optString("return_code");
                                return_msg=jsonObject.optString("return_msg");
                                Log.i("youxin", "result===" + result);
                                Log.i("youxin", "checkdeviceAddress===" + checkDeviceVerificationCode);
                                // The message carries what 0 and obj set to the code, and is
                                // handled on the handler's own looper.
                                if (mHandler != null) {
                                    mHandler.obtainMessage(0, checkDeviceVerificationCode).sendToTarget();
                                }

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

                    // A failed request is only logged; no handler message is sent and the fields
                    // keep their previous values.
                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (DEBUG) {
                            MCLog.d(LOG_TAG, "抓取失败");
                        }
                    }
                });
    }
}
