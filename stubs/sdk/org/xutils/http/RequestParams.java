// Stand-in for xUtils3's request parameters (org.xutils.http.RequestParams): the app only builds one.
package org.xutils.http;

public class RequestParams {

    private final String uri;

    public RequestParams(String uri) {
        this.uri = uri;
    }
}
