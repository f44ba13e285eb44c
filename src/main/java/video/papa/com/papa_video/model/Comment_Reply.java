/*
 * Holds one comment or reply on a work: the work id, author id, text, praise count, spare field,
 * author nick and icon, and time. It is Serializable so it can sit inside the maps of
 * UserVideoAudio_Comment_Reply, which is itself Serializable.
 */
package video.papa.com.papa_video.model;

import java.io.Serializable;

/**
 * 评论/回复
 */
public class Comment_Reply implements Serializable {
    private String comment_video_audio_id;
    private String comment_user_id;
    private String comment_reply_text;
    /**
     * An int, unlike the other fields, so a missing value reads as 0 rather than null.
     */
    private int comment_praise;
    private String comment_spare;
    private String user_nick;
    private String user_icon;
    /**
     * Time is kept as text; this class does not parse it.
     */
    private String time;

    public String getComment_video_audio_id() {
        return comment_video_audio_id;
    }

    public void setComment_video_audio_id(String comment_video_audio_id) {
        this.comment_video_audio_id = comment_video_audio_id;
    }

    public void setComment_user_id(String comment_user_id) {
        this.comment_user_id = comment_user_id;
    }

    public String getComment_reply_text() {
        return comment_reply_text;
    }

    public void setComment_reply_text(String comment_reply_text) {
        this.comment_reply_text = comment_reply_text;
    }

    public int getComment_praise() {
        return comment_praise;
    }

    public void setComment_praise(int comment_praise) {
        this.comment_praise = comment_praise;
    }

    public void setComment_spare(String comment_spare) {
        this.comment_spare = comment_spare;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
