/*
 * Holds the database name as one shared string constant.
 */
package video.papa.com.papa_video.greendao;

public class Constants {
    public static final String DB_NAME = "Db_userInfo";
}
