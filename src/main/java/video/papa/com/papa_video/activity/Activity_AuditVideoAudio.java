/*
 * Lists the signed-in user's own works that have not yet passed review, in a two-column staggered
 * grid. initView builds the grid around listTrends, shows a loading dialog and calls getAuditData,
 * and a pull-to-refresh calls the same method again. getAuditData posts the user id and paging
 * values to the server. It parses the JSON array reply into Video_Audio_User objects, keeps only
 * those whose audit_static is not "pass", and refills listTrends in place. Tapping an item opens
 * the video or audio player with that work.
 */
package video.papa.com.papa_video.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.adapter.PaPaRecyclerViewAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.common.Contant;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.LoadingDialog;
import video.papa.com.papa_video.view.ToasUtils;

/**
 * 审核: the signed-in user's works still under review (audit_static other than "pass"), first 45.
 */
public class Activity_AuditVideoAudio extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView findfragmeng_newfind_recycler_view;
    private SwipeRefreshLayout newSwipeRefresh;
    private PaPaRecyclerViewAdapter paPaRecyclerViewAdapter;
    /**
     * The same list object is handed to the adapter when it is built, so it is only cleared and
     * refilled, never replaced, and the adapter is told through notifyDataSetChanged.
     */
    private List<Video_Audio_User> listTrends = new ArrayList<Video_Audio_User>();
    /**
     * One request queue per activity, built on the application context rather than on the
     * activity.
     */
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private WeUser weUser;

    @Override
    public int setLayoutView() {
        return R.layout.activity_attentionuservideoaudio;
    }

    @Override
    public void onCreate() {
        // The user stored by AppShareData; getAuditData sends its id, so it must be set before the
        // first load.
        weUser = AppShareData.getUserDate();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("审核");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.newSwipeRefresh);
        newSwipeRefresh.setOnRefreshListener(this);
        findfragmeng_newfind_recycler_view = (RecyclerView) findViewById(R.id.findfragmeng_newfind_recycler_view);
        findfragmeng_newfind_recycler_view.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        findfragmeng_newfind_recycler_view.setItemAnimator(new DefaultItemAnimator());
        paPaRecyclerViewAdapter = new PaPaRecyclerViewAdapter(this, listTrends, "newfind_works");
        findfragmeng_newfind_recycler_view.setAdapter(paPaRecyclerViewAdapter);
        paPaRecyclerViewAdapter.setOnRecyclerViewListener(new PaPaRecyclerViewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent;
                // Any type other than "video" goes to the audio player.
                if (listTrends.get(position).getType().equals("video")) {
                    intent = new Intent(Activity_AuditVideoAudio.this, Activity_PlayVideo.class);
                } else {
                    intent = new Intent(Activity_AuditVideoAudio.this, Activity_PlayerAudio.class);
                }
                // The whole work travels as a Serializable extra; "user_works" marks that it was
                // opened from the user's own list.
                intent.putExtra("video_user", (Serializable) listTrends.get(position));
                intent.putExtra("user_works", "user_works");
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        // Only the first load shows this dialog; a swipe refresh relies on the SwipeRefreshLayout
        // spinner, and every exit of getAuditData dismisses both.
        LoadingDialog.showLoading(this, "疯狂加载中. . .");
        getAuditData();
    }

    /**
     * 联网请求用户的作品, 只保留未通过审核的
     */
    private void getAuditData() {
        // Without a connection no request is sent and the list keeps what it had.
        if (!WeHttpUtils.netWorkConnect(this)) {
            LoadingDialog.dismisLoading();
            newSwipeRefresh.setRefreshing(false);
            ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", weUser.get_id());
        params.put("start", "0");
        // Start 0 with a page of 45 fetches only the first 45 works; the review filter runs on
        // those, so the screen can show fewer than 45 even when more are pending.
        params.put("pageCount", "45");
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetUserWorksVideoAudio",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LoadingDialog.dismisLoading();
                        newSwipeRefresh.setRefreshing(false);
                        // An empty body leaves the previous list on screen.
                        if (TextUtils.isEmpty(s)) {
                            return;
                        }
                        listTrends.clear();
                        // The body must be a JSON array; getAsJsonArray throws for any other JSON
                        // shape.
                        JsonArray jarray = new JsonParser().parse(s).getAsJsonArray();
                        for (JsonElement obj : jarray) {
                            Video_Audio_User v_a_u = gson.fromJson(obj, Video_Audio_User.class);
                            // Written as "pass".equals so a missing audit_static counts as not
                            // passed; for example, items with "pass", null and "wait" leave two in
                            // the list.
                            if (!"pass".equals(v_a_u.getAudit_static())) {
                                listTrends.add(v_a_u);
                            }
                        }
                        paPaRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request keeps the current list and only reports the error.
                LoadingDialog.dismisLoading();
                newSwipeRefresh.setRefreshing(false);
                ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
            }
        }, params));
    }

    @Override
    public void onRefresh() {
        getAuditData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes on the key-down event and consumes it, so the matching key-up does nothing
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent can time how long this screen is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
