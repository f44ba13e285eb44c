/*
 * Supplies ViewPager pages from a fixed list of fragments, page i being list entry i.
 */
package video.papa.com.papa_video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FindViewPagerFragment extends FragmentPagerAdapter {

    private List<Fragment> listFindFragments;

    public FindViewPagerFragment(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.listFindFragments = list;
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls this only for positions with no fragment attached yet.
        return listFindFragments.get(i);
    }

    @Override
    public int getCount() {
        return listFindFragments.size();
    }
}
