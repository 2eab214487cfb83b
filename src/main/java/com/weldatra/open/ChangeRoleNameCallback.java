/*
 * Result-string callback that MCApi.changeRoleName takes as its last argument.
 */
package com.weldatra.open;

public interface ChangeRoleNameCallback {

    void callback(String result);
}
