/*
 * Holds one work with its author, readable only through getters. Activity_AuditVideoAudio builds
 * it from JSON with Gson, which fills the private fields directly, then compares type with "video"
 * and audit_static with "pass". It is Serializable so it can travel as the "video_user" intent
 * extra.
 */
package video.papa.com.papa_video.model;

import java.io.Serializable;

/**
 * 作品（视频/音频）及作者
 */
public class Video_Audio_User implements Serializable {
    private String _id;
    private String video_user_id;
    private String user_nick;
    private String user_icon;
    private String title;
    private String type;
    private String image;
    private String path;
    /**
     * Kept as a String, not a number.
     */
    private String like;
    private String audit_static;

    public String get_id() {
        return _id;
    }

    public String getVideo_user_id() {
        return video_user_id;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public String getLike() {
        return like;
    }

    public String getAudit_static() {
        return audit_static;
    }
}
