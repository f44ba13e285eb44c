/*
 * Shows the current user's gold balance and a refreshable list of reward history. initView starts
 * two separate requests: initData reads the user's info to fill the gold count, and getUserReward
 * fetches reward records and appends them to the list behind the adapter. Pull-to-refresh clears
 * the list and calls getUserReward again with the same start and page values. Both action buttons
 * only show a not-implemented toast.
 */
package video.papa.com.papa_video.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.x;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.adapter.Reward_History_Gold_Adapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.model.Reward_History;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class Activity_Gold extends BaseActivity implements View.OnClickListener{
    private Button activity_gold_uprmb, activity_gold_toprecharge;
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication
            .getContext());
    private WeUser weUser;
    private TextView activity_gold_count, activity_gold_rmb;
    private Reward_History_Gold_Adapter rhga;
    private List<Reward_History> list = new ArrayList<Reward_History>();
    private ListView activity_gold_listview;
    private SwipeRefreshLayout activity_gold_reaward_swiperefresh;
    /**
     * Offset and page size sent to the reward query. Nothing changes start, so every request asks
     * for the first 15 records.
     */
    private int start = 0, page = 15;

    @Override
    public int setLayoutView() {
        return R.layout.activity_gold;
    }

    @Override
    public void onCreate() {
        ((TextView) findViewById(R.id.title_tv)).setText("赏金");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // User read from the app's shared data. If it is null, both requests are skipped, and
        // getUserReward only stops the spinner.
        weUser = AppShareData.getUserDate();
    }

    @Override
    public void initView() {
        activity_gold_reaward_swiperefresh = (SwipeRefreshLayout) findViewById(R.id.activity_gold_reaward_swiperefresh);
        activity_gold_listview = (ListView) findViewById(R.id.activity_gold_list);
        findViewById(R.id.activity_gold_uprmb).setOnClickListener(this);
        findViewById(R.id.activity_gold_toprecharge).setOnClickListener(this);
        activity_gold_count = (TextView) findViewById(R.id.activity_gold_count);
        activity_gold_rmb = (TextView) findViewById(R.id.activity_gold_rmb);
        // Both requests go out before the adapter is created. Their callbacks arrive later on the
        // main thread, after the adapter is set below.
        initData();
        getUserReward();
        rhga = new Reward_History_Gold_Adapter(this, list);
        activity_gold_listview.setAdapter(rhga);
        activity_gold_reaward_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first stops a refresh from duplicating records, since responses append
                // to list.
                list.clear();
                rhga.notifyDataSetChanged();
                getUserReward();
            }
        });
    }

    /**
     * 联网数据根据用户查询赏金提供的接口
     */
    private void getUserReward() {
        // Without a user, no request is sent and only the spinner is stopped.
        if (weUser == null) {
            activity_gold_reaward_swiperefresh.setRefreshing(false);
            return;
        }
        HashMap hashmap = new HashMap<>();
        // Body: reward_by_user_id = the user's id, startPage = start, pageCount = page, all as
        // strings.
        hashmap.put("reward_by_user_id", weUser.get_id());
        hashmap.put("startPage", "" + start);
        hashmap.put("pageCount", "" + page);
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetReward_BY_User", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    activity_gold_reaward_swiperefresh.setRefreshing(false);
                    // A literal "[]" means there are no records, and the list is left as it is.
                    // Any other body is parsed as a JSON array, with each element mapped to a
                    // Reward_History. The gson used here comes from the base class, since this
                    // class declares none.
                    if (!s.equals("[]")) {

                        JsonParser parser = new JsonParser();  //创建JSON解析器
                        JsonArray Jarray = parser.parse(s).getAsJsonArray();
                        for (JsonElement obj : Jarray) {
                            Reward_History rh = gson.fromJson(obj, Reward_History.class);
                            list.add(rh);
                        }
                        rhga.notifyDataSetChanged();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failure stops the spinner and shows a network error. The list keeps what it
                // held, which is nothing after a refresh.
                activity_gold_reaward_swiperefresh.setRefreshing(false);
                ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
            }
        }, hashmap));
    }

    /**
     * 赋值数据，用户余额金币
     */
    private void initData() {
        if (weUser != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", weUser.get_id());
            volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetUserInfo", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (s != null) {
                        if (!s.equals("[]")) {
                            // The body is mapped to a single WeUser; only its gold value is shown,
                            // followed by a suffix.
                            WeUser user = gson.fromJson(s, WeUser.class);
                            activity_gold_count.setText(user.getGold() + "金币");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Errors are ignored here, so the count keeps its layout text.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }, hashMap));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back press finishes the activity; returning false leaves the event unconsumed.
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and only show a not-implemented toast, using the
        // application context from xUtils' x.app().
        Toast.makeText(x.app(), "暂未实现！", Toast.LENGTH_SHORT).show();
    }
}
