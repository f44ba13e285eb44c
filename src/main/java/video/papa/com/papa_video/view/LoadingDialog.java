/*
 * Keeps one static loading dialog with a message line, shown by showLoading and hidden by
 * dismisLoading or by a press. showLoading climbs to the root activity, builds a new dialog only
 * when none exists or the owner differs, then sets the text and shows it.
 */
package video.papa.com.papa_video.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import video.papa.com.papa_video.R;

public class LoadingDialog extends Dialog {

    private static LoadingDialog mLoadingDialog;

    /**
     * Reassigned in each constructor, so it points at the text view of the dialog most recently
     * built, the one held in mLoadingDialog.
     */
    private static TextView txView ;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
        txView = (TextView) findViewById(R.id.loading_tv);
    }

    public static void showLoading(Activity activity ,String message){
        // Uses the root parent, so child activities compare equal to their parent's owner below.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        // Built with the first activity seen and reused while that activity shows it; another
        // activity gets a new one, and the old one is dismissed.
        if(mLoadingDialog == null || mLoadingDialog.getOwnerActivity() != activity){
            dismisLoading();
            mLoadingDialog = new LoadingDialog(activity,R.style.MyDialogStyleTop);
            mLoadingDialog.setOwnerActivity(activity);
        }
        txView.setText(message);
        // Failures from show are printed and not passed to the caller.
        try {
            mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void dismisLoading(){
        // The reference stays after dismissing, so a later call for the same activity reuses it.
        if(mLoadingDialog != null){
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dismisLoading();
                break;
        }
        return super.onTouchEvent(event);
    }
}
