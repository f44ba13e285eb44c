// Stand-in for the RongCloud IM user info (io.rong.imlib.model.UserInfo): the chat stand-in shows no
// user, so it keeps nothing.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    public UserInfo(String userId, String name, Uri portraitUri) {
    }
}
