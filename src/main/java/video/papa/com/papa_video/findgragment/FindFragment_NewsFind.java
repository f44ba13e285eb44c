/*
 * Fetches the "newfind" feed for the user passed in the arguments, one page at a time from the
 * server, and shows it in a two-column staggered grid. initView wires the views, queues the first
 * request and installs the listeners. getTrendsData sends one Volley request and appends the
 * returned JSON array to listTrends, the same list the adapter renders. Pull-to-refresh empties
 * the list and restarts at offset 0, while scrolling near the bottom calls onLoadMore, which
 * advances pageStart by one page and fetches again until the last body was "[]". The flags
 * isLoadingMore and mIsRefreshing are shared by all these callbacks: one gates scroll-triggered
 * loads, the other blocks touches while a load runs.
 */
package video.papa.com.papa_video.findgragment;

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
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.activity.Activity_PlayVideo;
import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.adapter.PaPaRecyclerViewAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseFragment;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.LoadingDialog;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

/**
 * 发现 -> 最新 界面
 */
public class FindFragment_NewsFind extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private GridLayoutManager gridLayoutManager;

    private PaPaRecyclerViewAdapter paPaRecyclerViewAdapter;

    private SwipeRefreshLayout newSwipeRefresh;

    private RecyclerView findfragmeng_newfind_recycler_view;

    /**
     * The same instance is handed to the adapter when it is built, so responses add to it and then
     * call notifyDataSetChanged instead of passing a new list.
     */
    private List<Video_Audio_User> listTrends;

    private RequestQueue mQueue;

    /**
     * Offset sent as the start parameter: 0 for the first page, then raised by pageNext on each
     * load-more, e.g. 0, 45, 90.
     */
    private int pageStart;

    /**
     * Page size sent as pageCount, and also the step added to pageStart.
     */
    private int pageNext;

    /**
     * Body of the latest non-empty response; onLoadMore reads it to stop once the server has
     * returned "[]".
     */
    private String str1;

    private boolean isDialog;

    private Handler mHandler;

    /**
     * While true, the recycler's touch listener consumes every event, so the grid can't be
     * scrolled or tapped during a refresh or load-more.
     */
    private boolean mIsRefreshing;

    /**
     * Read from the "user" argument; its id goes into every request URL.
     */
    private WeUser weUser;

    private Intent intent;

    private ImageView loading_error;

    private LinearLayout loading_error_root;

    private boolean isLoadingMore;

    /**
     * Built in the constructor, so it posts to the Looper of the thread that creates the fragment;
     * onRefresh and onLoadMore queue their work on it.
     */
    private Handler handler;

    public FindFragment_NewsFind() {

        listTrends = new ArrayList<>();

        pageStart = 0;

        pageNext = 45;

        str1 = null;

        isDialog = false;

        mIsRefreshing = false;

        // True means the scroll listener may start another load. It is cleared as soon as a load
        // starts and set again by a response with a non-empty body, or when a load finds no
        // network.
        isLoadingMore = true;

        handler = new Handler();


    }

    @Override
    public int setContentView() {
        return R.layout.findfragment_newfind;
    }

    @Override
    public void initView() {
        // Requires an arguments bundle. Without a user, nothing below runs and the view stays
        // unwired.
        weUser = (WeUser) getArguments().getSerializable("user");
        if (weUser != null) {
            findfragmeng_newfind_recycler_view = (RecyclerView) view.findViewById(R.id.findfragmeng_newfind_recycler_view);
            loading_error = (ImageView) view.findViewById(R.id.loading_error);
            loading_error_root = (LinearLayout) view.findViewById(R.id.loading_error_root);
            mQueue = Volley.newRequestQueue(VideoPaPaApplication.getContext());
            newSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.newSwipeRefresh);
            newSwipeRefresh.setOnRefreshListener(this);

            // Offline, items already in listTrends are kept so a rebuilt view can still show them;
            // with a connection the list is emptied because a request follows.
            if (WeHttpUtils.netWorkConnect(activity)) {
                if (listTrends != null) {
                    listTrends.clear();
                }
            }

            findfragmeng_newfind_recycler_view.setHasFixedSize(false);

            gridLayoutManager = new GridLayoutManager(VideoPaPaApplication.getContext(), 2);

            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            // Two vertical columns. The listener installed by staggeredGridlayout queries this
            // same manager, so replacing it means changing that listener too.
            findfragmeng_newfind_recycler_view.setLayoutManager(staggeredGridLayoutManager);

            findfragmeng_newfind_recycler_view.setItemViewCacheSize(15);
            //动画效果
            findfragmeng_newfind_recycler_view.setItemAnimator(new DefaultItemAnimator());

            LoadingDialog.showLoading(activity, "疯狂加载中. . .");
            // The request is queued before the adapter exists, but Volley delivers the response
            // later on the main thread, so paPaRecyclerViewAdapter is already set when onResponse
            // uses it.
            getTrendsData();
            paPaRecyclerViewAdapter = new PaPaRecyclerViewAdapter(activity, listTrends, "newfind");
            findfragmeng_newfind_recycler_view.setAdapter(paPaRecyclerViewAdapter);

            // Returning true consumes the event, so touches are swallowed exactly while
            // mIsRefreshing is set.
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
                    // Only "video" and "mp3" open a player; any other type does nothing.
                    if (listTrends.get(position).getType().equals("video")) {
                        intent = new Intent(activity, Activity_PlayVideo.class);
                        intent.putExtra("video_user", listTrends.get(position));
                        activity.startActivity(intent);
                    } else if (listTrends.get(position).getType().equals("mp3")) {
                        intent = new Intent(activity, Activity_PlayerAudio.class);
                        intent.putExtra("video_user", listTrends.get(position));
                        activity.startActivity(intent);
                    }
                }

                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }
            });

            // Retry from the error panel shows the spinner and dialog, then calls getTrendsData
            // directly without touching pageStart or the list.
            loading_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newSwipeRefresh.setRefreshing(true);
                    LoadingDialog.showLoading(activity, "疯狂加载中. . .");
                    getTrendsData();
                }
            });
        }


    }

    /**
     * Load-more trigger for the staggered layout. findLastVisibleItemPositions returns one
     * position per span, so the two entries are each column's last visible item, and the larger
     * one is the lowest on screen. With 45 items, lastitem > 42 fires once item 43 or 44 shows,
     * only while scrolling down (dy > 0) and only if isLoadingMore allows it. Clearing the flag
     * first stops later scroll events from queuing more loads.
     */
    private void staggeredGridlayout() {
        findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int[] visibleItems = staggeredGridLayoutManager.findLastVisibleItemPositions(null);

                int lastitem = Math.max(visibleItems[0], visibleItems[1]);

                if (dy > 0) {
                    if (lastitem > paPaRecyclerViewAdapter.getItemCount() - 3) {
                        if (isLoadingMore) {
                            isLoadingMore = false;
                            onLoadMore();
                        }
                    }
                }

            }
        });
    }

    private void recyclerGridLayout() {
        findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItems = gridLayoutManager.findLastVisibleItemPosition();
                if (visibleItems >= paPaRecyclerViewAdapter.getItemCount() - 2) {
                    if (dy > 0) {
                        if (isLoadingMore) {
                            isLoadingMore = false;
                            onLoadMore();
                        }
                    }
                }

            }
        });
    }

    /**
     * Requests one page at pageStart and pageCount. The response appends to listTrends instead of
     * replacing it, so a caller that wants a fresh list clears it first, as onRefresh does.
     */
    public void getTrendsData() {
        loading_error_root.setVisibility(View.GONE);
        LoadingDialog.showLoading(activity, "疯狂加载中. . .");
        // Offline, the request is skipped and the spinner and touch block are released;
        // isLoadingMore is not changed here.
        if (!WeHttpUtils.netWorkConnect(VideoPaPaApplication.getContext())) {
            LoadingDialog.dismisLoading();
            newSwipeRefresh.setRefreshing(false);
            mIsRefreshing = false;
            ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
        } else {
            StringRequest stringRequest = new StringRequest(Contant.SERVER + "Android_GetNew?start=" + pageStart + "&pageCount=" + pageNext + "&type=newfind&user_id=" + weUser.get_id(), new Response.Listener<String>() {
                @Override
                public void onResponse(String str) {
                    System.out.println("str:"+str);
                    // An empty body skips everything below, so the dialog, spinner and flags keep
                    // their current values.
                    if (str != null && !TextUtils.isEmpty(str)) {
                        LoadingDialog.dismisLoading();
                        str1 = str;
                        //实例化Gson类对象
                        Gson gson = new Gson();
                        //实例化JsonParser对象
                        JsonParser parser = new JsonParser();
                        //获取JsonArray 对象, 不是数组时按加载失败处理
                        JsonArray Jarray;
                        try {
                            // A body that isn't JSON, or isn't an array (such as an object), lands
                            // in the catch and shows the error panel; isLoadingMore stays false
                            // there as well.
                            Jarray = parser.parse(str).getAsJsonArray();
                        } catch (JsonParseException | IllegalStateException e) {
                            newSwipeRefresh.setRefreshing(false);
                            mIsRefreshing = false;
                            loading_error_root.setVisibility(View.VISIBLE);
                            return;
                        }
                        //遍历JsonArray 对象集合
                        for (JsonElement obj : Jarray) {
                            //解析为Video_Audio_User 对象
                            Video_Audio_User v_a_u = gson.fromJson(obj, Video_Audio_User.class);
                            //添加集合中去
                            listTrends.add(v_a_u);

                        }
                        newSwipeRefresh.setRefreshing(false);
                        // mIsRefreshing is released only when the list holds items. If the list is
                        // still empty, for example after a first page of "[]", the touch block set
                        // by onRefresh stays on.
                        if (listTrends.size() != 0) {
                            mIsRefreshing = false;
                        }

                        // The toast appears only for pages after the first.
                        if (pageStart != 0) {
                            Toast.makeText(activity, "自动加载完成", Toast.LENGTH_SHORT).show();
                        }

                        // Scroll-triggered loading is re-enabled only after the page has been
                        // appended.
                        isLoadingMore = true;

                        paPaRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request shows the retry panel but leaves isLoadingMore false, so
                    // scrolling won't trigger loads until a later request succeeds, and the retry
                    // asks for the failed page again.
                    LoadingDialog.dismisLoading();
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing = false;
                    loading_error_root.setVisibility(View.VISIBLE);
                }
            });

            mQueue.add(stringRequest);
        }
    }

    @Override
    public void onRefresh() {
        // Touches are blocked before the list is emptied, so no tap can reach a position that is
        // about to vanish.
        mIsRefreshing = true;
        // A 0 delay still runs the reset on a later turn of the message loop rather than inside
        // the refresh callback. isLoadingMore is left as the last load set it.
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
     * Called by the scroll listener after it has cleared isLoadingMore. In the posted task,
     * pageStart is advanced before str1 is checked. So when the last body was "[]", the offset
     * still grows by one page and isLoadingMore stays false, leaving auto-loading off until a
     * later response sets it again, such as after a pull-to-refresh.
     */
    public void onLoadMore() {
        mIsRefreshing = true;
        newSwipeRefresh.setRefreshing(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeHttpUtils.netWorkConnect(activity)) {
                    pageStart = pageStart + pageNext;
                    if (!str1.equals("[]")) {
                        getTrendsData();
                    } else {
                        newSwipeRefresh.setRefreshing(false);
                        Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                        mIsRefreshing = false;
                    }
                } else {
                    newSwipeRefresh.setRefreshing(false);
                    mIsRefreshing = false;
                    // Without network the offset is left alone and the gate reopens, so the next
                    // downward scroll tries the same page again.
                    isLoadingMore = true;
                    ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
                }
            }
        }, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initView starts a new queue each time the view is built
        mQueue.stop();
    }
}
