/*
 * Holds a request code for starting a screen for a result.
 */
package video.papa.com.papa_video.common;

/**
 * 				启动后返回数据的code
 */
public class RequestCode {
	public static int RECORDE_SHOW =10001;
}
