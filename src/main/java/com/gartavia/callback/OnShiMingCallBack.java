package com.gartavia.callback;

/**
 * Real-name verification result; the YouXin container's doChannelShiMing does not call it.
 */
public interface OnShiMingCallBack {
}
