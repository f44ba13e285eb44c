package video.papa.com.papa_video.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.tencent.tauth.Tencent;

import video.papa.com.papa_video.Interface.LoginGetUserInfo;
import video.papa.com.papa_video.R;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.view.Dialog_Login;

/**
 * 登录界面: shows the login dialog and returns the signed-in user to MainActivity (request 99) as
 * the extra "userInfo" (WeUser JSON), or "back" when the user leaves.
 */
public class Activity_SetUserInfo extends BaseActivity implements LoginGetUserInfo {
    /** QQ 互联的 APP ID */
    public static final String QQ_APP_ID = "1105000000";
    private Tencent tencent;
    private Handler handler = new Handler();

    @Override
    public int setLayoutView() {
        return R.layout.activity_setuserinfo;
    }

    @Override
    public void onCreate() {
        tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
    }

    @Override
    public void initView() {
        Dialog_Login.showLoginDialog(this, tencent, this);
    }

    @Override
    public void getPapaUserInfo(String userJson) {
        setResult(RESULT_OK, new Intent().putExtra("userInfo", userJson));
        Dialog_Login.dismisLoginDialog();
        // The dialog fades out for 300 + 1500 ms and dismisses itself at the end; finishing only
        // after that keeps its window from outliving the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_OK, new Intent().putExtra("userInfo", "back"));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
