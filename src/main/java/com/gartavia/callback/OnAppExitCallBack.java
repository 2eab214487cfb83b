/*
 * Lets a container tell the game how an exit request ended.
 */
package com.gartavia.callback;

public interface OnAppExitCallBack {

    void GameExit();

    void ChannelSDKExit();
}
