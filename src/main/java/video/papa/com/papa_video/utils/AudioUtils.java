/*
 * Holds the intent extra keys and status values shared between audio playback and the player
 * screens, plus a helper that plays the notification sound. Each call to playMessateAudio makes
 * its own MediaPlayer, which frees itself when the sound ends.
 */
package video.papa.com.papa_video.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.media.RingtoneManager;

/**
 * 音频播放服务（MediaPlayer_Audio）与播放界面之间的 Intent 键、播放状态，以及新消息提示音。
 */
public class AudioUtils {
	/** 控制指令（int）：1 播放，3 暂停/继续，-1 释放 */
	public static final String Control = "AudioUtils_Control";
	/** 要播放的作品（Video_Audio_User） */
	public static final String Resource = "AudioUtils_Resource";
	/** 总时长（int，毫秒） */
	public static final String MediaPlayerTotlaTiem = "AudioUtils_MediaPlayerTotlaTiem";
	/** 当前进度（int，毫秒） */
	public static final String MediaPlayerPosition = "AudioUtils_MediaPlayerPosition";
	/** 缓冲百分比（int） */
	public static final String MediaPlayerLoding = "AudioUtils_MediaPlayerLoding";
	/** 播放结束（键和值相同） */
	public static final String MediaPlayerFinsh = "AudioUtils_MediaPlayerFinsh";

	/** 播放状态 "MediaStatic"：正在播放 */
	public static final int PlayIng = 1;
	/** 播放状态 "MediaStatic"：已暂停 */
	public static final int Pasue = 2;

	/**
	 * 播放系统默认的通知提示音（新消息）
	 */
	public static void playMessateAudio(Context context) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Uses the application context so a short sound does not hold on to an activity.
		MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), uri);
		// 设备没有可用的提示音时 create 返回 null
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releasing on completion frees the player's resources once the sound has played.
				mp.release();
			}
		});
		player.start();
	}
}
