/*
 * Shows the video and audio items from users that the WeUser passed in the "user" extra follows,
 * in a two-column staggered grid. getTrendsData POSTs the serialised user with a page offset,
 * parses the JSON array reply and appends it to listTrends. A downward scroll near the end calls
 * onLoadMore, which advances the offset by 45 and fetches again unless the previous body was "[]".
 * Pull-to-refresh clears the list and restarts at 0. A tap opens a video or audio player for the
 * item according to its type. The flags mIsRefreshing and isLoadingMore tie the scroll, touch,
 * refresh and network callbacks together, and a loading dialog covers the first request.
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

public class Activity_AttentionUserVideoAudio extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout newSwipeRefresh;
    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private RecyclerView findfragmeng_newfind_recycler_view;
    /**
     * Items are appended here, and notifyDataSetChanged is called after each change so the grid
     * redraws.
     */
    private List<Video_Audio_User> listTrends = new ArrayList<>();
    private PaPaRecyclerViewAdapter paPaRecyclerViewAdapter;
    private Intent intent;
    private WeUser weUser;
    /**
     * Stays null until the first non-empty body arrives; onLoadMore compares it with "[]" to stop
     * paging.
     */
    private String lastResponse = null;
    private int pageStart = 0;
    /**
     * Page size: each load-more advances pageStart by 45 and asks the server for 45 items.
     */
    private int pageNext = 45;
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
    private boolean isDialog = false;
    private boolean mIsRefreshing = false;
    private boolean isLoadingMore = true;
    private Gson gson = new Gson();
    private Handler handler = new Handler();
    private Handler mHandler;
    private TextView title_tv;
    @Override
    public int setLayoutView() {
        return R.layout.activity_attentionuservideoaudio;

    }

    @Override
    public void onCreate() {
       // The deserialised user is later sent as JSON in the "user" request parameter.
       weUser = (WeUser)getIntent().getSerializableExtra("user");
        if(weUser == null){
        }
    }


    private boolean isBack = false;
    @Override
    public void initView() {
        findfragmeng_newfind_recycler_view = (RecyclerView) findViewById(R.id.findfragmeng_newfind_recycler_view);
        title_tv = (TextView)findViewById(R.id.title_tv);
        title_tv.setText("关注");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.newSwipeRefresh);
        // newSwipeRefresh has to be assigned before getTrendsData runs below, because its offline
        // branch uses the view synchronously.
        newSwipeRefresh.setOnRefreshListener(this);
        if(WeHttpUtils.netWorkConnect(this) && listTrends != null){
            listTrends.clear(); // 清除以前的数据记录
        }

        findfragmeng_newfind_recycler_view.setHasFixedSize(false);
        gridLayoutManager = new GridLayoutManager(VideoPaPaApplication.getContext(), 2);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The staggered manager is the one attached, and the scroll listener from
        // staggeredGridlayout reads positions from it.
        findfragmeng_newfind_recycler_view.setLayoutManager(staggeredGridLayoutManager);
        findfragmeng_newfind_recycler_view.setItemViewCacheSize(15);
        findfragmeng_newfind_recycler_view.setItemAnimator(new DefaultItemAnimator());
        // The dialog is dismissed once a non-empty body arrives, the request fails or it is not sent.
        LoadingDialog.showLoading(Activity_AttentionUserVideoAudio.this, "疯狂加载中. . .");
        // When online, this only queues the request. Volley delivers the response later on the
        // main thread, after the adapter below has been created and attached.
        getTrendsData();
        paPaRecyclerViewAdapter = new PaPaRecyclerViewAdapter(this , listTrends, "newfind");
        findfragmeng_newfind_recycler_view.setAdapter(paPaRecyclerViewAdapter);

        findfragmeng_newfind_recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //      加载数据期间拦截触摸事件
                return mIsRefreshing;
            }
        });

        // Installs the load-more trigger; setOnScrollListener keeps only one listener.
        staggeredGridlayout();
        paPaRecyclerViewAdapter.setOnRecyclerViewListener(new PaPaRecyclerViewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {

                // A tap dispatches on the item's type: "video" opens Activity_PlayVideo and "mp3"
                // opens Activity_PlayerAudio, each with the item as the "video_user" extra. Any
                // other type does nothing.
                if(listTrends.get(position).getType().equals("video")){
                    intent = new Intent(Activity_AttentionUserVideoAudio.this , Activity_PlayVideo.class);
                    intent.putExtra("video_user", (Serializable) listTrends.get(position));
                    startActivity(intent);
                }else if(listTrends.get(position).getType().equals("mp3")){
                    intent = new Intent(Activity_AttentionUserVideoAudio.this, Activity_PlayerAudio.class);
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

    private void staggeredGridlayout(){
        findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A staggered manager reports one last-visible position per span. With two spans,
                // the larger of the two is the lowest item on screen.
                int[] visibleItems = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                int lastitem = Math.max(visibleItems[0], visibleItems[1]);
//                判断是不是滑动到最底部
                if(dy>0 && lastitem >( paPaRecyclerViewAdapter.getItemCount()-3) && isLoadingMore) {
                    isLoadingMore = false;
                    onLoadMore();
                }
            }
        });
    }

    private void recyclerGridLayout(){
        findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItems2 = gridLayoutManager.findLastVisibleItemPosition();
//      判断是不是滑动到最底部
                if(visibleItems2 >= (paPaRecyclerViewAdapter.getItemCount()-2) && dy>0 && isLoadingMore) {
                    isLoadingMore = false;
                    onLoadMore();

                }
            }
        });
    }


    /**
     * Loads one page at offset pageStart. Both online outcomes reset the spinner and reopen the
     * load-more gate, and so does the offline path, though it leaves the gate as it was.
     */
    public void getTrendsData(){

        // When offline, no request is sent: the loader and the spinner stop and a toast is shown.
        if(!WeHttpUtils.netWorkConnect(VideoPaPaApplication.getContext())){
            LoadingDialog.dismisLoading();
            newSwipeRefresh.setRefreshing(false);
            mIsRefreshing = false;
            ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
        }else {

            HashMap<String, String > mMap = new HashMap<>();
            // Parameters: the user as Gson JSON, start as the offset, and page as the page size.
            mMap.put("user", gson.toJson(weUser));
            mMap.put("start", pageStart + "");
            mMap.put("page", pageNext+"");
            volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_QueryUserAttentionVideoAudio",
                                                               new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is dismissed only here or on error; a null or empty body
                            // leaves it showing, along with the spinner.
                            if (null != response && !TextUtils.isEmpty(response)) {
                                LoadingDialog.dismisLoading();
                                lastResponse = response;
                                Video_Audio_User v_a_u;
                                JsonParser parser = new JsonParser();
                                // The body must be a top-level JSON array; getAsJsonArray throws
                                // on any other JSON shape.
                                JsonArray Jarray = parser.parse(response).getAsJsonArray();
                                for (JsonElement obj : Jarray) {
                                    v_a_u = gson.fromJson(obj, Video_Audio_User.class);
                                    listTrends.add(v_a_u);
                                }
                                newSwipeRefresh.setRefreshing(false);
                                // If the list is still empty after this page, mIsRefreshing stays
                                // true.
                                if (listTrends.size() != 0) {
                                    mIsRefreshing = false;
                                }
                                // Only pages after the first show the completion toast.
                                if (pageStart != 0) {
                                    Toast.makeText(Activity_AttentionUserVideoAudio.this, "自动加载完成", Toast.LENGTH_SHORT).show();
                                }
                                // The gate reopens after the items are appended, so the next
                                // scroll is measured against the new count.
                                isLoadingMore = true;
                                paPaRecyclerViewAdapter.notifyDataSetChanged();
                            }
                        }
                    },
                                                               new Response.ErrorListener() {
                                                                   @Override
                                                                   public void onErrorResponse(VolleyError volleyError) {
                                                                       LoadingDialog.dismisLoading();
                                                                       newSwipeRefresh.setRefreshing(false);
                                                                       mIsRefreshing = false;
                                                                       isLoadingMore = true;
                                                                       pageStart = Math.max(0, pageStart - pageNext); // the failed page is asked for again
                                                                       ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
                                                                   }
                                                               }, mMap
                            )
            );
        }
    }

    @Override
    public void onRefresh() {
        // The pull shows the spinner itself; this flag blocks grid touches until the reload
        // settles.
        mIsRefreshing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The old items are cleared and redrawn before the request is sent, so the grid is
                // empty while the reload is in flight.
                listTrends.clear();
                paPaRecyclerViewAdapter.notifyDataSetChanged();
                pageStart = 0;
                getTrendsData();
            }
        }, 0);
    }


    public void onLoadMore(){

        // Starts the spinner and blocks touches right away, then does the network check and the
        // paging in a zero-delay post on the shared handler.
        mIsRefreshing = true;
        newSwipeRefresh.setRefreshing(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(WeHttpUtils.netWorkConnect(Activity_AttentionUserVideoAudio.this)){
                    // The offset advances before the end check. After "[]", pageStart already
                    // points past the last page, and only onRefresh resets it.
                    pageStart = pageStart + pageNext;
                    if(!lastResponse.equals("[]")){
                        getTrendsData();
                    }else {
                        // In this branch isLoadingMore stays false, so scrolling stops triggering
                        // loads until a later response reopens the gate.
                        newSwipeRefresh.setRefreshing(false);
                        Toast.makeText(Activity_AttentionUserVideoAudio.this, "没有更多了", Toast.LENGTH_SHORT).show();
                        mIsRefreshing = false;
                    }
                }else {
                    // Offline: the spinner stops and the gate reopens, and since pageStart was not
                    // advanced the same page is asked for next time.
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
        // Back finishes the activity on key-down, and this override returns false for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            isBack = true;
            finish();
            return false;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports page resume and pause to the analytics agent to track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
