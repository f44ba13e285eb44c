package video.papa.com.papa_video.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses give the layout through setContentView(); each time the view is created it is
 * inflated into {@link #view} and initView() runs.
 */
public abstract class BaseFragment extends Fragment {
	/** 宿主 Activity */
	protected Activity activity;
	/** 布局根 View */
	protected View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		view = inflater.inflate(setContentView(), container, false);
		initView();
		return view;
	}

	/**
	 * 设置布局文件
	 * @return
	 */
	public abstract int setContentView();

	/**
	 * 初始化控件和数据
	 */
	public abstract void initView();
}
