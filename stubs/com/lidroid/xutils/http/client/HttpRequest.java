// Stand-in for xUtils 2's HttpRequest (xUtils is not served by the registry): the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
