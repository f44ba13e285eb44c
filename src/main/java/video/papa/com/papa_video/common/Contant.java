package video.papa.com.papa_video.common;

import video.papa.com.papa_video.utils.FileUtils;

/**
 * 一些常量
 */
public class Contant {
	/** 服务器地址（video_manager/），系统属性 papa.server 可改为别的主机 */
	public static String SERVER = System.getProperty("papa.server", "http://127.0.0.1:8080/video_manager/");

	/** 默认的时长(s) */
	public static int DEFAULT_DURATION_LIMIT = 60;

	/** 默认码率 */
	public static int DEFAULT_BITRATE = 1024 * 400 * 4;

	/** 默认的视频路径 */
	public static String VIDEOPATH = FileUtils.newOutgoingFilePath();

	/** 截图保存的路径 */
	public static String THUMBPATH = Contant.VIDEOPATH + ".jpg";

	/**图片水印协议，路径放在assets目录下*/
	public static String WATER_MARK_PATH = "assets://Qupai/watermark/qupai-logo.png";
}
