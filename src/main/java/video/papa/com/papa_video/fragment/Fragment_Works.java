/*
 * Shows one user's video and audio works in a two-column staggered grid, loaded page by page from
 * the server with pull-to-refresh and load-more on scroll. initView reads the WeUser from the
 * arguments, sets up the list and its adapter, and starts the first request. getTrendsData posts
 * userId, start and pageCount and appends the parsed items to listTrends, which the adapter shows.
 * onRefresh empties the list and resets pageStart to 0, while onLoadMore moves pageStart on by
 * pageNext and requests again unless the last body was "[]". mIsRefreshing blocks touches on the
 * list while a load runs, and isLoadingMore stops the scroll listener from firing twice.
 */
package video.papa.com.papa_video.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.activity.Activity_PlayVideo;
import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.adapter.PaPaRecyclerViewAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseFragment;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.LoadingDialog;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class Fragment_Works extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private Intent intent;
    private TextView title_tv;
    /**
     * Handed to the adapter when it is built; each change here is followed by notifyDataSetChanged
     * so the grid redraws.
     */
    private List<Video_Audio_User> listTrends = new ArrayList<>();
    private SwipeRefreshLayout newSwipeRefresh;
    private ImageView loading_error;
    private WeUser weUser;
    /**
     * Offset of the first item of the next request; 0 marks a fresh first page.
     */
    private int pageStart = 0;
    /**
     * Page size sent as pageCount; after two load-mores pageStart is 0 + 45 + 45 = 90.
     */
    private int pageNext = 45;
    /**
     * Raw body of the last non-empty response; onLoadMore compares it with "[]" to decide whether
     * more pages exist.
     */
    private String lastResponse = null;
    private RecyclerView findfragmeng_newfind_recycler_view;
    private LinearLayout loading_error_root;
    private boolean isDialog = false;
    private RequestQueue volley;
    /**
     * True from the start of a refresh or load-more until a response is handled; the list's touch
     * listener returns it.
     */
    private boolean mIsRefreshing = false;
    /**
     * Cleared before each load-more request. A handled non-empty response, or a load-more that
     * finds no network, sets it back to true.
     */
    private boolean isLoadingMore = true;
    private Handler handler = new Handler();
    private GridLayoutManager gridLayoutManager;
    /**
     * The staggered manager is the one installed on the list; gridLayoutManager is read only by
     * recyclerGridLayout.
     */
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private Gson gson = new Gson();
    private PaPaRecyclerViewAdapter paPaRecyclerViewAdapter;
    private boolean isBack = false;
    private Handler mHandler;

    @Override
    public int setContentView() {
        return R.layout.fragment_message;
    }
    @Override
    public void initView() {
        // A fresh request queue is made each time the view is built, and onDestroyView stops it.
        volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
        // The arguments must hold a "user" entry; when it is absent, none of the setup below runs,
        // not even the retry click listener.
        weUser = (WeUser) getArguments().getSerializable("user");
        if (weUser != null) {
            pageStart = 0;
            findfragmeng_newfind_recycler_view = (RecyclerView) view.findViewById(R.id.findfragmeng_newfind_recycler_view);
            loading_error = (ImageView) view.findViewById(R.id.loading_error);
            loading_error_root = (LinearLayout) view.findViewById(R.id.loading_error_root);
            newSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.newSwipeRefresh);
            newSwipeRefresh.setOnRefreshListener(this);
            // The list is emptied only when a network is available, so offline the earlier items
            // stay.
            if(WeHttpUtils.netWorkConnect(activity)){
                if (listTrends != null) {
                    listTrends.clear();
                }
            }
            findfragmeng_newfind_recycler_view.setHasFixedSize(false);
            gridLayoutManager = new GridLayoutManager(VideoPaPaApplication.getContext(), 2);
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            findfragmeng_newfind_recycler_view.setLayoutManager(staggeredGridLayoutManager);
            findfragmeng_newfind_recycler_view.setItemViewCacheSize(15);
            findfragmeng_newfind_recycler_view.setItemAnimator(new DefaultItemAnimator());
            LoadingDialog.showLoading(activity,"疯狂加载中. . .");
            // Volley delivers its callbacks on the main thread after initView returns, so the
            // adapter set just below already exists when items arrive. The offline path runs at
            // once but never touches the adapter.
            getTrendsData();
            paPaRecyclerViewAdapter = new PaPaRecyclerViewAdapter(activity, listTrends, "newfind_works");
            findfragmeng_newfind_recycler_view.setAdapter(paPaRecyclerViewAdapter);
            findfragmeng_newfind_recycler_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event, so the list cannot be scrolled or tapped
                    // while a load runs.
                    return mIsRefreshing;
                }
            });
            // Installs the load-more trigger that matches the staggered layout manager set above.
            staggeredGridlayout();
            paPaRecyclerViewAdapter.setOnRecyclerViewListener(new PaPaRecyclerViewAdapter.OnRecyclerViewListener() {
                public void onItemClick(int position) {
                    // "video" items open the video player and "mp3" items the audio player; any
                    // other type does nothing on click.
                    if (listTrends.get(position).getType().equals("video")) {
                        intent = new Intent(activity, Activity_PlayVideo.class);
                        intent.putExtra("video_user", (Serializable) listTrends.get(position));
                        intent.putExtra("user_works", "user_works");
                        startActivity(intent);
                    } else if (listTrends.get(position).getType().equals("mp3")) {
                        intent = new Intent(activity, Activity_PlayerAudio.class);
                        intent.putExtra("video_user", (Serializable) listTrends.get(position));
                        intent.putExtra("user_works", "user_works");
                        startActivity(intent);
                    }
                }
                public boolean onItemLongClick(int position) {
                    return false;
                }
            });
        // Retrying keeps pageStart as it is, so the same page is requested again.
        loading_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newSwipeRefresh.setRefreshing(true);
                LoadingDialog.showLoading(activity,"疯狂加载中. . .");
                getTrendsData();
            }
        });}
    }
    /**
     * Triggers load-more when scrolling down and the lowest visible position across both columns
     * is past itemCount minus 3. For example, with 20 items, last positions [17,18] give 18 > 17,
     * which loads more. The code reads two entries, one per span.
     */
    private void staggeredGridlayout(){
        findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取数组 假设瀑布流三列 就是开辟一个三个大小的数据 把这三列的最后一条加入到数据中
                int[] visibleItems = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                //获取最大值 就是可以看见的内容中的底部 e.g. [12,13]
                int lastitem = Math.max(visibleItems[0], visibleItems[1]);
                //最底下 dy > 0 是上拉 dy < 0 是下拉
                if (dy > 0 && lastitem > paPaRecyclerViewAdapter.getItemCount() - 3 && isLoadingMore) {
                    // Cleared before the load starts so the scroll events that follow do not queue
                    // a second request.
                    isLoadingMore = false;
                    onLoadMore();
                }
            }
        });
    }
    /**
     * Same trigger for gridLayoutManager with a margin of 2: with 20 items, a last visible
     * position of 18 or higher while scrolling down loads more.
     */
    private void recyclerGridLayout(){
        findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItems = gridLayoutManager.findLastVisibleItemPosition();
                if (visibleItems >= paPaRecyclerViewAdapter.getItemCount() - 2 && dy > 0 && isLoadingMore) {
                    isLoadingMore = false;
                    onLoadMore();
                }
            }
        });
    }
    /**
     * Offline, it ends every loading state and shows an error toast without sending anything.
     * Online, it posts the current page request and handles the reply in the listeners below.
     */
    public void getTrendsData() {
        loading_error_root.setVisibility(View.GONE);
        if (!WeHttpUtils.netWorkConnect(VideoPaPaApplication.getContext())) {
            LoadingDialog.dismisLoading();
            newSwipeRefresh.setRefreshing(false);
            mIsRefreshing = false;
            ToasUtils.showToas("网络错误！",  ToasUtils.Type_Error);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId",weUser.get_id());
            // start and pageCount go out as decimal strings, e.g. "45" and "45" for the second
            // page.
            params.put("start", "" + pageStart);
            params.put("pageCount", "" + pageNext);
            volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetUserWorksVideoAudio",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // An empty body skips all handling, so the loading dialog, the spinner
                            // and isLoadingMore are left as they were.
                            if(s != null && !TextUtils.isEmpty(s)){
                                LoadingDialog.dismisLoading();
                                // Stored before parsing, so a "[]" reply ends paging on the next
                                // onLoadMore.
                                lastResponse = s;
                                JsonParser parser = new JsonParser();
                                // The body must be a JSON array of items. Any other body is shown as
                                // a failed load.
                                JsonArray Jarray;
                                try {
                                    Jarray = parser.parse(s).getAsJsonArray();
                                } catch (JsonParseException | IllegalStateException e) {
                                    newSwipeRefresh.setRefreshing(false);
                                    mIsRefreshing = false;
                                    loading_error_root.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // Gson maps each array element to a Video_Audio_User, which is
                                // appended. After a refresh the list starts empty; after load-more
                                // the new page follows the earlier items.
                                for(JsonElement obj:Jarray){
                                    Video_Audio_User v_a_u = gson.fromJson(obj, Video_Audio_User.class);
                                    listTrends.add(v_a_u);
                                }
                                newSwipeRefresh.setRefreshing(false);
                                // When the list is still empty, mIsRefreshing keeps its value.
                                if (listTrends.size() != 0) {
                                    mIsRefreshing = false;
                                }
                                // Only pages after the first show the "done" toast.
                                if(pageStart != 0){
                                    Toast.makeText(activity,"自动加载完成",Toast.LENGTH_SHORT).show();
                                }
                                // Allows the scroll listener to trigger the next page again.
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
                    // Shows the error view. Its loading_error image retries the failed page, so
                    // isLoadingMore stays false until then.
                    loading_error_root.setVisibility(View.VISIBLE);
                }
            }, params));
        }
    }
    @Override
    public void onRefresh() {
        // Posting with no delay runs the reset on a later pass of the main loop, after this
        // callback returns.
        mIsRefreshing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listTrends.clear();
                paPaRecyclerViewAdapter.notifyDataSetChanged();
                pageStart = 0;
                getTrendsData();
            }
        }, 0);
    }

    /**
     * pageStart advances before the "[]" check; e.g. from 0 to 45. When the last reply was "[]",
     * no request is sent and isLoadingMore stays false, so further scrolling no longer triggers
     * loads.
     */
    public void onLoadMore() {
        mIsRefreshing = true;
        newSwipeRefresh.setRefreshing(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeHttpUtils.netWorkConnect(activity)) {
                    pageStart = pageStart + pageNext;
                    if (!lastResponse.equals("[]")) {
                        getTrendsData();
                    } else {
                        newSwipeRefresh.setRefreshing(false);
                       Toast.makeText(activity,"没有更多了" , Toast.LENGTH_SHORT).show();
                        mIsRefreshing = false;
                    }
                } else {
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing = false;
                    // Offline, loading is re-enabled so the next scroll to the bottom tries again.
                    isLoadingMore = true;
                    ToasUtils.showToas("网络错误！",  ToasUtils.Type_Error);
                }
            }
        }, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initView starts a new queue each time the view is built
        volley.stop();
    }
}
