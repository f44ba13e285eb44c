/*
 * Shows a full-width dialog with two image buttons that fly up from below, spin, then slide apart.
 * Tapping one opens Activity_Record or the QupaiService record page. A single instance is kept in
 * a static field and reused while the same activity calls showDialog_add. The views, context and
 * screen height are also static, so the static animation methods act on the most recently built
 * dialog. Dismissal goes through endAnimation, which reverses the entry and calls dismiss only
 * once the drop finishes, and the back key takes the same route.
 */
package video.papa.com.papa_video.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.sdk.android.QupaiService;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.activity.Activity_Record;
import video.papa.com.papa_video.common.RequestCode;
import video.papa.com.papa_video.utils.AppGlobalSetting;

public class Dialog_Add extends Dialog implements View.OnClickListener {

    /**
     * These are static so the static animation methods can reach them, and each new Dialog_Add
     * overwrites them with its own views.
     */
    private static ImageView dialaog_add_video;
    private static ImageView dialog_add_voice;
    private static Context context;
    /**
     * Created on the first show with that call's context and reused while the same activity shows
     * it.
     */
    private static Dialog_Add dialog_add;
    /**
     * showDialog_add stores these on each show before startAnimation runs; height sets how far the
     * buttons travel in both animations.
     */
    private static int width, height;
    // 阿里云短视频SDK服务
    private QupaiService service;
    final AppGlobalSetting sp;
    /**
     * This is read once in the constructor with a default of true. A reused dialog keeps passing
     * that first value to showRecordPage even after onClick stores false.
     */
    final Boolean isGuideShow;


    /**
     * context must be an Activity, because onClick and showDialog_add cast it. this.context writes
     * the static field shared by all instances.
     */
    public Dialog_Add(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_add);
        this.context = context;
        service = AlibabaSDK.getService(QupaiService.class);
        sp =new AppGlobalSetting(context);
        isGuideShow = sp.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref", true);
        initView();
    }

    private void initView() {
        dialaog_add_video = (ImageView) findViewById(R.id.dialog_add_video);
        dialog_add_voice = (ImageView) findViewById(R.id.dialog_add_voice);
        dialaog_add_video.setOnClickListener(this);
        dialog_add_voice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_add_voice: {
                context.startActivity(new Intent(context, Activity_Record.class));
                break;
            }
            case R.id.dialog_add_video: {
                // If AlibabaSDK returned no service, only an error message is shown and the
                // preference stays unchanged.
                if (service != null) {
                    service.showRecordPage((Activity) context, RequestCode.RECORDE_SHOW,isGuideShow, new FailureCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            // The failure callback only reports the code and message in a long
                            // toast.
                            Toast.makeText(context, "onFailure:" + msg + "CODE" + code, Toast.LENGTH_LONG).show();

                        }
                    });
                    // The preference is written right after the call rather than on success, so
                    // dialogs built later pass false even if the page failed to open.
                    sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref",false);

                } else {
                    ToasUtils.showToas("启动录制失败", ToasUtils.Type_Error);
                }
                break;
            }
            default:
                break;
        }

    }

    public static void showDialog_add(Context context) {
        // another activity (a new home screen) gets its own dialog
        if (dialog_add == null || dialog_add.getOwnerActivity() != context) {
            dialog_add = new Dialog_Add(context, R.style.MyDialogStyleTop);
            dialog_add.setOwnerActivity((Activity) context);
        }
        // The dialog is shown before its window width is set to the full display width. The
        // display height is captured here for startAnimation.
        dialog_add.show();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        WindowManager.LayoutParams lp = dialog_add.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog_add.getWindow().setAttributes(lp);
        startAnimation();
    }

    private static void startAnimation() {

        // With height 1920, each button moves from 1920 px below its layout position to 960 px
        // above it over 1000 ms, decelerating, while set3 spins the two in opposite directions.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(dialaog_add_video, "translationY", height, -(height / 2));
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(dialog_add_voice, "translationY", height, -(height / 2));
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(dialaog_add_video, "rotation", 0f, 359f);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(dialog_add_voice, "rotation", 359f, 0f);
        // AnimatorSet.setDuration overrides each child's duration, so each rotation cycle lasts
        // 1000 ms, and setRepeatCount(3) adds three more cycles.
        anim4.setRepeatCount(3);
        anim4.setRepeatMode(ValueAnimator.INFINITE);
        anim3.setRepeatCount(3);
        anim3.setRepeatMode(ValueAnimator.INFINITE);
        AnimatorSet set1 = new AnimatorSet();
        set1.setDuration(1000);
        set1.setInterpolator(new DecelerateInterpolator());
        set1.playTogether(anim1, anim2);
        set1.start();

        AnimatorSet set3 = new AnimatorSet();
        set3.setDuration(1000);
        set3.setInterpolator(new LinearInterpolator());
        set3.playTogether(anim3, anim4);
        set3.start();
        // The listener is added after start but before the 1000 ms set can end. On end it slides
        // the voice button 150 px right and the video button 150 px left over 300 ms.
        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator anim5 = ObjectAnimator.ofFloat(dialog_add_voice, "translationX", 0f, 150f);
                ObjectAnimator anim6 = ObjectAnimator.ofFloat(dialaog_add_video, "translationX", 0f, -150f);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.setInterpolator(new LinearInterpolator());
                set.playTogether(anim6, anim5);
                set.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * This plays startAnimation in reverse order: it slides the buttons back from ±150 px, then
     * drops them from -height/2 to height while spinning. It uses the height from the last
     * showDialog_add.
     */
    private static void endAnimation() {
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(dialog_add_voice, "translationX", 150f, 0f);
        ObjectAnimator anim6 = ObjectAnimator.ofFloat(dialaog_add_video, "translationX", -150f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(anim6, anim5);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(dialaog_add_video, "translationY", -(height / 2), height);

                ObjectAnimator anim2 = ObjectAnimator.ofFloat(dialog_add_voice, "translationY", -(height / 2), height);

                ObjectAnimator anim3 = ObjectAnimator.ofFloat(dialaog_add_video, "rotation", 359f, 0f);
                ObjectAnimator anim4 = ObjectAnimator.ofFloat(dialog_add_voice, "rotation", 0f, 359f);
                anim4.setRepeatCount(5);
                anim4.setRepeatMode(ValueAnimator.INFINITE);
                anim3.setRepeatCount(5);
                anim3.setRepeatMode(ValueAnimator.INFINITE);
                AnimatorSet set1 = new AnimatorSet();
                set1.setDuration(1000);
                set1.setInterpolator(new DecelerateInterpolator());
                set1.playTogether(anim1, anim2);
                set1.start();
                AnimatorSet set4 = new AnimatorSet();
                set4.setDuration(1000);
                set4.setInterpolator(new DecelerateInterpolator());
                set4.playTogether(anim3, anim4);
                set4.start();
                set1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Dismissing here, not in dismissDialog_add, lets the drop play out before
                        // the window closes.
                        dialog_add.dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public static void dismissDialog_add() {
        // This does nothing before the first showDialog_add. It does not check whether the dialog
        // is showing, so a second call starts the exit animation again.
        if (dialog_add != null) {
            endAnimation();

        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a back key down it plays the exit animation instead of Dialog's default handling and
        // returns false. Every other key goes to Dialog.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Dialog_Add.dismissDialog_add();

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
