/*
 * Lets the user pick a gold amount to reward, from three preset radio values or a typed number,
 * and passes the amount as a string to a registered callback. The constructor inflates the layout
 * and wires the listeners. A radio change sets the preset amount and clears the text field, while
 * typing marks the text as the source. The OK click sends whichever source is active. The callback
 * must be set through setDialog_Reward_SelectInput_GoldListen before OK is pressed, since onClick
 * calls it directly.
 */
package video.papa.com.papa_video.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import video.papa.com.papa_video.R;

public class Dialog_Reward extends Dialog implements View.OnClickListener {

    private Context context;

    private List<RadioButton> listRadio = new ArrayList<>();

    private RadioButton dialog_reward_radio5;

    private RadioButton dialog_reward_radio10;

    private RadioButton dialog_reward_radio15;

    private Button dialog_reward_ok;

    private EditText dialog_reward_edtext_input;

    private Button dialog_reward_cancel;

    private RadioGroup dialog_reward_radiogroup;

    private Dialog_Reward_SelectInput_Gold dialog_reward_selectInput_gold;

    /**
     * Preset amount sent when no typed value is active; it starts at "5", so OK with no radio
     * change and no typing sends "5".
     */
    private String gold = "5";

    /**
     * True once the text field has changed since the last preset choice, and it makes onClick use
     * the typed value over gold. Clearing the field by hand leaves it true, so OK then shows the
     * enter-amount toast.
     */
    private boolean isInput= false;

    public Dialog_Reward(Context context, int themeResId) {
        super(context, themeResId);
        this.context =context;
        setContentView(R.layout.dialog_reward);

        initView();

    }

    private void initView() {
        dialog_reward_radio5 = (RadioButton) findViewById(R.id.dialog_reward_radio5);
        dialog_reward_radio10 = (RadioButton) findViewById(R.id.dialog_reward_radio10);
        dialog_reward_radio15 = (RadioButton) findViewById(R.id.dialog_reward_radio15);
        dialog_reward_edtext_input = (EditText) findViewById(R.id.dialog_reward_input_gold);
        dialog_reward_radiogroup = (RadioGroup) findViewById(R.id.dialog_reward_radiogroup);

        listRadio.add(dialog_reward_radio5);
        listRadio.add(dialog_reward_radio10);
        listRadio.add(dialog_reward_radio15);

        findViewById(R.id.dialog_reward_cancel).setOnClickListener(this);

        findViewById(R.id.dialog_reward_ok).setOnClickListener(this);

        dialog_reward_edtext_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit lands here, including the setText("") calls in the radio listener
                // below.
                isInput = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog_reward_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id rather than checkedId; an id outside the three
                // cases, such as -1 after clearing, leaves gold and isInput unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.dialog_reward_radio5:
                        gold = "5";
                        // setText fires onTextChanged, which sets isInput to true, so isInput has
                        // to be reset after this line; swapping the two would send OK down the
                        // typed-value path with empty text.
                        dialog_reward_edtext_input.setText("");
                        isInput = false;
                        break;
                    case R.id.dialog_reward_radio10:
                        gold = "10";
                        dialog_reward_edtext_input.setText("");
                        isInput = false;
                        break;
                    case R.id.dialog_reward_radio15:
                        gold = "15";
                        dialog_reward_edtext_input.setText("");
                        isInput = false;
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_reward_cancel:
                dismiss();
                break;
            case R.id.dialog_reward_ok:
                // Example: picking 10 and then typing 20 leaves isInput true, so "20" is sent;
                // picking 15 after typing clears the field and sends "15".
                if(isInput){
                    String g = dialog_reward_edtext_input.getText().toString().trim();
                    if(!TextUtils.isEmpty(g)){
                        // Only the trimmed text "0" is refused, so " 0 " is refused as well.
                        if (!g.equals("0")){
                            dismiss();
                            dialog_reward_selectInput_gold.selectGold(g);
                        }else {
                            Toast.makeText(context,"不能打赏0金币！",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context,"请输入金币！",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Preset path: dismisses, as the typed path does, before notifying the listener.
                    dismiss();
                    dialog_reward_selectInput_gold.selectGold(gold);
                }
                break;
        }
    }

    public interface Dialog_Reward_SelectInput_Gold {
        void selectGold(String golf);
    }

    /**
     * Replaces any earlier listener, so only the last one set receives selectGold.
     */
    public void setDialog_Reward_SelectInput_GoldListen(Dialog_Reward_SelectInput_Gold dialog_reward) {
        dialog_reward_selectInput_gold = dialog_reward;
    }
}
