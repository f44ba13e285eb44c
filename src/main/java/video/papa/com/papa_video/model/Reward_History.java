/*
 * Holds one reward entry and has getters only; nothing in this class sets its fields.
 * Reward_History_Gold_Adapter reads time as decimal epoch milliseconds and shows reward_gold.
 */
package video.papa.com.papa_video.model;

/**
 * 打赏记录
 */
public class Reward_History {
    private String user_nick;
    private String video_audio_title;
    private String reward_by_user_id;
    /**
     * An int, so it reads 0 when never filled.
     */
    private int reward_gold;
    private String state;
    private String time;

    public String getUser_nick() {
        return user_nick;
    }

    public String getVideo_audio_title() {
        return video_audio_title;
    }

    public String getReward_by_user_id() {
        return reward_by_user_id;
    }

    public int getReward_gold() {
        return reward_gold;
    }

    public String getState() {
        return state;
    }

    public String getTime() {
        return time;
    }
}
