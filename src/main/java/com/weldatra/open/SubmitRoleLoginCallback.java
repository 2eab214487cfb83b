/*
 * Result-string callback that MCApi.submitRoleLogin takes as its last argument.
 */
package com.weldatra.open;

public interface SubmitRoleLoginCallback {

    void callback(String result);
}
