/*
 * Shows a four-page swipe introduction and, on its last page, fades in a button that leads to the
 * main screen. onCreate first checks for a stored user and, if one exists, jumps to the welcome
 * screen and finishes. initView inflates the four page views once and keeps them in list for the
 * pager adapter. It also makes each page's image a click toggle for that page's two text views.
 * Reaching the last page starts a background thread that feeds step numbers through mHandler,
 * which runs on the main thread and moves the button.
 */
package video.papa.com.papa_video.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.widget.JellyViewPager;

/**
 * 描述：APP的介绍界面，4张图片的滑动
 *
 */
public class Activity_Guidance extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the four inflated pages in swipe order. The adapter adds and removes these same View
     * objects instead of inflating new ones, so a page's hidden or shown text stays as it was when
     * the page is scrolled away and back.
     */
    private List<View> list = new ArrayList<>();
    private WeUser weUser;
    private LayoutInflater inflater;

    private View view2;
    private View view3;
    private View view4;
    private View view1;

    /**
     * One flag per page, in page order, used by onClick to toggle that page's text views. Each
     * starts false, so the first tap on a page hides its texts.
     */
    private boolean isGone;
    private boolean isGone1;
    private boolean isGone2;
    private boolean isGone3;
    private Button toMainButton;
    private Handler mHandler;

    @Override
    public int setLayoutView() {
        return R.layout.activity_guidance;
    }

    @Override
    public void onCreate() {
        //判断用户对象是否存在，如果存在直接跳转到欢迎界面
        weUser = AppShareData.getUserDate();
        if (weUser != null) {
            startActivity(new Intent(Activity_Guidance.this, Activity_WelcomeToMain.class));
            finish();
        }
    }

    @Override
    public void initView() {

        toMainButton = (Button) findViewById(R.id.toMain);
        // Starts fully transparent. Only the messages handled by mHandler raise its alpha, after
        // the last page is reached.
        toMainButton.setAlpha(0.0f);

        toMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shifts the button 500 pixels left before leaving. MainActivity then opens with a
                // push-left transition, and this screen is finished so it is no longer on the back
                // stack.
                ViewHelper.setTranslationX(toMainButton, -500);
                Activity_Guidance.this.startActivity(new Intent(Activity_Guidance.this, MainActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                Activity_Guidance.this.finish();
            }
        });

        //根据消息中的数值设置按钮的透明度和位移
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Maps the step x in 0..299 to alpha x/299 and an upward shift of x pixels. Step 0
                // gives alpha 0 at rest, and step 299 gives alpha 1.0 raised 299 pixels.
                int alpha = msg.arg1;
                ViewHelper.setAlpha(toMainButton, alpha / 299f);
                ViewHelper.setTranslationY(toMainButton, -alpha);
                super.handleMessage(msg);
            }
        };

        // Page images in page order; entry i goes to the image view of page i+1.
        final int[] img = {R.mipmap.start1, R.mipmap.start2s, R.mipmap.start3, R.mipmap.start4};
        inflater = getLayoutInflater();
        view1 = inflater.inflate(R.layout.item1_activity_guidance_viewpager, null);
        view2 = inflater.inflate(R.layout.item2_activity_guidance_viewpager, null);
        view3 = inflater.inflate(R.layout.item3_activity_guidance_viewpager, null);
        view4 = inflater.inflate(R.layout.item4_activity_guidance_viewpager, null);

        list.add(view1);
        list.add(view2);
        list.add(view3);
        list.add(view4);

        ImageView iv1 = (ImageView) view1.findViewById(R.id.imageView1);
        iv1.setImageResource(img[0]);
        ImageView iv2 = (ImageView) view2.findViewById(R.id.imageView2);
        iv2.setImageResource(img[1]);
        ImageView iv3 = (ImageView) view3.findViewById(R.id.imageView3);
        iv3.setImageResource(img[2]);
        ImageView iv4 = (ImageView) view4.findViewById(R.id.imageView4);
        iv4.setImageResource(img[3]);

        //设置点击状态
        view1.findViewById(R.id.imageView1).setOnClickListener(this);
        view2.findViewById(R.id.imageView2).setOnClickListener(this);
        view3.findViewById(R.id.imageView3).setOnClickListener(this);
        view4.findViewById(R.id.imageView4).setOnClickListener(this);
        //设置适配器
        JellyViewPager vp = (JellyViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are identified by the View itself, which is what instantiateItem returns
                // as the key object.
                return view == object;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the prebuilt page for this position and returns that same view; destroyItem
                // later removes it by position.
                container.addView(list.get(position));
                return list.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(list.get(position));
            }

            @Override
            public int getItemPosition(Object object) {

                return super.getItemPosition(object);
            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int j) {


            }

            @Override
            public void onPageSelected(int i) {
                // Index 3 is the fourth and last page. A new animation thread starts each time it
                // is selected, including when the user swipes away and back to it.
                if (i == 3) {
                    startToMainAnimtion();
                }

            }
        });
    }

    /**
     * 到达最后一页后，延时逐步显示进入首页的按钮
     */
    public void startToMainAnimtion() {

        // The thread only paces the start: it waits 800 ms, then posts 300 messages with arg1 =
        // 0..299 back to back. mHandler applies them in order on the main thread, as fast as that
        // thread drains its queue.
        new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                for (int x = 0; x < 300; x++) {
                    Message message = new Message();
                    message.arg1 = x;

                    mHandler.sendMessage(message);


                }
                super.run();
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {




        // Returns false without calling super, so this activity does no key handling of its own.
        return false;
    }


    @Override
    public void onClick(View v) {
        // Each case toggles its page's textView1 and textView2. When the flag is false they are
        // hidden and the flag becomes true; when it is true they are shown and the flag returns to
        // false. Taps on one image therefore alternate hide, show, hide, starting with hide.
        switch (v.getId()) {
            case R.id.imageView1:
                if (isGone) {
                    // The flag is true here, so this sets it back to false.
                    isGone = isGone ? false : true;
                    view1.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.textView2).setVisibility(View.VISIBLE);

                } else {
                    view1.findViewById(R.id.textView1).setVisibility(View.GONE);
                    view1.findViewById(R.id.textView2).setVisibility(View.GONE);
                    isGone = true;
                }

                break;
            case R.id.imageView2:
                if (isGone1) {

                    isGone1 = isGone1 ? false : true;
                    view2.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                    view2.findViewById(R.id.textView2).setVisibility(View.VISIBLE);

                } else {
                    view2.findViewById(R.id.textView1).setVisibility(View.GONE);
                    view2.findViewById(R.id.textView2).setVisibility(View.GONE);
                    isGone1 = true;
                }

                break;
            case R.id.imageView3:
                if (isGone2) {
                    isGone2 = isGone2 ? false : true;
                    view3.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                    view3.findViewById(R.id.textView2).setVisibility(View.VISIBLE);

                } else {
                    view3.findViewById(R.id.textView1).setVisibility(View.GONE);
                    view3.findViewById(R.id.textView2).setVisibility(View.GONE);
                    isGone2 = true;

                }

                break;
            case R.id.imageView4:
                if (isGone3) {
                    isGone3 = isGone3 ? false : true;
                    view4.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                    view4.findViewById(R.id.textView2).setVisibility(View.VISIBLE);

                } else {
                    view4.findViewById(R.id.textView1).setVisibility(View.GONE);
                    view4.findViewById(R.id.textView2).setVisibility(View.GONE);
                    isGone3 = true;
                }
                break;

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics session reporting follows the lifecycle: resume is reported here and the
        // matching pause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
