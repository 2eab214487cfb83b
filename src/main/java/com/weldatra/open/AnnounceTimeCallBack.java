/*
 * One-method callback that hands back a result as a string.
 */
package com.weldatra.open;

public interface AnnounceTimeCallBack {

    void callback(String result);
}
