/*
 * Callback contract with one method that receives two int values, a width and a height.
 */
package video.papa.com.papa_video.Interface;

public interface Info {

    void whth_hight(int width , int hight);
}
