/*
 * Shows the videos and audio clips collected by the user passed in the intent, as a two-column
 * staggered grid filled from the server 45 items at a time. initView sets up the list and sends
 * the first request. Pull-to-refresh (onRefresh) resets the offset to 0 and fetches again.
 * Scrolling near the end calls onLoadMore, which moves the offset on and calls getTrendsData
 * again. These paths share pageStart, listTrends, str1 and the flags mIsRefreshing and
 * isLoadingMore: responses append to listTrends and re-arm loading, while failures move pageStart
 * back. Tapping an item opens the video or audio player according to its type.
 */
package video.papa.com.papa_video.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.adapter.PaPaRecyclerViewAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.LoadingDialog;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class Activity_Collect extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TextView title_tv;
    private RecyclerView findfragmeng_newfind_recycler_view;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private PaPaRecyclerViewAdapter paPaRecyclerViewAdapter;
    /**
     * Backing list shared with the adapter: responses append to it, onRefresh clears it, and item
     * clicks index into it by adapter position.
     */
    private List<Video_Audio_User> listTrends = new ArrayList<Video_Audio_User>();
    /**
     * Offset sent as start; it grows by pageNext on each load-more and drops back by pageNext when
     * a request fails, never going below 0.
     */
    private int pageStart = 0;
    /**
     * Page size sent as page, so the offsets run 0, 45, 90 and so on.
     */
    private int pageNext = 45;
    /**
     * Last non-empty raw response body; onLoadMore stops paging once it equals "[]".
     */
    private String str1 = null;
    private boolean isDialog = false;
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication
            .getContext());
    private SwipeRefreshLayout newSwipeRefresh;
    /**
     * True while a refresh or load-more is pending; the touch listener returns it to swallow
     * touches on the list.
     */
    private boolean mIsRefreshing = false;
    /**
     * Lets one scroll burst fire only a single load-more. It is cleared when a load-more fires and
     * set again by a response, an error, or a failed network check.
     */
    private boolean isLoadingMore = true;
    /**
     * Posts work onto the main thread with zero delay.
     */
    private Handler handler = new Handler();
    private Gson gson = new Gson();
    private Intent intent;
    private WeUser weUser;
    private boolean isBack = false;
    private Handler mHandler;
    @Override
    public int setLayoutView() {
        return R.layout.activity_attentionuservideoaudio;
    }

    @Override
    public void onCreate() {
        // Owner of the collection; it is serialized to JSON as the user parameter of every
        // request.
        weUser = (WeUser) getIntent().getSerializableExtra("user");
        if (weUser == null)
            return;
    }


    @Override
    public void initView() {
        findfragmeng_newfind_recycler_view = (RecyclerView) findViewById(R.id.findfragmeng_newfind_recycler_view);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("收藏");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.newSwipeRefresh);
        newSwipeRefresh.setOnRefreshListener(this);
        if (WeHttpUtils.netWorkConnect(this))
            if (listTrends != null)
                listTrends.clear();
        findfragmeng_newfind_recycler_view.setHasFixedSize(false);
        gridLayoutManager = new GridLayoutManager(VideoPaPaApplication.getContext(), 2);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // Only the staggered manager is attached, and the scroll listener installed by
        // staggeredGridlayout reads its positions.
        findfragmeng_newfind_recycler_view.setLayoutManager(staggeredGridLayoutManager);
        findfragmeng_newfind_recycler_view.setItemViewCacheSize(15);
        findfragmeng_newfind_recycler_view.setItemAnimator(new DefaultItemAnimator());
        // The dialog stays up until a non-empty response, an error, or the offline branch of
        // getTrendsData dismisses it.
        LoadingDialog.showLoading(Activity_Collect.this, "疯狂加载中. . .");
        // The request is sent before the adapter exists. Volley delivers the callback later on the
        // main thread, so by then the adapter assigned below is in place.
        getTrendsData();
        paPaRecyclerViewAdapter = new PaPaRecyclerViewAdapter(this,
                listTrends, "newfind");
        findfragmeng_newfind_recycler_view.setAdapter(paPaRecyclerViewAdapter);
        // Returning true consumes the event, so while mIsRefreshing is set the list ignores
        // touches and cannot be scrolled into a second load.
        findfragmeng_newfind_recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mIsRefreshing;
            }
        });
        staggeredGridlayout();
        paPaRecyclerViewAdapter.setOnRecyclerViewListener(new PaPaRecyclerViewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Type "video" opens the video player and "mp3" opens the audio player; both get
                // the item as the video_user extra. Any other type does nothing.
                if (listTrends.get(position).getType().equals("video")) {
                    intent = new Intent(Activity_Collect.this, Activity_PlayVideo.class);
                    intent.putExtra("video_user", (Serializable) listTrends.get(position));
                    startActivity(intent);
                } else if (listTrends.get(position).getType().equals("mp3")) {
                    intent = new Intent(Activity_Collect.this, Activity_PlayerAudio.class);
                    intent.putExtra("video_user", (Serializable) listTrends.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
    }

    /***
     * 瀑布流的滑动监听
     */
    private void staggeredGridlayout() {
        findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] lastItemarray = staggeredGridLayoutManager
                        .findLastVisibleItemPositions(null);
                // With two columns, the furthest visible position is the larger of the two
                // entries.
                int lastitem = Math.max(lastItemarray[0], lastItemarray[1]);
                // Fires only on a downward scroll once the last visible position passes itemCount
                // - 3; for example, with 45 items, position 43 or 44 triggers it.
                if (dy > 0 && lastitem > paPaRecyclerViewAdapter.getItemCount() - 3
                        && isLoadingMore == true) {
                    isLoadingMore = false;
                    onLoadMore();
                }
            }
        });
    }

    /***
     * 网格列表的滑动监听
     */
    private void recyclerGridLayout() {
        findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Grid variant: it triggers at itemCount - 2 or later, for example at position 43
                // of 45 items.
                int lastItem = gridLayoutManager
                        .findLastVisibleItemPosition();
                if (lastItem >= paPaRecyclerViewAdapter.getItemCount() - 2
                        && dy > 0 && isLoadingMore) {
                    isLoadingMore = false;
                    onLoadMore();
                }
            }
        });
    }

    /**
     * 联网请求用户收藏的视频音频数组
     */
    public void getTrendsData() {
        // The offline branch ends every pending UI state (dialog, spinner, touch block) without
        // sending a request.
        if (!WeHttpUtils.netWorkConnect(VideoPaPaApplication
                .getContext())) {
            LoadingDialog.dismisLoading();
            newSwipeRefresh.setRefreshing(false);
            mIsRefreshing = false;
            ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
        } else {
            HashMap<String, String> paramsString = new HashMap<String, String>();
            // Request body: user as JSON, start = pageStart, page = pageNext (45).
            paramsString.put("user", gson.toJson(weUser));
            paramsString.put("start", pageStart + "");
            paramsString.put("page", "" + pageNext);
            volley.add(new VolleyUtils(
                    Request.Method.POST,
                    Contant.SERVER + "Android_Query_Collect_Retransmission",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String str) {
                            // An empty body is ignored, and no flag, dialog or spinner is touched.
                            if (str == null || TextUtils.isEmpty(str)) {

                            } else {
                                LoadingDialog.dismisLoading();
                                // Kept for onLoadMore, which reads it to decide whether to ask for
                                // another page.
                                str1 = str;
                                JsonParser parser = new JsonParser();  //创建JSON解析器
                                // The body must be a JSON array. Each element is mapped to a
                                // Video_Audio_User and appended, so pages add up in load order.
                                JsonArray Jarray = parser.parse(str).getAsJsonArray();
                                for (JsonElement obj : Jarray) {
                                    Video_Audio_User v_a_u = gson.fromJson(obj, Video_Audio_User.class);
                                    listTrends.add(v_a_u);
                                }
                                newSwipeRefresh.setRefreshing(false);
                                // While the list is still empty, mIsRefreshing stays set and
                                // touches on the list remain blocked.
                                if (listTrends.size() != 0)
                                    mIsRefreshing = false;
                                // Only load-more results show this toast; the first page and
                                // refresh results (pageStart 0) show none.
                                if (pageStart != 0)
                                    Toast.makeText(Activity_Collect.this, "自动加载完成", Toast.LENGTH_SHORT).show();
                                // Re-arms the scroll trigger for the next page.
                                isLoadingMore = true;
                                paPaRecyclerViewAdapter.notifyDataSetChanged();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LoadingDialog.dismisLoading();
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing = false;
                    // Re-arms load-more so that a later scroll can retry.
                    isLoadingMore = true;
                    pageStart = Math.max(0, pageStart - pageNext); // the failed page is asked for again
                    ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
                }
            }, paramsString));
        }
    }

    @Override
    public void onRefresh() {
        // Blocks touches on the list until the reload answers.
        mIsRefreshing = true;
        // Posted with zero delay, so the clear and fetch run on a later main-thread pass rather
        // than inside the refresh callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 移除数据重新从第一页添加
                listTrends.clear();
                paPaRecyclerViewAdapter.notifyDataSetChanged();
                pageStart = 0;
                getTrendsData();
            }
        }, 0);
    }

    public void onLoadMore() {
        // Shows the swipe spinner during a load-more as well as blocking touches.
        mIsRefreshing = true;
        newSwipeRefresh.setRefreshing(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (WeHttpUtils.netWorkConnect(Activity_Collect.this)) {
                    // 翻到下一页
                    pageStart = pageStart + pageNext;
                    // A response of "[]" is parsed as zero items and then stored in str1. The next
                    // load-more still moves the offset on, but it sends nothing and leaves
                    // isLoadingMore false, so later scrolls do nothing until a refresh gets an
                    // answer. Example: pages at 0 and 45 loaded, then 90 returns "[]"; the next
                    // scroll sets pageStart to 135 and shows no-more.
                    if (!str1.equals("[]")) {
                        getTrendsData();
                    } else {
                        newSwipeRefresh.setRefreshing(false);
                        Toast.makeText(Activity_Collect.this, "没有更多了", Toast.LENGTH_SHORT).show();
                        mIsRefreshing = false;
                    }
                } else {
                    // Offline: undoes the load-more state and re-arms the trigger so that a later
                    // scroll retries.
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing = false;
                    isLoadingMore = true;
                    ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
                }
            }
        }, 0);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press finishes the activity; returning false leaves the event unconsumed for
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            isBack = true;
            finish();
        }
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Session tracking for the analytics agent, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
