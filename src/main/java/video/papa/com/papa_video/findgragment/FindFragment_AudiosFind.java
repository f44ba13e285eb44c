/*
 * Lists audio items fetched from the server, with pull-to-refresh and scroll-to-load-more.
 * initView reads the user argument, sets up a linear list, queues the first request and binds an
 * adapter over listTrends, which getTrendsData fills by appending each parsed page. onRefresh
 * empties the list and resets pageStart; onLoadMore moves pageStart on by pageNext unless the last
 * response, kept in str1, was an empty array. The callbacks share two flags: mIsRefreshing blocks
 * touches while a load is under way, and isLoadingMore stops a second load-more from starting
 * before the first one finishes.
 */
package video.papa.com.papa_video.findgragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.activity.Activity_PlayerAudio;
import video.papa.com.papa_video.adapter.PaPaRecyclerViewAdapter;
import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.base.BaseFragment;
import video.papa.com.papa_video.model.Video_Audio_User;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.service.MediaPlayer_Audio;
import video.papa.com.papa_video.utils.WeHttpUtils;
import video.papa.com.papa_video.view.LoadingDialog;
import video.papa.com.papa_video.view.ToasUtils;
import video.papa.com.papa_video.common.Contant;

/**
 * 		发现
 */
public class FindFragment_AudiosFind extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

	//适配器
	private  PaPaRecyclerViewAdapter paPaRecyclerViewAdapter;
	
	//listview
	private RecyclerView findfragmeng_newfind_recycler_view;
	
	//json解析的list
	private List<Video_Audio_User> listTrends = new ArrayList<Video_Audio_User>();
	
	//请求开始的页码
	private int pageStart = 0;
	//每页请求的数量
	private  int pageNext = 45;
	
	//上次请求返回的数据
	private String str1 = null;
	
	//用户信息
	private WeUser weUser;
	
	//网络请求器
	private RequestQueue mQueue ;
	
	//下拉刷新
	private  SwipeRefreshLayout newSwipeRefresh;
	//上滑加载的标志
	private boolean isDialog = false;;
	//瀑布流的布局
	private StaggeredGridLayoutManager staggeredGridLayoutManager;
	//普通列表的布局
	private LinearLayoutManager  linearLayoutManager;
	
	private Intent intent;
	//加载失败的图片
	private ImageView loading_error;
	
	//判断是否处于刷新的状态
	private boolean mIsRefreshing = false;
	//判断是否在上滑状态
	private boolean isLoadingMore = true;
	private Handler handler =new Handler();
	private LinearLayout loading_error_root;
	
	
	
	@Override
	public int setContentView() {
		return R.layout.findfragment_audiosfind;
	}

	@Override
	public void initView() {
		// The user's id goes into every request URL built by getTrendsData.
		weUser = (WeUser) getArguments().getSerializable("user");
		
		intent = new Intent(activity, MediaPlayer_Audio.class);
		
   	findfragmeng_newfind_recycler_view = (RecyclerView) view.findViewById(R.id.findfragmeng_audio_find_recycler_view);
   	loading_error = (ImageView) view.findViewById(R.id.loading_error);
   	loading_error_root = (LinearLayout) view.findViewById(R.id.loading_error_root);
		
		
		//网络请求器
		mQueue = Volley.newRequestQueue(VideoPaPaApplication.getContext());
		//下拉刷新相关
		newSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.findfragment_audio_SwipeRefresh);
		newSwipeRefresh.setOnRefreshListener(this);
		
		// listTrends is a field that outlives the view, so it is emptied here when online to keep
		// entries from an earlier view from being shown again.
		if(WeHttpUtils.netWorkConnect(activity)&&listTrends!=null){
			//清除缓存数据--每次刷新清除缓存数据
			listTrends.clear();
			
		}
		
		//设置显示模式--普通列表模式
		findfragmeng_newfind_recycler_view.setHasFixedSize(true);
		linearLayoutManager = new LinearLayoutManager(VideoPaPaApplication.getContext());
		findfragmeng_newfind_recycler_view.setLayoutManager(linearLayoutManager);
		findfragmeng_newfind_recycler_view.setItemViewCacheSize(15);
		findfragmeng_newfind_recycler_view.setItemAnimator(new DefaultItemAnimator());
		
		//初始化数据
		getTrendsData();
		paPaRecyclerViewAdapter = new PaPaRecyclerViewAdapter(activity,listTrends,"mp3");
		//绑定适配器	
		findfragmeng_newfind_recycler_view.setAdapter(paPaRecyclerViewAdapter);
		
		//刷新时拦截触摸事件
		findfragmeng_newfind_recycler_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch while loading, so the list can't be scrolled
				// or tapped until mIsRefreshing is cleared.
				return mIsRefreshing;
			}
		});
		// Installs the load-more trigger that matches the LinearLayoutManager set above.
		linearLayout();
		
		//item监听
		paPaRecyclerViewAdapter.setOnRecyclerViewListener(new PaPaRecyclerViewAdapter.OnRecyclerViewListener() {
			@Override
			public void onItemClick(int position) {
				intent = new Intent(activity, Activity_PlayerAudio.class);
				// position indexes listTrends, the same list the adapter draws from.
				intent.putExtra("video_user", (Serializable)listTrends.get(position));
				activity.startActivity(intent);
			}
			
			@Override
			public boolean onItemLongClick(int position) {
				// Returning false leaves long presses unhandled.
				return false;
			}
		});
		
		//加载数据错误的重新加载
		loading_error.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed by the offline branch, by the error listener or when a
				// non-empty body arrives.
				newSwipeRefresh.setRefreshing(true);
				LoadingDialog.showLoading(activity, "疯狂加载中. . .");
				getTrendsData();
			}
		});
		
	}
	
	/**
	 * recyclerview 瀑布流监听
	 */
	private void staggeredGridlayout(){
		//监听recyclerview滚动
		findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int[] lastVisibleItems=staggeredGridLayoutManager.findLastVisibleItemPositions(null);
				// Takes the larger of the first two spans' last visible positions; with [10, 11]
				// and 13 items, 11 > 10, so a downward scroll loads more.
				int lastitem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);
				
				if(dy>0&&lastitem>paPaRecyclerViewAdapter.getItemCount()-3&&isLoadingMore){
					isLoadingMore = false;
					onLoadMore();
				}
			}
		});
	}
	/**
	 * 普通的listview监听
	 */
	private void linearLayout(){
		//监听recyclerview滚动
findfragmeng_newfind_recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				int visibleItems=linearLayoutManager.findLastVisibleItemPosition();
				// With 20 items and position 18 last visible, 18 >= 18, so a downward scroll
				// starts loading; scrolling up (dy <= 0) never does.
				if(visibleItems>=paPaRecyclerViewAdapter.getItemCount()-2&&dy>0&&isLoadingMore){
					// This is cleared before loading so further scroll events can't start a
					// duplicate request. onResponse (or onLoadMore without a network) sets it back
					// to true.
					isLoadingMore = false;
					onLoadMore();
				}
			}
		});
	}

	/**
	 * 座位开始初始化获取数据
	 */
	public void getTrendsData() {
		// The error panel is hidden before each attempt, so it only reflects the latest failure.
		loading_error_root.setVisibility(View.GONE);
		//判断网络
		if(!WeHttpUtils.netWorkConnect(VideoPaPaApplication.getContext())){
			LoadingDialog.dismisLoading();
			newSwipeRefresh.setRefreshing(false);
			mIsRefreshing = false;
			ToasUtils.showToas("网络错误！", ToasUtils.Type_Error);
		}else{
			//最新音频
			StringRequest stringRequest1 = new StringRequest(Contant.SERVER + "Android_GetNew?start="+pageStart+"&pageCount="+pageNext+"&type=mp3&user_id="+weUser.get_id(), new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					System.out.println("FindFragment_AudioFind:------------>"+arg0);
					// Only a non-empty body is processed; str1 keeps the raw text so onLoadMore
					// can tell whether the last page was empty.
					if(arg0!=null&&!TextUtils.isEmpty(arg0)){
						LoadingDialog.dismisLoading();
						str1 = arg0;
						Gson gson = new Gson();
						JsonParser parser =new JsonParser();
						// The body must be a JSON array; any other answer is shown as a failed load.
						// Each element is appended, so pages build up in listTrends rather than
						// replacing it.
						JsonArray Jarray;
						try {
							Jarray = parser.parse(arg0).getAsJsonArray();
						} catch (JsonParseException | IllegalStateException e) {
							newSwipeRefresh.setRefreshing(false);
							mIsRefreshing = false;
							loading_error_root.setVisibility(View.VISIBLE);
							return;
						}
						for (JsonElement obj : Jarray ) {
							Video_Audio_User v_a_u = gson.fromJson(obj, Video_Audio_User.class);
							listTrends.add(v_a_u);
						}
						//关闭显示刷新的小圆圈
						newSwipeRefresh.setRefreshing(false);
						// Touches are released here only when the list holds at least one item.
						if(listTrends.size()!=0){
							mIsRefreshing = false;
						}
						//判断加载完成
						if(pageStart!=0){
							//判断加载完毕
							Toast.makeText(activity, "自动加载完成", Toast.LENGTH_SHORT).show();
						}
						//当加载完成时 再次上滑可以加载更多
						isLoadingMore = true;
						// The adapter redraws from listTrends, which now holds every page loaded
						// so far.
						paPaRecyclerViewAdapter.notifyDataSetChanged();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// listTrends keeps the pages already loaded; only the error panel is added on
					// top.
					LoadingDialog.dismisLoading();
					//加载完成--获取数据失败是出现错误图片
					newSwipeRefresh.setRefreshing(false);
					mIsRefreshing = false;
					//资源错误
					loading_error_root.setVisibility(View.VISIBLE);
				}
			});
			//添加请求
			mQueue.add(stringRequest1);
		}
		
	}
	/**
	 * 		下拉刷新--重新加载数据
	 */
	@Override
	public void onRefresh() {
		 // Touches stay blocked until getTrendsData's response or error clears this flag.
		 mIsRefreshing = true;
		// With a zero delay the clear-and-reload runs in a later pass of the message loop, not
		// inside the refresh callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//清空缓存数据
				listTrends.clear();
				// The adapter is notified right after the clear, so it never shows rows that were
				// removed.
				paPaRecyclerViewAdapter.notifyDataSetChanged();
				//从新加载数据+判断是否已经加载完毕
				pageStart = 0;
				getTrendsData();
			}
		}, 0);
		
	}
	/**
	 * 上滑后加载更多
	 */
	public void onLoadMore() {
		mIsRefreshing = true;
		//下滑显示刷新的图标
		newSwipeRefresh.setRefreshing(true);
		//handler实现延时
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//从新加载数据--当还有数据可加载时
				if(WeHttpUtils.netWorkConnect(activity)){
					//增加页码
					pageStart += pageNext;
					// An exact "[]" as the last response means the server has no more items, so no
					// request is sent.
					if(!str1.equals("[]")){
						//当还有更多的数据加载时
						getTrendsData();
					}else{
						//关闭显示刷新的小圆圈
						newSwipeRefresh.setRefreshing(false);
						//listview加载完毕
						Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
						// isLoadingMore stays false here, so scrolling starts no further loads
						// until a later response sets it back to true.
						mIsRefreshing = false;
			}
			}else{
				newSwipeRefresh.setRefreshing(false);
				mIsRefreshing = false;
				// pageStart was not advanced on this path, so re-enabling load-more lets a later
				// scroll retry the same page.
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
