// Stand-in for xUtils 2's ResponseInfo (xUtils is not served by the registry): the response body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
