// Stand-in for the Qupai video recorder service (com.duanqu.qupai.sdk.android.QupaiService); the
// implementation is served by com.alibaba.sdk.android.AlibabaSDK.getService.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;

import com.alibaba.sdk.android.callback.FailureCallback;

public interface QupaiService {
    void showRecordPage(Activity activity, int requestCode, boolean isGuideShow, FailureCallback callback);
}
