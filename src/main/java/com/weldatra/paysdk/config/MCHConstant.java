package com.weldatra.paysdk.config;

/**
 * The YouXin server's URLs, each the SDK URL from channel_config.xml plus a path of its own. The
 * pay URL ends with the query key that RequestParamUtil's string is appended to.
 */
public class MCHConstant {

    private static final MCHConstant instance = new MCHConstant();

    private String sdkUrl = "";

    public static MCHConstant getInstance() {
        return instance;
    }

    public void setSdkUrl(String sdkUrl) {
        this.sdkUrl = sdkUrl;
    }

    public String getYouxinWebPayUrl() {
        return sdkUrl + "pay/youxin?param=";
    }

    public String getDownloadLogoUrl() {
        return sdkUrl + "logo/download";
    }

    public String getCheckVerificationCodeUrl() {
        return sdkUrl + "device/check_code";
    }

    public String getGameSwitchUrl() {
        return sdkUrl + "game/switch";
    }
}
