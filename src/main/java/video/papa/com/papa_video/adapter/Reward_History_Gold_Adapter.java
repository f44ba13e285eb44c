/*
 * Binds a list of Reward_History records to rows showing nick, work title, gold gained and time.
 * getView inflates reward_history_gold_item only when no row is recycled and keeps its four
 * TextViews in a ViewHolder stored as the row's tag, so later binds skip findViewById. One date
 * format instance serves every row of this adapter.
 */
package video.papa.com.papa_video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import video.papa.com.papa_video.R;
import video.papa.com.papa_video.model.Reward_History;

/**
 * 打赏记录: who rewarded which work, how much gold and when. The list is the caller's, kept by
 * reference.
 */
public class Reward_History_Gold_Adapter extends BaseAdapter {

    private Context context;
    private List<Reward_History> list;
    /**
     * Minute precision, in the device's default time zone.
     */
    private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public Reward_History_Gold_Adapter(Context context, List<Reward_History> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.reward_history_gold_item, null);
            viewHolder = new ViewHolder(view);
            // The tag is how a recycled row finds its holder again.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Reward_History rh = list.get(i);
        viewHolder.reward_item_nick.setText(rh.getUser_nick());
        viewHolder.reward_item_title.setText(rh.getVideo_audio_title());
        // Gold is shown with a plus sign and unit, so 5 becomes "+5金币".
        viewHolder.reward_item_gold.setText("+" + rh.getReward_gold() + "金币");
        // time must be decimal epoch milliseconds; null or non-numeric text makes parseLong throw
        // NumberFormatException and the row fails to bind.
        viewHolder.reward_item_time.setText(sd.format(new Date(Long.parseLong(rh.getTime()))));
        return view;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        TextView reward_item_nick, reward_item_title, reward_item_gold, reward_item_time;

        ViewHolder(View itemView) {
            reward_item_nick = (TextView) itemView.findViewById(R.id.reward_item_nick);
            reward_item_title = (TextView) itemView.findViewById(R.id.reward_item_title);
            reward_item_gold = (TextView) itemView.findViewById(R.id.reward_item_gold);
            reward_item_time = (TextView) itemView.findViewById(R.id.reward_item_time);
        }
    }
}
