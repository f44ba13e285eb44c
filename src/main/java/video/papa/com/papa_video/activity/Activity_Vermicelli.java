/*
 * Shows a paged list of users tied to the user id passed in the "userid" extra. The list is loaded
 * from the server ten rows at a time and appended to listAttention, which the adapter displays.
 * Loads start from initView, from a scroll near the list's end through linearLayout and
 * onLoadMore, and from a swipe through onRefresh; all of them end in getAttentionUser, whose
 * callbacks add rows and reset the flags. mIsRefreshing blocks touches on the list while a request
 * runs, isLoadingMore lets only one scroll-triggered load run at a time, and attentionResult keeps
 * the last raw answer so that an empty array ends paging.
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
import video.papa.com.papa_video.adapter.VermicelliRecyclerViewAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.model.Attention;
import video.papa.com.papa_video.utils.VolleyUtils;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

/**
 * 粉丝
 */
public class Activity_Vermicelli extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private String userId;//用户ID
	private RequestQueue volley = Volley.newRequestQueue(VideoPaPaApplication.getContext());
	private List<Attention> listAttention = new ArrayList<>();
	private Gson gson = new Gson();
	private LinearLayoutManager linearLayoutManager;
	private VermicelliRecyclerViewAdapter vermicelliRecyclerViewAdapter;
	private SwipeRefreshLayout newSwipeRefresh;
	/**
	 * While true, the touch listener set in initView consumes every touch on the list, so it
	 * cannot be scrolled mid-load.
	 */
	private boolean mIsRefreshing = false;  //是否加载中
	/**
	 * True when a scroll may start a new page load; the scroll listener clears it, and the
	 * response and error paths set it again.
	 */
	private boolean isLoadingMore = true;//是否开始加载中
	/**
	 * pageStart is the offset sent as "start", and pageNext is both the page size and the step, so
	 * pages go 0, 10, 20.
	 */
	private int pageStart = 0;
	private int pageNext = 10;
	private RecyclerView morelikefind_recycler_view;
	private TextView title_tv;
	/**
	 * Raw body of the last successful response; onLoadMore stops paging when it equals "[]".
	 */
	private String attentionResult = null;
	private boolean isBack = false;
	private Handler handler = new Handler();
	@Override
	public int setLayoutView() {
		return R.layout.activity_attentionuser;
	}

	@Override
	public void onCreate() {
		userId = getIntent().getStringExtra("userid");
	}

	@Override
	public void initView() {
		newSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.newSwipeRefresh);
		morelikefind_recycler_view = (RecyclerView) findViewById(R.id.morelikefind_recycler_view);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("粉丝");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Everything below needs userId, which onCreate reads from the intent; without it the page
		// shows only its title bar.
		if (userId != null) {
			linearLayoutManager = new LinearLayoutManager(VideoPaPaApplication.getContext());
			morelikefind_recycler_view.setLayoutManager(linearLayoutManager);
			vermicelliRecyclerViewAdapter = new VermicelliRecyclerViewAdapter(this, listAttention,userId);
			morelikefind_recycler_view.setAdapter(vermicelliRecyclerViewAdapter);
			morelikefind_recycler_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the event, so the list ignores touches while
					// mIsRefreshing is set.
					return mIsRefreshing;
				}
			});
			morelikefind_recycler_view.setItemViewCacheSize(15);
			morelikefind_recycler_view.setItemAnimator(new DefaultItemAnimator());
			newSwipeRefresh.setOnRefreshListener(this);
			if (WeHttpUtils.netWorkConnect(this)) {
				if (listAttention != null) {
					listAttention.clear();
				}
			}
			// The first page is requested with pageStart 0, and then the scroll listener is
			// attached.
			getAttentionUser();
			linearLayout();
		}

	}
	/**
	 * 上拉加载监听
	 */
	private void linearLayout() {
		morelikefind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int visibleItems = linearLayoutManager.findLastVisibleItemPosition();//最后一个可见item的位置
				// Fires when the last visible row is within two of the end while scrolling down:
				// with 10 rows, showing position 8 starts a load.
				if (visibleItems >= (vermicelliRecyclerViewAdapter.getItemCount()-2) && dy > 0 && isLoadingMore) {
					// Cleared before loading so further scroll events cannot start a second page
					// request; it is set again when the request answers or fails.
					isLoadingMore = false;
					onLoadMore();
				}
			}
		});
	}

	/**
	 * 上拉加载方法
	 */
	public void onLoadMore() {
		mIsRefreshing = true;
		newSwipeRefresh.setRefreshing(true);
		// The delay of 0 only posts the work to run after the current scroll callback returns.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (WeHttpUtils.netWorkConnect(Activity_Vermicelli.this)) {
					// Advances the offset before asking, for example from 0 to 10 for the second
					// page.
					pageStart = pageStart + pageNext;
					// "[]" means the previous answer was an empty array, so no request is sent;
					// isLoadingMore stays false here, so scrolling starts no further loads until a
					// later response sets it again.
					if(!"[]".equals(attentionResult)){
						getAttentionUser();
					}else{
						//没有更多了
						newSwipeRefresh.setRefreshing(false);
						Toast.makeText(Activity_Vermicelli.this,"没有更多了",Toast.LENGTH_SHORT).show();
						mIsRefreshing = false;
					}
				} else {
					newSwipeRefresh.setRefreshing(false);
					mIsRefreshing = false;
					isLoadingMore = true;
					ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
				}
			}
		}, 0);
	}

	/**
	 * 获取粉丝列表网络数据方法
	 */
	private void getAttentionUser() {
		HashMap<String, String> map = new HashMap<>();
		map.put("start", pageStart + "");
		map.put("pageCount", pageNext + "");
		map.put("userId", userId);
		volley.add(new VolleyUtils(Request.Method.POST, Contant.SERVER + "Android_GetUserVermiclli",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						attentionResult = s;
						// Rows from each answer are appended and never replace earlier ones; only
						// onRefresh empties the list.
						if (s != null && !s.equals("")) {
							JsonParser parser = new JsonParser();
							// The body must be a JSON array, and Gson maps each element to one
							// Attention.
							JsonArray Jarray = parser.parse(s).getAsJsonArray();
							for (JsonElement obj : Jarray) {
								Attention likes = gson.fromJson(obj, Attention.class);
								listAttention.add(likes);
							}
							newSwipeRefresh.setRefreshing(false);
							if (listAttention.size() != 0) {
								mIsRefreshing = false;
							}
							// Only pages after the first report completion with a toast.
							if (pageStart != 0) {
								Toast.makeText(Activity_Vermicelli.this, "自动加载完成", Toast.LENGTH_SHORT).show();
							}
							isLoadingMore = true;
							vermicelliRecyclerViewAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A failed request undoes the step onLoadMore made: 10 goes back to 0, and 0 stays
				// 0.
				newSwipeRefresh.setRefreshing(false);
				mIsRefreshing = false;
				isLoadingMore = true;
				pageStart = Math.max(0, pageStart - pageNext); // the failed page is asked for again
				ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
			}
		}, map));
	}

	@Override
	public void onRefresh() {
		// Blocks list touches until the first page answers; the posted task empties the list,
		// notifies the adapter and starts again from offset 0.
		mIsRefreshing = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listAttention.clear();
				vermicelliRecyclerViewAdapter.notifyDataSetChanged();
				pageStart = 0;
				getAttentionUser();
			}
		}, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page itself; false is returned for every key, and the superclass
		// handler is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
				KeyEvent.ACTION_DOWN) {
			isBack = true;
			finish();
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics agent can time visits to this page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
