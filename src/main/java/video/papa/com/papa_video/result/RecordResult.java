/*
 * Wraps the result Intent of a video recording step: the constructor pulls the nested Bundle
 * stored under RESULT_KEY, and the getters read the video path and thumbnail path array from it.
 */
package video.papa.com.papa_video.result;

import android.content.Intent;
import android.os.Bundle;

/**
 * 视频录制回调,封装结果
 */
public class RecordResult {

    // 结果bundle extra key，字符串类型
    public static final String RESULT_KEY = "qupai.edit.result";

    // 视频路径,字符串类型
    public static final String XTRA_PATH = "path";

    // 缩略图路径,字符串组类型
    public static final String XTRA_THUMBNAIL = "thumbnail";

    private final Bundle bundle;

    public RecordResult(Intent data) {
        // If the Intent has no Bundle under RESULT_KEY, bundle is null and both getters throw
        // NullPointerException.
        bundle = data.getBundleExtra(RESULT_KEY);
    }

    public String getPath() {
        return bundle.getString(XTRA_PATH);
    }

    public String[] getThumbnail() {
        return bundle.getStringArray(XTRA_THUMBNAIL);
    }

}
