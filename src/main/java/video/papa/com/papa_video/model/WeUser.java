/*
 * Holds the signed-in user, readable only through getters. AppShareData builds it with Gson from
 * the JSON in the stored Db_user row; gold is an int, so it reads 0 when the JSON has none, while
 * the strings read null.
 */
package video.papa.com.papa_video.model;

import java.io.Serializable;

/**
 * 登录用户
 */
public class WeUser implements Serializable {
    private String _id;
    private String nick;
    private String icon;
    private String sex;
    private String token;
    private String mood;
    private int gold;

    public String get_id() {
        return _id;
    }

    public String getNick() {
        return nick;
    }

    public String getIcon() {
        return icon;
    }

    public String getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public String getMood() {
        return mood;
    }

    public int getGold() {
        return gold;
    }
}
