/*
 * Callback contract with one no-argument method for implementers to supply.
 */
package video.papa.com.papa_video.Interface;

public interface FinshMediaRoceVideoActivity {
    void finshMediaRoce();
}
