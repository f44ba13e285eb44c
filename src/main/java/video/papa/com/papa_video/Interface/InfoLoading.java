/*
 * Callback contract with one method that receives an int progress value.
 */
package video.papa.com.papa_video.Interface;

public interface InfoLoading {

    void loading(int progress);
}
