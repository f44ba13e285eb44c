/*
 * Holds one string flag, null until setKeyPriase runs; no value is checked here.
 */
package video.papa.com.papa_video.model;

/**
 * 评论点赞状态（仅客户端）："0" 未赞，"-1" 已赞
 */
public class Priase {
    private String keyPriase;

    public String getKeyPriase() {
        return keyPriase;
    }

    public void setKeyPriase(String keyPriase) {
        this.keyPriase = keyPriase;
    }
}
