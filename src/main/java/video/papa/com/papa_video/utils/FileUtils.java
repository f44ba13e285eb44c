/*
 * Builds paths in the app's external files directory, falling back to internal storage and then to
 * the JVM temp directory. It uses two subdirectories, video and done, and creates each one on
 * first use.
 */
package video.papa.com.papa_video.utils;

import android.content.Context;

import java.io.File;

import video.papa.com.papa_video.app.VideoPaPaApplication;

/**
 * 本地文件路径：录制的视频、拍照/录音等生成的文件
 */
public class FileUtils {

	/** 录制视频的目录名 */
	private static final String VIDEO_DIR = "video";
	/** 生成文件（照片、录音、封面）的目录名 */
	private static final String DONE_DIR = "done";

	/**
	 * 新录制视频的文件路径（目录已创建），不抛异常
	 */
	public static String newOutgoingFilePath() {
		File dir = getDir(VIDEO_DIR);
		// The name is the current time in milliseconds, so two calls in the same millisecond
		// return the same path.
		return new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
	}

	/**
	 * 已存在、可写的目录
	 */
	public static String getDoneVideoPath() {
		return getDir(DONE_DIR).getAbsolutePath();
	}

	/**
	 * 应用的文件目录下的子目录，没有 Context 或无法创建时用系统临时目录
	 */
	private static File getDir(String name) {
		File base = null;
		try {
			Context context = VideoPaPaApplication.getContext();
			if (context != null) {
				// getExternalFilesDir returns null when external storage is unavailable, which
				// triggers the internal-storage fallback.
				base = context.getExternalFilesDir(null);
				if (base == null) {
					base = context.getFilesDir();
				}
			}
		} catch (RuntimeException e) {
			base = null;
		}
		if (base == null) {
			base = new File(System.getProperty("java.io.tmpdir"));
		}
		File dir = new File(base, name);
		// If the subdirectory can't be created, the temp directory itself is returned, not a
		// subdirectory of it.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = new File(System.getProperty("java.io.tmpdir"));
		}
		return dir;
	}
}
