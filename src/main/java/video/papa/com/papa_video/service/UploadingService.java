/*
 * Background Service that uploads a recorded video and its thumbnail to the server. onCreate
 * registers a local broadcast receiver for UPLOD_VIDEO, and each start command refreshes the
 * current user from AppShareData. Each received request whose info, path and image strings are all
 * non-empty becomes one multipart POST through a shared AsyncHttpClient. Upload progress and
 * failures go back out as UPLOAD_POSITION and UPLOAD_FAIL broadcasts, and onDestroy unregisters
 * the receiver.
 */
package video.papa.com.papa_video.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;

import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.common.Contant;

public class UploadingService extends Service {
    private Gson gson = new Gson();
    private WeUser weUser;
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The receiver is on LocalBroadcastManager, so only in-process senders using the same
        // manager can start an upload.
        initIntenFilte();
        super.onCreate();
    }

    private void initIntenFilte(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPLOD_VIDEO");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command must load the user before an upload request arrives, because upLoadVideo
        // reads the user's id.
        weUser = AppShareData.getUserDate();
        return super.onStartCommand(intent, flags, startId);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String  video_info = intent.getStringExtra("video_info");
            String  video_path = intent.getStringExtra("video_path");
            String  video_image = intent.getStringExtra("video_image");
            String  type = intent.getStringExtra("type");

            // type is not checked and may be null; a request missing any of the other three
            // strings is dropped with no broadcast.
            if(!TextUtils.isEmpty(video_image)&&!TextUtils.isEmpty(video_path)&&!TextUtils.isEmpty(video_info)) {

                upLoadVideo(video_info,video_path,video_image,type);
            }
        }
    };
    private void upLoadVideo(String  video_info, String  video_path, String  video_image,String  type ){
        RequestParams params = new RequestParams();
        try {
            // RequestParams.put throws FileNotFoundException for a missing file, and the catch
            // below then skips the upload without sending UPLOAD_FAIL.
            params.put("videoThumbnailFile", new File(video_image));
            params.put("videoFile", new File(video_path));
            params.put("videoInfo",video_info);
            params.put("user_id",weUser.get_id());
            params.put("type", type);
            // The timeout is in milliseconds, so 1000000 is about 16.7 minutes.
            httpClient.setTimeout(1000000);
            httpClient.post(Contant.SERVER + "Android_Add_Video", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Sent with the Context's sendBroadcast, not the local manager, so listeners
                    // must register globally to see it.
                    sendBroadcast(new Intent("UPLOAD_FAIL"));
                }
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // The float cast keeps the division from being truncated to 0; 2500000 of
                    // 10000000 bytes gives 25.
                    int upload = (int)((float) bytesWritten /totalSize*100);
                    Intent intent = new Intent("UPLOAD_POSITION");
                    intent.putExtra("upload", upload);
                    sendBroadcast(intent);
                }
            });
            org.xutils.http.RequestParams params1 = new org.xutils.http.RequestParams(Contant.SERVER + "Android_Add_Video");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
