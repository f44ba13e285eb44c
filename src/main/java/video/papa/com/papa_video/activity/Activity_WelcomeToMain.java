/*
 * Shows the welcome layout for three seconds, then opens MainActivity with a slide-in transition
 * and closes itself so the welcome page is not left on the back stack.
 */
package video.papa.com.papa_video.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.base.BaseActivity;

/**
 * 欢迎界面
 */
public class Activity_WelcomeToMain extends BaseActivity {
	private ImageView welomeImageView;
	@Override
	public int setLayoutView() {
		return R.layout.activity_welocmetomain;
	}

	@Override
	public void onCreate() {


	}

	@Override
	public void initView() {
		welomeImageView = (ImageView) findViewById(R.id.welocme_imageView);
		Handler handler = new Handler() {
		};
		// The 3000 ms delay runs on the handler created just above, which is bound to the thread
		// that calls initView.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Activity_WelcomeToMain.this, MainActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		}, 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as unhandled, and the superclass handler is never called.
		return false ;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
