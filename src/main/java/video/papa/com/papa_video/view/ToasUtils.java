/*
 * Shows one shared, vertically centred custom toast with a message and an icon picked by a Type
 * constant, building the toast lazily on first use with the application context and reusing it
 * afterwards.
 */
package video.papa.com.papa_video.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.app.VideoPaPaApplication;

public class ToasUtils extends Toast {

    private Context context;
    /**
     * Created on the first showToas call and kept for the whole process.
     */
    private static ToasUtils mToasUtils=null;
    /**
     * Static, so these views always belong to the most recently constructed instance; constructing
     * another ToasUtils repoints them away from mToasUtils.
     */
    private static TextView toas_tv;
    private static ImageView toasUtilsImage;
    public static int Type_Praise=0;
    public static int Type_Black_Exit=1;
    public static int Type_Collect=2;
    public static int Type_Error=3;
    public static int Type_Finsh=4;
    public static int Type_Connl_Praise=5;

    public ToasUtils(Context context) {
        super(context);
        this.context=context;
        View view=View.inflate(context, R.layout.toast_utils,null);
        toas_tv= (TextView) view.findViewById(R.id.toas_tv);
        toasUtilsImage= (ImageView) view.findViewById(R.id.toas_utils_image);
        setView(view);

    }
    /**
     * Type is compared with the constants below; a value matching none leaves the icon shown by
     * the previous call in place.
     */
    public static void showToas(String showMsg,int Type){
        if(mToasUtils == null){
            mToasUtils = new ToasUtils(VideoPaPaApplication.getContext());
            toas_tv.setText(showMsg);
        }
        toas_tv.setText(showMsg);
        // the toast is shared, so undo a previous hide
        toasUtilsImage.setVisibility(View.VISIBLE);
        if(Type==Type_Praise){
            toasUtilsImage.setImageResource(R.mipmap.toas_praise_like);
        }else if(Type==Type_Black_Exit){
            toasUtilsImage.setVisibility(View.GONE);
        }else if(Type==Type_Collect){
            toasUtilsImage.setImageResource(R.mipmap.collect_2);
        }else if(Type==Type_Error){
            toasUtilsImage.setImageResource(R.mipmap.error);
        }else if(Type==Type_Finsh){
            toasUtilsImage.setImageResource(R.mipmap.finsh);
        }else if(Type==Type_Connl_Praise){
            toasUtilsImage.setImageResource(R.mipmap.priase);
        }
        // The same instance is reconfigured and shown on every call instead of a new toast being
        // created each time.
        mToasUtils.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToasUtils.setDuration(Toast.LENGTH_SHORT);
        mToasUtils.show();
    }
}
