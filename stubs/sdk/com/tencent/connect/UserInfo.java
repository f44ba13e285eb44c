// Stand-in for the QQ Connect SDK profile call (com.tencent.connect.UserInfo): the profile comes from the
// system properties "qq.nickname" (default "QQ用户"), "qq.gender" ("男") and "qq.figureurl" ("").
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /** Reports {"ret":0,"nickname","gender","figureurl_qq_2"} to listener.onComplete on the main thread. */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0).put("nickname", System.getProperty("qq.nickname", "QQ用户"))
                    .put("gender", System.getProperty("qq.gender", "男"))
                    .put("figureurl_qq_2", System.getProperty("qq.figureurl", ""));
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
}
