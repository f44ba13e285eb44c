/*
 * Holds one like on a work: the work id, the liking user's id, nick and icon, and a time.
 * LikeVideoAudio_GalleryAdapter reads the icon to draw the avatar and the nick as its content
 * description.
 */
package video.papa.com.papa_video.model;

/**
 * 点赞
 */
public class Like_Video_Audio {
    private String like_video_audio_id;
    private String like_user_id;
    /**
     * Passed straight to the image loader as the avatar source.
     */
    private String user_icon;
    private String user_nick;
    private String time;

    public void setLike_video_audio_id(String like_video_audio_id) {
        this.like_video_audio_id = like_video_audio_id;
    }

    public String getLike_user_id() {
        return like_user_id;
    }

    public void setLike_user_id(String like_user_id) {
        this.like_user_id = like_user_id;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
