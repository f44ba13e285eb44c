/*
 * Lists the likes of one video/audio item page by page in a RecyclerView, with pull-to-refresh and
 * loading triggered by scrolling. The item and user id arrive through the Intent in onCreate and
 * feed every POST that getLikeVideoAudio sends. Each reply is a JSON array whose elements are
 * appended to likeList, the list the adapter shows. pageStart, pageNext, lastResponse and the two
 * flags are shared state. onRefresh resets pageStart to 0, onLoadMore advances it by pageNext, and
 * the response and error callbacks clear the flags so the next load can start.
 */
package video.papa.com.papa_video.activity;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.adapter.MoreLikeRecyclerViewAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.model.Like_Video_Audio;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class Activity_MoreLikeVideoAudioUser extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    //联网
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private Video_Audio_User vau;
    private List<Like_Video_Audio> likeList = new ArrayList<Like_Video_Audio>();
    private Gson gson = new Gson();
    private String userId;

    // 刷新
    private MoreLikeRecyclerViewAdapter moreLikeRecyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;

    private RecyclerView morelikefind_recycler_view;
    /**
     * True while a refresh or load-more is running. The list's touch listener returns this value,
     * so touches on the list are consumed and ignored until the load ends.
     */
    private boolean mIsRefreshing = false;
    /**
     * This stops onLoadMore from firing more than once per page. It is set false when a load
     * starts and true again after a non-empty response, a failure or an offline load-more.
     */
    private boolean isLoadingMore = true;
    // 参数
    private int pageStart = 0;
    /**
     * Page size. It is also the step by which pageStart moves, so pages start at 0, 10, 20 and so
     * on.
     */
    private int pageNext = 10;
    /**
     * Raw body of the last non-empty reply. onLoadMore checks it for the string [], meaning the
     * server returned no rows, before asking again.
     */
    private String lastResponse = null;

    //标题栏
    private TextView title_tv;

    //返回
    private boolean isBack = false;

    //延时操作
    private Handler handler = new Handler();
    private SwipeRefreshLayout newSwipeRefresh;

    @Override
    public int setLayoutView() {
        return R.layout.activity_morelikevideoaudiouser;
    }

    @Override
    public void onCreate() {
        // vau supplies the item id for every request. userId is sent as-is in every request and is
        // also handed to the adapter.
        userId=getIntent().getStringExtra("userid");
        vau=(Video_Audio_User)getIntent().getSerializableExtra("vau");
    }

    @Override
    public void initView() {
        newSwipeRefresh=(SwipeRefreshLayout)findViewById(R.id.newSwipeRefresh);
        morelikefind_recycler_view=(RecyclerView)findViewById(R.id.morelikefind_recycler_view);

        title_tv=(TextView)findViewById(R.id.title_tv);
        title_tv.setText("更多喜欢");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        linearLayoutManager=new LinearLayoutManager(VideoPaPaApplication.getContext());
        morelikefind_recycler_view.setLayoutManager(linearLayoutManager);
        moreLikeRecyclerViewAdapter = new MoreLikeRecyclerViewAdapter(Activity_MoreLikeVideoAudioUser.this,likeList,userId);
        morelikefind_recycler_view.setAdapter(moreLikeRecyclerViewAdapter);

        morelikefind_recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsRefreshing;
            }
        });
        morelikefind_recycler_view.setItemViewCacheSize(15);
        morelikefind_recycler_view.setItemAnimator(new DefaultItemAnimator());
        newSwipeRefresh.setOnRefreshListener(this);
        if (WeHttpUtils.netWorkConnect(Activity_MoreLikeVideoAudioUser.this)) {
            if (likeList != null) {
                likeList.clear();
            }
        }
        // Loads the first page with pageStart 0 before the scroll listener is attached.
        getLikeVideoAudio();
        linearLayout();
    }

    // 滑动到底部附近时加载更多
    private void linearLayout() {
        morelikefind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItems = linearLayoutManager.findLastVisibleItemPosition();
                // Fires when the last visible row is within two of the end while scrolling down;
                // with 10 rows, position 8 or 9 qualifies. Clearing isLoadingMore first keeps
                // later scroll events from starting a second load before this one finishes.
                if (visibleItems >= moreLikeRecyclerViewAdapter.getItemCount() - 2 && dy > 0 && isLoadingMore) {
                    isLoadingMore = false;
                    onLoadMore();
                }
            }
        });
    }
    public void onLoadMore() {
        mIsRefreshing = true;
        newSwipeRefresh.setRefreshing(true);
        Handler handler = new Handler();
        // Posted with zero delay, so it runs on a later pass of the main loop, after the spinner
        // is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeHttpUtils.netWorkConnect(Activity_MoreLikeVideoAudioUser.this)) {
                    // The offset advances before the check, so on the [] branch pageStart still
                    // moves forward even though nothing is fetched.
                    pageStart = pageStart + pageNext;
                    if (!"[]".equals(lastResponse)) {
                        getLikeVideoAudio();
                    } else {
                        // isLoadingMore is left false here, so scrolling will not start another
                        // load-more until a later reply sets it back.
                        newSwipeRefresh.setRefreshing(false);
                        Toast.makeText(Activity_MoreLikeVideoAudioUser.this, "没有更多了", Toast.LENGTH_SHORT).show();
                        mIsRefreshing = false;
                    }
                } else {
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing = false;
                    // Offline, this branch does not fetch, and isLoadingMore is reset so the next
                    // scroll to the bottom tries again.
                    isLoadingMore = true;
                    ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
                }
            }
        }, 0);
    }

    private void getLikeVideoAudio() {
        // 声明参数
        HashMap<String, String> hashMap = new HashMap<String, String>();
        Like_Video_Audio gl = new Like_Video_Audio();
        // The query object carries the item id. Gson turns it into the JSON string sent under
        // getVideo_Audio_Like, and start and pageCount give the page window.
        gl.setLike_video_audio_id(vau.get_id());
        hashMap.put("getVideo_Audio_Like", gson.toJson(gl));
        hashMap.put("start", pageStart + "");
        hashMap.put("pageCount", pageNext + "");
        hashMap.put("userId", userId);

        // 访问数据
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetLikeInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A null or empty body changes nothing: the spinner, the flags and the list stay
                // as they are.
                if (response != null && !response.equals("")) {
                    lastResponse = response;
                    Like_Video_Audio likeVideoAudio;
                    JsonParser parser = new JsonParser();
                    JsonArray Jarray = parser.parse(response).getAsJsonArray();
                    // Rows are appended, not replaced. onRefresh is what empties likeList before a
                    // page-0 reload.
                    for (JsonElement obj : Jarray) {
                        likeVideoAudio = gson.fromJson(obj, Like_Video_Audio.class);
                        likeList.add(likeVideoAudio);
                    }
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing = false;
                    if (likeList.size() != 0) {
                    }
                    // Only pages after the first show the completion toast, so the initial load
                    // and a refresh stay silent.
                    if (pageStart != 0) {
                        Toast.makeText(Activity_MoreLikeVideoAudioUser.this, "自动加载完成", Toast.LENGTH_SHORT).show();
                    }
                    isLoadingMore = true;
                    moreLikeRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                newSwipeRefresh.setRefreshing(false);
                mIsRefreshing = false;
                isLoadingMore = true;
                // For example, a failed load at pageStart 20 sets it to 10, and the next load-more
                // adds 10 to ask for 20 again. At 0 it stays 0.
                pageStart = Math.max(0, pageStart - pageNext); // the failed page is asked for again
                ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
            }
        }, hashMap)
        );
    }

    @Override
    public void onRefresh() {
        mIsRefreshing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears and redraws before fetching so stale rows are not shown while page 0
                // loads. mIsRefreshing stays true until the reply or error arrives.
                likeList.clear();
                moreLikeRecyclerViewAdapter.notifyDataSetChanged();
                pageStart = 0;
                getLikeVideoAudio();
            }
        }, 0);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the down press of Back, and returns false in every case.
        if (keyCode == event.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            isBack = true;
            finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
