/*
 * Shows the fragment_me layout and sets up nothing else, since initView is empty.
 */
package video.papa.com.papa_video.fragment;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.base.BaseFragment;

public class Fragment_AddFind extends BaseFragment {

    @Override
    public int setContentView() {
        return R.layout.fragment_me;
    }

    @Override
    public void initView() {

    }
}
