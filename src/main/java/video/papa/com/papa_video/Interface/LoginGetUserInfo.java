/*
 * Callback contract with one method that receives a user value as a String.
 */
package video.papa.com.papa_video.Interface;

public interface LoginGetUserInfo {

	void getPapaUserInfo(String user);
}
