/*
 * Records one saved work as strings: the work id, the saving user's id, nick and icon, and a time.
 * Only setters are given, so values are written into it and no field is read back through this
 * class.
 */
package video.papa.com.papa_video.model;

/**
 * 收藏
 */
public class Collect {
    private String video_audio_id;
    private String user_id;
    private String user_nick;
    private String user_icon;
    private String time;

    public void setVideo_audio_id(String video_audio_id) {
        this.video_audio_id = video_audio_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
