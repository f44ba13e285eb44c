// Stand-in for xUtils3's request parameters (org.xutils.http.RequestParams): the app only builds one.
package org.xutils.http;

public class RequestParams {

    public RequestParams(String uri) {
    }
}
