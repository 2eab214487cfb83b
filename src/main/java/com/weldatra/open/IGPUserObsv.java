/*
 * Receives each GPUserResult from MCApi sign-in and account-centre switches.
 */
package com.weldatra.open;

public interface IGPUserObsv {

    void onFinish(GPUserResult result);
}
