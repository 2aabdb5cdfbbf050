/*
 * Renders emergency posts in a RecyclerView list through a delegate that claims only
 * OtherMediaItem entries whose post type is "emergency". Each bind wraps the item in an
 * EmergencyMediaItem, which copies the shared fields and reads the alert level from the item's
 * JSON. The holder then shows the title, a month-day hour:minute time, and an icon and title
 * colour chosen by level.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.teltezo.baselibs.adapter.KBaseAdapterDelegate;
import com.teltezo.baselibs.core.KRVBaseListViewHolder;
import com.teltezo.gytv.R;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.OtherMediaItem;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyAdapterDelegate extends KBaseAdapterDelegate<BaseMediaItem,EmergencyAdapterDelegate.EmergencyViewHolder> {
    public EmergencyAdapterDelegate(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public boolean isForViewTypeItem(BaseMediaItem item) {
        // Calling equals on the literal means a null post type returns false instead of throwing.
        return (item instanceof OtherMediaItem && "emergency".equals(item.getPost_type()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new EmergencyViewHolder(inflate(R.layout.module_layout_emergency_list_item, parent, false));
    }

    @Override
    public void onBindViewHolderItem(@NonNull BaseMediaItem item, int position, @NonNull EmergencyAdapterDelegate.EmergencyViewHolder holder) {
        // Precondition: item is an OtherMediaItem, as isForViewTypeItem requires; any other
        // BaseMediaItem makes this cast throw ClassCastException.
        EmergencyMediaItem emergencyItem = new EmergencyMediaItem((OtherMediaItem) item);
        holder.load(emergencyItem);
    }

    public class EmergencyViewHolder extends KRVBaseListViewHolder {
        @Bind(R.id.tv_emergency_list_item_title) TextView title;
        @Bind(R.id.tv_emergency_list_item_icon) ImageView image;
        @Bind(R.id.tv_emergency_list_item_date) TextView date;

        public EmergencyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void load(EmergencyMediaItem item) {
            title.setText(item.getTitle());
            // Multiplying by a long literal keeps the product in long arithmetic: a ptime of
            // 1,500,000,000 becomes 1,500,000,000,000 ms, which is beyond the int range.
            DateTime dateTime = new DateTime(item.getPtime() * 1000L);//发布时间（秒转毫秒）
            date.setText(dateTime.toString("MM-dd HH:mm"));

            // Levels 1 to 4 select orange, red, yellow and blue. Any other level, including the 0
            // returned for unreadable JSON, changes neither icon nor colour, so a recycled holder
            // keeps what the previous row set.
            switch (item.getLevel()) {
                case 1:
                    image.setImageResource(R.drawable.tv_emergency_orange);
                    title.setTextColor(Color.parseColor("#f3820a"));
                    break;
                case 2:
                    image.setImageResource(R.drawable.tv_emergency_red);
                    title.setTextColor(Color.parseColor("#eb413d"));
                    break;
                case 3:
                    image.setImageResource(R.drawable.tv_emergency_yellow);
                    title.setTextColor(Color.parseColor("#E5BC17"));
                    break;
                case 4:
                    image.setImageResource(R.drawable.tv_emergency_blue);
                    title.setTextColor(Color.parseColor("#249FDE"));
                    break;
                default:
            }
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing delegate.
     */
    public class EmergencyMediaItem extends BaseMediaItem {

        private int level;

        public EmergencyMediaItem() {
            super();
        }

        public EmergencyMediaItem(OtherMediaItem item) {
            super.setPtime(item.getPtime());
            super.setTitle(item.getTitle());
            super.setPost_type(item.getPost_type());
            super.setPost_id(item.getPost_id());
            super.setThumb(item.getThumb());
            this.setLevel(getJsonLevel(item.getJson()));
        }

        /**
         * Returns 0 when the string is not a JSON object or has no integer "eme_level" key,
         * because getInt throws JSONException in both cases and the exception is swallowed.
         */
        public int getJsonLevel(String str){
            int level = 0;
            try {
                JSONObject jsonObject = new JSONObject(str);
                level = jsonObject.getInt("eme_level");
            } catch (JSONException e) {

            }
            return level;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
