/*
 * Holds one follow relation as plain strings: the two user ids, a state, a spare field, the nick
 * and icon for display, and a time. Every field is null until its setter runs, and nothing here
 * checks or converts the values.
 */
package video.papa.com.papa_video.model;

/**
 * 关注关系
 */
public class Attention {
    private String attention_user_id;
    private String attention_user_at_id;
    /**
     * A string; this class gives it no fixed set of values.
     */
    private String attention_state;
    private String attention_spare;
    private String user_nick;
    private String user_icon;
    private String time;

    public String getAttention_user_id() {
        return attention_user_id;
    }

    public void setAttention_user_id(String attention_user_id) {
        this.attention_user_id = attention_user_id;
    }

    public String getAttention_user_at_id() {
        return attention_user_at_id;
    }

    public void setAttention_user_at_id(String attention_user_at_id) {
        this.attention_user_at_id = attention_user_at_id;
    }

    public String getAttention_state() {
        return attention_state;
    }

    public void setAttention_state(String attention_state) {
        this.attention_state = attention_state;
    }

    public void setAttention_spare(String attention_spare) {
        this.attention_spare = attention_spare;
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

    public void setTime(String time) {
        this.time = time;
    }
}
