// Stand-in for the Alibaba (Baichuan) SDK service registry (com.alibaba.sdk.android.AlibabaSDK): it
// serves only the Qupai recorder service, which opens the recorder's record page.
package com.alibaba.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.sdk.android.QupaiService;

public class AlibabaSDK {

    /** The recorder's result comes back to onActivityResult with the Bundle extra "qupai.edit.result"
     *  ("path": String, "thumbnail": String[]), delivered by whatever plays the record page. */
    private static final QupaiService QUPAI = new QupaiService() {
        @Override
        public void showRecordPage(Activity activity, int requestCode, boolean isGuideShow, FailureCallback callback) {
            try {
                activity.startActivityForResult(new Intent("com.duanqu.qupai.action.RECORD"), requestCode);
            } catch (ActivityNotFoundException e) {
                callback.onFailure(-1, "no record page");
            }
        }
    };

    public static <T> T getService(Class<T> type) {
        return type == QupaiService.class ? type.cast(QUPAI) : null;
    }
}
