/*
 * Lazily creates and returns one shared MCApi; the method is synchronized so that concurrent first
 * calls get the same object.
 */
package com.weldatra.open;

public class MCApiFactory {

    private static MCApi mcApi;

    public static synchronized MCApi getMCApi() {
        if (mcApi == null) {
            mcApi = new MCApi();
        }
        return mcApi;
    }
}
