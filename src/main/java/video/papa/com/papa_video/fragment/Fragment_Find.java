/*
 * Builds a pager with three pages: news, videos and audio. Each page is a child fragment that gets
 * the "user" argument from this fragment. A TextView title sits at each page index, and the
 * page-change listener sets title colors to show which page is selected. onDetach sets the support
 * Fragment child fragment manager field to null by reflection.
 */
package video.papa.com.papa_video.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.adapter.FindViewPagerFragment;
import video.papa.com.papa_video.base.BaseFragment;
import video.papa.com.papa_video.findgragment.FindFragment_AudiosFind;
import video.papa.com.papa_video.findgragment.FindFragment_NewsFind;
import video.papa.com.papa_video.findgragment.FindFragment_VideosFind;

/**
 * 发现
 */
//设置viewpager和滑动效果
public class Fragment_Find extends BaseFragment {
    private ViewPager find_viewpager;

    private TextView find_new;
    private TextView find_video;
    private TextView find_audio;
    private TextView find_anx;
    //视频列表，音频列表
    private List<Fragment> listFragments = new ArrayList<Fragment>();
    private List<TextView> listTitleImageView = new ArrayList<>();


    @Override
    public int setContentView() {
        return R.layout.fragment_find;
    }

    @Override
    public void initView() {
        // Both lists outlive view recreation, so they are cleared before the pages and titles are
        // added again.
        listFragments.clear();
        listTitleImageView.clear();

        //传递参数
        Bundle bundle = new Bundle();
        //用户
        bundle.putSerializable("user", getArguments().getSerializable("user"));
        FindFragment_NewsFind findFragment_newsFind = new FindFragment_NewsFind();
        findFragment_newsFind.setArguments(bundle);

        FindFragment_VideosFind findFragment_videosFind = new FindFragment_VideosFind();
        findFragment_videosFind.setArguments(bundle);
        //audio
        FindFragment_AudiosFind findFragment_audiosFind = new FindFragment_AudiosFind();
        findFragment_audiosFind.setArguments(bundle);

        listFragments.add(findFragment_newsFind);
        listFragments.add(findFragment_videosFind);
        listFragments.add(findFragment_audiosFind);

        find_new = (TextView) view.findViewById(R.id.new_find_imageview);
        find_video = (TextView) view.findViewById(R.id.video_find_imageview);
        find_audio = (TextView) view.findViewById(R.id.audio_find_imageview);
        listTitleImageView.add(find_new);
        listTitleImageView.add(find_video);
        listTitleImageView.add(find_audio);
        // The first title starts highlighted because the pager opens on page 0.
        listTitleImageView.get(0).setTextColor(getResources().getColor(R.color.find_tv_true_color));

        find_viewpager = (ViewPager) view.findViewById(R.id.find_viewpager);
        // A limit of 3 is more than the two other pages, so all three fragments stay alive while
        // the user swipes.
        find_viewpager.setOffscreenPageLimit(3);
        //适配
        find_viewpager.setAdapter(new FindViewPagerFragment(getChildFragmentManager(), listFragments));
        //监听页面切换，更新标题颜色
        findTitle();
    }

    private void findTitle() {
        find_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each case sets the selected title to the true color and the titles it names to
                // the false color. Colors set by earlier selections stay until some case changes
                // them.
                switch (position) {
                    case 0:
                        listTitleImageView.get(position).setTextColor(getResources().getColor(R.color.find_tv_true_color));

                        listTitleImageView.get(1).setTextColor(getResources().getColor(R.color.find_tv_false_color));
                        break;
                    case 1:
                        listTitleImageView.get(0).setTextColor(getResources().getColor(R.color.find_tv_false_color));
                        listTitleImageView.get(2).setTextColor(getResources().getColor(R.color.find_tv_false_color));
                        listTitleImageView.get(position).setTextColor(getResources().getColor(R.color.find_tv_true_color));
                        break;
                    case 2:
                        listTitleImageView.get(position).setTextColor(getResources().getColor(R.color.find_tv_true_color));
                        listTitleImageView.get(0).setTextColor(getResources().getColor(R.color.find_tv_false_color));
                        listTitleImageView.get(1).setTextColor(getResources().getColor(R.color.find_tv_false_color));

                        break;
                    case 3:
                        listTitleImageView.get(position).setTextColor(getResources().getColor(R.color.find_tv_true_color));
                        listTitleImageView.get(2).setTextColor(getResources().getColor(R.color.find_tv_false_color));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to find the private mChildFragmentManager field declared on the
            // support Fragment class and sets it to null on this instance.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
