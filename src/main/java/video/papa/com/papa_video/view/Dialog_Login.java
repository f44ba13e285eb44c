/*
 * Shows a full-width login dialog with QQ and WeChat buttons over a background image whose alpha
 * fades in on show and out before dismissal. The last-built instance, its context and its
 * background view sit in static fields, so the static init, showLoginDialog and dismisLoginDialog
 * all act on that instance. dismisLoginDialog only starts the fade, and the animation's end
 * callback dismisses the dialog.
 */
package video.papa.com.papa_video.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.tencent.tauth.Tencent;

import video.papa.com.papa_video.Interface.LoginGetUserInfo;
import video.papa.com.papa_video.R;
import video.papa.com.papa_video.model.WeUser;
import video.papa.com.papa_video.utils.BaseUiLiserner;
import video.papa.com.papa_video.utils.BitmapUitls;

public class Dialog_Login extends Dialog implements View.OnClickListener {
    private ImageView qq_image, weixin_image;
    private  static  ImageView loging_root_iv;
    private   static  Context context;
    /**
     * Each constructor sets this to the new instance; showLoginDialog builds a new one only for a
     * different activity.
     */
    private   static  Dialog_Login login;
    private    Tencent tencent;
    private WeUser weUser = new WeUser();
    private   LoginGetUserInfo loginGetUserInfo;
    private Gson gson = new Gson();

    public Dialog_Login(Context context, int theme, Tencent tencent, LoginGetUserInfo loginGetUserInfo) {
        super(context, theme);
        setOwnerActivity((Activity) context);
        this.context = context;
        login = this;
        this.tencent = tencent;
        this.loginGetUserInfo = loginGetUserInfo;
        setContentView(R.layout.dialog_login);
        qq_image = (ImageView) findViewById(R.id.qq_login_image);
        loging_root_iv = (ImageView) findViewById(R.id.loging_root_iv);
        weixin_image = (ImageView) findViewById(R.id.weixin_login_image);
        qq_image.setOnClickListener(this);
        weixin_image.setOnClickListener(this);
    }
    /**
     * start and end are alpha values: showing passes 0 to 1 with no dialog, and dismissing passes
     * 1 to 0 with the dialog. When getBurleImage returns null, the plain image becomes the
     * background at once, with no animation and no dismissal.
     */
    public  static  void  init(float start,float end,Dialog_Login dl){
        Bitmap bitmap1 =  BitmapFactory.decodeResource(context.getResources(),R.mipmap.start2);

        Bitmap bitmap= BitmapUitls.getBurleImage(BitmapFactory.decodeResource(context.getResources(),R.mipmap.start2),5,context);
        if(bitmap!=null){
            setLogin_rootIvAlpha(loging_root_iv,new BitmapDrawable(context.getResources(),bitmap),start,end,dl);
        }
        else {
            loging_root_iv.setBackground(new BitmapDrawable(context.getResources(),bitmap1));
        }
    }

    /**
     * The drawable is applied in onAnimationStart, after the 300 ms delay, and alpha then runs for
     * 1500 ms. With a non-null dl, the dialog is dismissed about 1.8 s after the call.
     */
    public  static  void setLogin_rootIvAlpha(final ImageView iv, final BitmapDrawable drawable, float start, float end, final Dialog_Login dl){
        ObjectAnimator showAnimator1 = ObjectAnimator.ofFloat(iv, "alpha", start,end);
        showAnimator1.setDuration(1500);
        showAnimator1.setStartDelay(300);
        showAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                iv.setBackgroundDrawable(drawable);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if(dl!=null){
                    dl.dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator1.start();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qq_login_image: {
               // context is cast to Activity both for login and for the listener, which also gets
               // the callback passed to the constructor.
               tencent.login((Activity)context, "all",new BaseUiLiserner((Activity)context,tencent,loginGetUserInfo));
                break;
            }
            case R.id.weixin_login_image: {
                // With no break, control falls through to default, which only breaks, so this case
                // just shows the loading dialog.
                LoadingDialog.showLoading((Activity)context,"微信登陆载入中...");
            }
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // It returns false for every key without calling Dialog.onKeyDown, so the back key does
        // not reach Dialog's default handling.
        return false;
    }

    public static  void  showLoginDialog(Context context,Tencent tencent,LoginGetUserInfo loginGetUserInfo){
        // a new sign-in screen (after a log-out) gets its own dialog
        if (login == null || login.getOwnerActivity() != context) {
            // The cast assumes an Activity; the constructor also makes it the owner that the reuse
            // check compares against.
            login = new Dialog_Login((Activity)context, R.style.MyDialogStyleTop,
                    tencent, loginGetUserInfo);
        }
        // init runs before show and reads the static context and background view, so it targets
        // the instance just built or reused.
        init(0,1,null);
        login.setCanceledOnTouchOutside(false);
        login.show();
        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = login.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        login.getWindow().setAttributes(lp);
    }
    public static  void  dismisLoginDialog(){
        if (login != null) {
            init(1,0,login);

        }
    }
}
