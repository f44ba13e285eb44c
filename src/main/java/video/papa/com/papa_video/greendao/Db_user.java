/*
 * Plain entity for one stored user row, holding a Long key, user_info text, a spare text field and
 * a version string. It has full, empty and key-only constructors plus getters and setters.
 * DaoSession registers this class with Db_userDao.
 */
package video.papa.com.papa_video.greendao;

public class Db_user {
    private Long id;
    private String user_info;  //  用户信息
    private String Spare;     //  备用1
    private String version;
    public Db_user(Long id, String user_info, String Spare, String version) {
        this.id = id;
        this.user_info = user_info;
        this.Spare = Spare;
        this.version = version;
    }
    public Db_user() {
    }
    /**
     * Key-only constructor; the other fields stay null.
     */
    public Db_user(Long id) {
        this.id = id;
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getUser_info() {
        return this.user_info;
    }
    public void setUser_info(String user_info) {
        this.user_info = user_info;
    }
    public String getSpare() {
        return this.Spare;
    }
    public void setSpare(String Spare) {
        this.Spare = Spare;
    }
    public String getVersion() {
        return this.version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
}
