/*
 * Holds one permission name as a string constant in a nested permission class.
 */
package video.papa.com.papa_video;

public final class Manifest { 
  public static final class permission { 
    public static final String JPUSH_MESSAGE="com.phantom.my.permission.JPUSH_MESSAGE";
  }
}
