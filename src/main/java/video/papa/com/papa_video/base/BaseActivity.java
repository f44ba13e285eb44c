/*
 * Base screen that starts the sharing SDK, sets the layout id the subclass returns, then calls the
 * subclass's no-argument onCreate and initView in that order, so both run after the layout exists.
 * It also makes the back key a double-press exit: the first press shows a hint and stores the
 * time, and a second press within two seconds asks the audio service to stop background music,
 * tells analytics the process is ending and ends the process.
 */
package video.papa.com.papa_video.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.service.MediaPlayer_Audio;
import video.papa.com.papa_video.utils.AudioUtils;
import video.papa.com.papa_video.view.ToasUtils;

public abstract class BaseActivity extends FragmentActivity  {
	private long exitTime = 0;
	// 初始化json
	protected Gson gson =new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//初始化分享SDK并设置布局
		ShareSDK.initSDK(this);
		setContentView(setLayoutView());
		
		onCreate();
		
		initView();
	}
		
	/**
	 * 设置布局文件
	 * @return
	 */
	public abstract int setLayoutView();

	/**
	 * 在onCreate运行的函数体
	 */
	public abstract void onCreate();
	
	
	/**
	 * 在initview()初始化其他数据
	 */
	public abstract void initView();
	
	
	
	/**
	 * 监听返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {

		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// exitTime starts at 0, so the first press always shows the hint; presses at 1000 ms
			// and 2500 ms exit, since 1500 is not over 2000.
			if(System.currentTimeMillis() -exitTime > 2000){
				ToasUtils.showToas("按两次退出程序", ToasUtils.Type_Black_Exit);
				exitTime = System.currentTimeMillis();
			}else{
				Toast.makeText(VideoPaPaApplication.getContext(), "精彩能你回来", Toast.LENGTH_LONG).show();
				
				//停止后台音乐
				pasueBackgroundMusic();
				
				//java 代码退出所有的进程
				MobclickAgent.onKillProcess(this); 
				System.exit(0);
			}
		}else{
			// Only the back key's down event is consumed here; every other key event gets the
			// default handling.
			flag=super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	
	/**
	 * 启动后台服务：停止后台音乐
	 */
	private void pasueBackgroundMusic() {
		Intent  intent = new Intent(this,MediaPlayer_Audio.class);
		intent.putExtra(AudioUtils.Control, -1);
		startService(intent);
	}
	

}
