/*
 * Result-string callback that MCApi.changePlayerLevel takes as its last argument.
 */
package com.weldatra.open;

public interface ChangePlayerLevelCallback {

    void callback(String result);
}
