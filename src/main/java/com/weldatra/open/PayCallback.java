/*
 * Stored by MCApi.pay, which keeps only the latest one; getPck returns it.
 */
package com.weldatra.open;

public interface PayCallback {

    void callback(String result);
}
