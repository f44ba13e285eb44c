// Stand-in for the Umeng auto-update agent (com.umeng.update.UmengUpdateAgent): no update server
// here, so both calls do nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
