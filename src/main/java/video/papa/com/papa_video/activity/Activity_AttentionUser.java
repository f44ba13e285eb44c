/*
 * Shows a paged list of Attention records for the user id passed in the "userid" extra. Each page
 * arrives from the server as a JSON array and is appended to a RecyclerView. Scrolling down near
 * the end calls onLoadMore, which moves pageStart on by one page and calls getAttentionUser again,
 * unless the previous body was "[]". Pull-to-refresh clears the list and restarts at offset 0. The
 * scroll, touch, refresh and network callbacks share two flags, mIsRefreshing and isLoadingMore:
 * they block touches during a load and keep a second load-more from starting before the first one
 * settles.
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
import video.papa.com.papa_video.adapter.AttentionUserRecyclerViewAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.model.Attention;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

public class Activity_AttentionUser extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Each instance of the activity builds its own request queue on the application context.
     */
    private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());

    private RecyclerView morelikefind_recycler_view;
    private List<Attention> listAttention = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private AttentionUserRecyclerViewAdapter attentionUserRecyclerViewAdapter;
    private Gson gson = new Gson();
    private TextView title_tv;

    @Override
    public int setLayoutView() {
        return R.layout.activity_attentionuser;
    }

    /**
     * While true, the touch listener returns it, so the RecyclerView's own touch handling,
     * scrolling included, is skipped. It is cleared once a response leaves the list non-empty,
     * when a request fails, or when load-more stops early.
     */
    private boolean mIsRefreshing = false;
    /**
     * Gates the scroll trigger so only one load-more fires until a response arrives. Only
     * a response, a failure or an offline load-more sets it back to true.
     */
    private boolean isLoadingMore = true;
    private SwipeRefreshLayout newSwipeRefresh;
    /**
     * Offset of the next page to request. Load-more adds pageNext to it, a failure subtracts
     * pageNext, and a refresh resets it to 0; pageNext is the page size, 10.
     */
    private int pageStart = 0;
    private int pageNext = 10;
    /**
     * lastResponse keeps the last non-empty body and stays null until one arrives; onLoadMore
     * compares it with "[]" to detect the end.
     */
    private String lastResponse = null, userId;
    private boolean isBack = false;
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        // If the "userid" extra is missing, userId stays null and initView skips the whole list
        // setup and the first request.
        userId = getIntent().getStringExtra("userid");
    }

    @Override
    public void initView() {
        newSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.newSwipeRefresh);
        morelikefind_recycler_view = (RecyclerView) findViewById(R.id.morelikefind_recycler_view);
        title_tv = (TextView)findViewById(R.id.title_tv);
        title_tv.setText("关注好友");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(userId != null){
            linearLayoutManager = new LinearLayoutManager(VideoPaPaApplication.getContext());
            morelikefind_recycler_view.setLayoutManager(linearLayoutManager);
            attentionUserRecyclerViewAdapter = new AttentionUserRecyclerViewAdapter(this, listAttention);
            morelikefind_recycler_view.setAdapter(attentionUserRecyclerViewAdapter);
            morelikefind_recycler_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //      加载数据期间拦截触摸事件
                    return mIsRefreshing;
                }
            });
            morelikefind_recycler_view.setItemViewCacheSize(15);
            morelikefind_recycler_view.setItemAnimator(new DefaultItemAnimator());

            newSwipeRefresh.setOnRefreshListener(this);
            if(WeHttpUtils.netWorkConnect(this) && listAttention != null){
                listAttention.clear();
            }
            // The request is only queued here. Volley delivers the response later on the main
            // thread, into the adapter created above.
            getAttentionUser();
            linearLayout();
        }
    }

    private void linearLayout(){

        // setOnScrollListener keeps a single listener, so calling this again replaces the previous
        // one.
        morelikefind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
//                    判断是不是滑动到最底部
                int visibleItems = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 10 items, a downward scroll fires once item 8 or later is the last
                // visible one; upward scrolls (dy < 0) never fire.
                if(visibleItems >= (attentionUserRecyclerViewAdapter.getItemCount()-2)  && dy > 0 && isLoadingMore){
                    // The gate closes before the call, so scroll events that arrive during the
                    // load do nothing.
                    isLoadingMore = false;
                    onLoadMore();
                }
            }
        });
    }

    public void onLoadMore(){
        mIsRefreshing = true;
        newSwipeRefresh.setRefreshing(true);
        Handler handler = new Handler();
        // A zero delay still defers the body to a later pass of the main loop, after the scroll
        // callback that started it has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(WeHttpUtils.netWorkConnect(Activity_AttentionUser.this)){
                    // The offset advances before the end check. After "no more", pageStart already
                    // points past the last page, and only onRefresh brings it back to 0.
                    pageStart = pageStart + pageNext;
                    // Only the exact body "[]" counts as the end. A shorter but non-empty page
                    // still lets the next load-more ask for more.
                    if(!lastResponse.equals("[]")){
                        getAttentionUser();
                    }else {
                        newSwipeRefresh.setRefreshing(false);
                        Toast.makeText(Activity_AttentionUser.this, "没有更多了", Toast.LENGTH_SHORT).show();
                        mIsRefreshing = false;
                    }
                }else {
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing = false;
                    isLoadingMore = true;
                    ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
                }
            }
        }, 0);
    }

    /**
     * Builds the form parameters start and pageCount, plus an Attention serialised by Gson that
     * carries only the user id. It POSTs them to the attention-user endpoint, and the two
     * listeners below handle the result.
     */
    private void getAttentionUser(){
        HashMap<String, String > mMap = new HashMap<>();
        Attention attention = new Attention();
        attention.setAttention_user_id(userId);
        mMap.put("start", pageStart+"");
        mMap.put("pageCount", pageNext + "");
        mMap.put("attention", gson.toJson(attention));
        volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Androit_GetAttentionUser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty body changes nothing: the spinner keeps spinning and the
                        // load-more gate stays closed.
                        if(response != null && !response.equals("")){
                            lastResponse = response;
                            Attention likes;
                            JsonParser parser = new JsonParser();
                            // The body must be a top-level JSON array; getAsJsonArray throws on
                            // any other JSON shape.
                            JsonArray Jarray = parser.parse(response).getAsJsonArray();
                            for(JsonElement obj : Jarray ){
                                likes = gson.fromJson( obj , Attention.class);
                                listAttention.add(likes);
                            }
                            newSwipeRefresh.setRefreshing(false);
                            // If the list is still empty after this page, mIsRefreshing stays
                            // true.
                            if(listAttention.size() != 0){
                                mIsRefreshing = false;
                            }
                            // The toast appears only for pages after the first, so the initial
                            // load and a refresh stay silent.
                            if(pageStart != 0){
                                Toast.makeText(Activity_AttentionUser.this, "自动加载完成", Toast.LENGTH_SHORT).show();
                            }
                            // The gate reopens only after the page is appended, so the next scroll
                            // measures against the new item count.
                            isLoadingMore = true;
                            attentionUserRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        newSwipeRefresh.setRefreshing(false);
                        mIsRefreshing = false;
                        isLoadingMore = true;
                        pageStart = Math.max(0, pageStart - pageNext); // the failed page is asked for again
                        ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
                    }
                }, mMap
        ));
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout shows its own spinner on a pull; this flag blocks list touches until
        // the reload settles.
        mIsRefreshing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list is emptied and redrawn before the request goes out, so the old items
                // vanish at once, even if the reload then fails.
                listAttention.clear();
                attentionUserRecyclerViewAdapter.notifyDataSetChanged();
                pageStart = 0;
                getAttentionUser();
            }
        }, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity directly on key-down, and this override returns false for
        // every key.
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
        // Reports page resume and pause to the analytics agent so it can track time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
