/*
 * Handles the result of a QQ sign-in. It stores the returned openid and access token on the
 * Tencent instance, reads the QQ profile with that token, then posts openid, nickname, avatar URL
 * and gender to the server's Android_QQLogin endpoint. The server's response body is passed
 * unchanged to LoginGetUserInfo.getPapaUserInfo. A failure or cancel at either Tencent step, or a
 * failed server request, ends in a toast with no callback. The openid field is shared between the
 * two steps, so onComplete must run before papaLogin reads it.
 */
package video.papa.com.papa_video.utils;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;

import video.papa.com.papa_video.Interface.LoginGetUserInfo;
import video.papa.com.papa_video.common.Contant;
import video.papa.com.papa_video.view.ToasUtils;

/**
 * QQ 登录回调：保存 openid/token，读取 QQ 资料，再到服务器登录（按 openid 查找或注册），
 * 把服务器返回的用户 JSON（WeUser）交给 LoginGetUserInfo。
 */
public class BaseUiLiserner implements IUiListener {

	private Activity activity;
	private Tencent tencent;
	private LoginGetUserInfo loginGetUserInfo;
	private String openid;

	public BaseUiLiserner(Activity activity, Tencent tencent, LoginGetUserInfo loginGetUserInfo) {
		this.activity = activity;
		this.tencent = tencent;
		this.loginGetUserInfo = loginGetUserInfo;
	}

	@Override
	public void onComplete(Object response) {
		JSONObject json = (JSONObject) response;
		// org.json's optString gives an empty string for a missing key instead of throwing, so a
		// malformed response still reaches the token step.
		openid = json.optString("openid");
		tencent.setOpenId(openid);
		// The token must be set before getQQToken on the next line, so that the profile request
		// carries it.
		tencent.setAccessToken(json.optString("access_token"), json.optString("expires_in"));
		// 读取 QQ 资料
		UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());
		userInfo.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject info = (JSONObject) response;
				// The three profile values are passed in the order nick, icon, sex, matching
				// papaLogin's parameters and the form keys it sends.
				papaLogin(info.optString("nickname"), info.optString("figureurl_qq_2"), info.optString("gender"));
			}

			@Override
			public void onError(UiError uiError) {
				ToasUtils.showToas("获取QQ信息失败", ToasUtils.Type_Error);
			}

			@Override
			public void onCancel() {
				ToasUtils.showToas("取消登录", ToasUtils.Type_Black_Exit);
			}
		});
	}

	/**
	 * 服务器登录：返回体是用户的 WeUser JSON
	 */
	private void papaLogin(String nick, String icon, String sex) {
		// Each login creates its own RequestQueue; none is shared with other screens.
		RequestQueue volley = Volley.newRequestQueue(activity);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("openid", openid);
		hashMap.put("nick", nick);
		hashMap.put("icon", icon);
		hashMap.put("sex", sex);
		// VolleyUtils returns hashMap from getParams, so the four values go as form fields of the
		// POST.
		VolleyUtils volleyUtils = new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_QQLogin",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						loginGetUserInfo.getPapaUserInfo(s);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToasUtils.showToas("登录失败", ToasUtils.Type_Error);
					}
				}, hashMap);
		volley.add(volleyUtils);
	}

	@Override
	public void onError(UiError uiError) {
		ToasUtils.showToas("登录失败", ToasUtils.Type_Error);
	}

	@Override
	public void onCancel() {
		ToasUtils.showToas("取消登录", ToasUtils.Type_Black_Exit);
	}
}
