/*
 * A Volley StringRequest that sends a caller-supplied map as its form parameters and delivers the
 * response body as a String to the listener.
 */
package video.papa.com.papa_video.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * StringRequest 发送表单参数（getParams），响应体按响应头的字符集解码。
 */
public class VolleyUtils extends StringRequest {

	private Map<String, String> params;

	public VolleyUtils(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley reads this when it builds the body of a POST or PUT. The map is kept by
		// reference, so changes made to it before sending are included.
		return params;
	}
}
