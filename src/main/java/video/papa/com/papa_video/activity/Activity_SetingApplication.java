/*
 * Settings screen with two collapsible sections, a message switch stored through AppShareData, and
 * a cache row that shows a completion toast. initView applies the value that onCreate read under
 * seting_message, so onCreate must run first. Each later change of the switch writes on or off
 * back under the same key. The suggestion and about headers and their arrow icons each flip a
 * boolean that shows or hides the matching panel.
 */
package video.papa.com.papa_video.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.base.BaseActivity;
import video.papa.com.papa_video.utils.AppShareData;
import video.papa.com.papa_video.view.ToasUtils;

public class Activity_SetingApplication extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout seting_suggest_open_colse, seting_suggest_root, seting_about_open_colse, seting_about_root;
    private ImageView seting_suggest_pos, seting_about_pos;
    private ToggleButton message_toogglenbutton;
    private boolean isSuggestOpen = false;
    private boolean isAboutOpen = false;
    private Button seting_suggest_send;
    private EditText setting_suggest_ed;
    private TextView title;
    /**
     * Stays null when nothing, or an empty value, is stored; initView then leaves the toggle at
     * its layout default.
     */
    private String seting_message;

    @Override
    public int setLayoutView() {
        return R.layout.activity_setingapplication;
    }

    @Override
    public void onCreate() {
        String sm = AppShareData.getShareData("seting_message");
        if (!TextUtils.isEmpty(sm)) {
            seting_message = sm;
        }
    }

    @Override
    public void initView() {
        title = (TextView) findViewById(R.id.title_tv);
        title.setText("设置");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seting_suggest_open_colse = (LinearLayout) findViewById(R.id.seting_suggest_open_colse);
        seting_suggest_root = (LinearLayout) findViewById(R.id.seting_suggest_root);
        seting_about_open_colse = (LinearLayout) findViewById(R.id.seting_about_open_colse);
        seting_about_root = (LinearLayout) findViewById(R.id.seting_about_root);
        message_toogglenbutton = (ToggleButton) findViewById(R.id.message_toogglenbutton);
        setting_suggest_ed = (EditText) findViewById(R.id.setting_suggest_ed);
        seting_suggest_send = (Button) findViewById(R.id.seting_suggest_send);
        seting_suggest_pos = (ImageView) findViewById(R.id.seting_suggest_pos);
        seting_about_pos = (ImageView) findViewById(R.id.seting_about_pos);

        seting_suggest_open_colse.setOnClickListener(this);
        seting_suggest_root.setOnClickListener(this);
        seting_about_open_colse.setOnClickListener(this);
        seting_about_root.setOnClickListener(this);
        seting_suggest_send.setOnClickListener(this);
        seting_suggest_pos.setOnClickListener(this);
        seting_about_pos.setOnClickListener(this);
        message_toogglenbutton.setOnCheckedChangeListener(this);
        findViewById(R.id.seting_cacheclen_root).setOnClickListener(this);
        // The change listener is already attached, so setChecked here can call onCheckedChanged,
        // which writes the same stored value back.
        if (seting_message != null) {
            // Any stored value other than on is treated as off.
            if (seting_message.equals("on")) {
                message_toogglenbutton.setChecked(true);
                message_toogglenbutton.setSelected(true);
            } else {
                message_toogglenbutton.setSelected(false);
                message_toogglenbutton.setChecked(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }

    /**
     * A header row and its arrow icon route to the same method, so tapping either toggles the same
     * panel; the panel roots are registered too, but they fall to the default case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seting_suggest_open_colse:
                open_CloseSuggest();
                break;
            case R.id.seting_suggest_pos:
                open_CloseSuggest();
                break;
            case R.id.seting_suggest_send:
                commentSuggest();
                break;
            case R.id.seting_about_open_colse:
                open_CloseAbout();
                break;
            case R.id.seting_about_pos:
                open_CloseAbout();
                break;
            case R.id.seting_cacheclen_root:
                ToasUtils.showToas("清理完成", ToasUtils.Type_Finsh);
                break;
            default:
                break;
        }
    }

    private void commentSuggest() {

    }

    /**
     * Closed shows the about panel with the up arrow; open swaps in the down arrow and hides it;
     * either way the flag is negated.
     */
    private void open_CloseAbout() {
        if (!isAboutOpen) {
            seting_about_root.setVisibility(View.VISIBLE);
            seting_about_pos.setImageResource(R.mipmap.up);
            isAboutOpen = isAboutOpen ? false : true;
        } else {
            seting_about_pos.setImageResource(R.mipmap.down);
            isAboutOpen = isAboutOpen ? false : true;
            seting_about_root.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle as the about section, applied to the suggestion panel and its isSuggestOpen
     * flag.
     */
    private void open_CloseSuggest() {
        if (!isSuggestOpen) {
            seting_suggest_root.setVisibility(View.VISIBLE);
            seting_suggest_pos.setImageResource(R.mipmap.up);
            isSuggestOpen = isSuggestOpen ? false : true;
        } else {
            isSuggestOpen = isSuggestOpen ? false : true;
            seting_suggest_pos.setImageResource(R.mipmap.down);
            seting_suggest_root.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the button's selected state in step with its checked state and stores on or off for
     * onCreate to read next time.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            message_toogglenbutton.setSelected(true);
            AppShareData.setShareData("seting_message", "on");
        } else {
            AppShareData.setShareData("seting_message", "off");
            message_toogglenbutton.setSelected(false);
        }
    }

    /**
     * Reports the page to the Umeng analytics agent on resume, matched by the onPause report
     * below.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
