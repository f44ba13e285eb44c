/*
 * Opens the ShareSDK one-key share sheet for a work, using its title, cover image and full web
 * address.
 */
package video.papa.com.papa_video.utils;

import android.content.Context;

import com.android.volley.RequestQueue;

import cn.sharesdk.onekeyshare.OnekeyShare;

import video.papa.com.papa_video.common.Contant;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;

/**
 * 分享作品（ShareSDK 一键分享）
 */
public class SharedUtils {

	/**
	 * 打开分享界面：标题、封面和作品地址
	 */
	public static void showShare(WeUser weUser, RequestQueue volley, Context context, Video_Audio_User vau) {
		// The work's path is joined directly to the server base, so it must be relative to
		// Contant.SERVER.
		String url = Contant.SERVER + vau.getPath();
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(vau.getTitle());
		oks.setTitleUrl(url);
		oks.setText(vau.getTitle());
		// The cover is also stored relative to the server, so it is joined to the same base.
		oks.setImageUrl(Contant.SERVER + vau.getImage());
		oks.setUrl(url);
		oks.setSite("啪啪视频");
		oks.setSiteUrl(Contant.SERVER);
		oks.show(context);
	}
}
