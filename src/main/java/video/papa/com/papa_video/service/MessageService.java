/*
 * Background Service that, on a GET_REWARD_NOTIFICATION start command carrying a WeUser, posts the
 * user id to the server's reward query endpoint through a Volley queue. The JSON array reply is
 * parsed with Gson into Reward_History entries. If an entry's reward_by_user_id equals the user's
 * id and its state is unread, a GET_REWARD_NOTIFICATION broadcast is sent. Parsed entries collect
 * in the list field across requests until a match clears it.
 */
package video.papa.com.papa_video.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.model.Reward_History;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.common.Contant;

/**
 * 后台服务,获取用户打赏消息并发送通知广播
 */
public class MessageService extends Service{
    private WeUser weUser;
    private int comment_reply_static_time = 3*1000;
    private Timer timer;
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private Gson gson = new Gson();
    private List<Reward_History> list = new ArrayList<>();
    private Intent notificationIntent;
    private String time = null;
    private List<Reward_History> listUnRead = new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on each start, so a command without a user extra does nothing and never reuses an
        // earlier user.
        weUser = null;
        if (intent != null){
            if (intent.getSerializableExtra("user") != null){
                weUser  = (WeUser) intent.getSerializableExtra("user");
                // Commands with any other action only store the user and send no request.
                if("GET_REWARD_NOTIFICATION".equals(intent.getAction())){
                    getUserReward();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取用户打赏消息
     */
    private void getUserReward(){
        HashMap<String,String> hashmap = new HashMap<>();
        hashmap.put("userId", weUser.get_id());
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetReward_By_User_All", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null){
                    // An empty array reply skips parsing; any other reply must be a JSON array, or
                    // getAsJsonArray throws inside the listener.
                    if (!s.equals("[]")){
                    JsonParser parser = new JsonParser();
                    JsonArray Jarray = parser.parse(s).getAsJsonArray();
                    Reward_History rh;
                    for(JsonElement obj : Jarray ){
                        rh = gson.fromJson(obj, Reward_History.class);
                        list.add(rh);
                    }
                    // The list also holds entries left from earlier replies that had no match, so
                    // those are checked again.
                    for (int x = 0; x < list.size(); x++){
                        if (list.get(x).getReward_by_user_id().equals(weUser.get_id())
                                &&list.get(x).getState().equals("unread")){
                            notificationIntent = new Intent("GET_REWARD_NOTIFICATION");
                            sendBroadcast(notificationIntent);
                            // Clearing drops the size to 0 and ends the loop, so at most one
                            // broadcast goes out per reply; three unread matches still give one
                            // broadcast.
                            list.clear();
                        }
                    }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        },hashmap));
    }
}
