package video.papa.com.papa_video.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * “关于我的”一条：评论（键 comment_reply / reply / comment）和对应作品
 * （键 video_audio / reply_VideoAudio / comment_VideoAudio）
 */
public class UserVideoAudio_Comment_Reply implements Serializable {
    public HashMap<String, Comment_Reply> hashMapComment_Reply;
    public HashMap<String, Video_Audio_User> hashMapVideoAudioUser;
}
