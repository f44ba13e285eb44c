// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent): no QQ client here; login succeeds at
// once as the QQ user named by the system property "qq.openid" (default "qq_10001").
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Reports {"ret":0,"openid","access_token","expires_in"} to listener.onComplete on the main thread. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject json = new JSONObject();
        try {
            String id = System.getProperty("qq.openid", "qq_10001");
            json.put("ret", 0).put("openid", id).put("access_token", "token_" + id).put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
    }

    /** The session's id and token: nothing here reads them back. */
    public void setOpenId(String openId) {
    }

    public void setAccessToken(String token, String expiresIn) {
    }

    public QQToken getQQToken() {
        return new QQToken();
    }
}
