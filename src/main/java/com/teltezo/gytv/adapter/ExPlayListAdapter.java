/*
 * Renders a channel's program schedule, where each row shows the name, the time and a status
 * label. The label's text and colors are decided in getView from the play time compared with now,
 * a matching download record, the program playing across the app, and whether the item has a URL.
 * Binding a past item also sets its busi_type to "playback" in the shared list. The mediaType
 * value "radio" or "tv" picks the wording of the replay label and the busi_type values that live
 * writes.
 */
package com.teltezo.gytv.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExDownModel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExAppointMentDao;
import com.teltezo.gytv.db.ExDownDao;
import com.teltezo.gytv.util.ExTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 节目单列表适配器
 *
 */
public class ExPlayListAdapter extends ExTotalBaseAdapter<ExPlayMenu> {
    public Activity activity;
    public ListView listview;
    public String mediaType;
    private ExDownDao exdownDao;
    public Handler handler = null;
    /**
     * Public formatter for hours and minutes.
     */
    public SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    /**
     * Field initializers run after super(context, mList) returns, so this relies on
     * ExTotalBaseAdapter having assigned context by then.
     */
    ExAppointMentDao appointMentDao = new ExAppointMentDao(context);
    private ExPlayMenu exPlayMenuing;

    public ExPlayListAdapter(Context context, List<ExPlayMenu> mList, Handler handler, String mediaType) {
        super(context, mList);
        this.handler = handler;
        this.mediaType = mediaType;
        this.exdownDao = new ExDownDao(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayout(position, convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(mList.get(position).getName());

        String playtime = mList.get(position).getTime();

        holder.tvTime.setText(playtime);

        String tvStatus = null;
        // A missing play date becomes 0, so the program always counts as already past.
        long playMs = parseDateTime(mList.get(position).getPlayDate());
        long currentMs = System.currentTimeMillis();

        // Looks up a download record with state "1" for this channel, program and date; its
        // presence drives the "已下载" label.
        ExDownModel downModel = exdownDao.getExDownModelsByPgmidAndStateAndDate(mList.get(position).getChnid(), mList.get(position).getPgmid(), "1", mList.get(position).getDate());

        // Later checks override earlier ones. For example, a past item that is downloaded and also
        // currently playing ends as "正在播放" in color 1. A future item leaves tvStatus null and its
        // colors untouched.
        if (currentMs > playMs) {
            if (ExTools.isEmpty(downModel)) {
                tvStatus = "回播";
                setTextColor(0, holder.tvTitle, holder.tvTime, holder.tvStatus);
            } else {
                tvStatus = "已下载";
                setTextColor(3, holder.tvTitle, holder.tvTime, holder.tvStatus);
            }
            playback(position);
        }
        holder.tvStatus.setText(tvStatus);
        // The tag holds the raw status, so a TV replay row shows "回看" but is tagged "回播".
        holder.tvStatus.setTag(tvStatus);
        if ("radio".equals(mediaType) && "回播".equals(tvStatus)) {
            holder.tvStatus.setText("回听");
        }
        if ("tv".equals(mediaType) && "回播".equals(tvStatus)) {
            holder.tvStatus.setText("回看");
        }
        // This repeats the downloaded label for any item with a record, including one whose play
        // time has not yet passed.
        if (!ExTools.isEmpty(downModel)) {
            holder.tvStatus.setText("已下载");
            holder.tvStatus.setTag("已下载");
            setTextColor(3, holder.tvTitle, holder.tvTime, holder.tvStatus);
        }
        // The global menu's play date must be non-null here; matching uses Date.equals, so it
        // needs the exact same instant.
        if (ExAPPlication.exPlayMenu != null && ExAPPlication.exPlayMenu.getPlayDate().equals(mList.get(position).getPlayDate())) {
            holder.tvStatus.setText("正在播放");
            setTextColor(1, holder.tvTitle, holder.tvTime, holder.tvStatus);
        }
        // Without a usable URL both the text and the tag are cleared, but the colors set above
        // stay.
        if (!ExTools.isNotNull(mList.get(position).getUrl())) {
            holder.tvStatus.setText("");
            holder.tvStatus.setTag("");
        }
        return convertView;
    }

    /**
     * Codes 0 to 3 select the black5, orange, grey, or black-with-blue-status scheme; any other
     * code leaves the colors unchanged.
     */
    public void setTextColor(int coler, TextView tvTitle, TextView tvTime, TextView tvStatus) {
        switch (coler) {
            case 0:
                tvTitle.setTextColor(context.getResources().getColor(R.color.ex_text_black5));
                tvTime.setTextColor(context.getResources().getColor(R.color.ex_text_black5));
                tvStatus.setTextColor(context.getResources().getColor(R.color.ex_text_black5));
                break;
            case 1:
                tvTitle.setTextColor(context.getResources().getColor(R.color.ex_text_orgen));
                tvTime.setTextColor(context.getResources().getColor(R.color.ex_text_orgen));
                tvStatus.setTextColor(context.getResources().getColor(R.color.ex_text_orgen));
                break;
            case 2:
                tvTitle.setTextColor(context.getResources().getColor(R.color.ex_text_grey));
                tvTime.setTextColor(context.getResources().getColor(R.color.ex_text_grey));
                tvStatus.setTextColor(context.getResources().getColor(R.color.ex_text_grey));
                break;
            case 3:
                tvTitle.setTextColor(context.getResources().getColor(R.color.ex_text_black));
                tvTime.setTextColor(context.getResources().getColor(R.color.ex_text_black));
                tvStatus.setTextColor(context.getResources().getColor(R.color.ex_text_blue));
                break;
        }
    }

    // 获取指定日期后一天4点的时间
    public long getNextFourDate(Date dNow) {
        // The date is moved forward one day and only the hour is set, so minutes, seconds and
        // milliseconds carry over; an input at 22:30:15 yields the next day at 04:30:15.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dNow);
        calendar.add(Calendar.DATE, 1);
        dNow = new Date();
        calendar.set(Calendar.HOUR_OF_DAY, 4);
        return calendar.getTime().getTime();
    }

    // 直播设置
    public void live(int position) {
        // Media types other than "radio" and "tv" leave busi_type unchanged.
        if ("radio".equals(mediaType)) {
            mList.get(position).setBusi_type("live_audio");
            return;
        }
        if ("tv".equals(mediaType)) {
            mList.get(position).setBusi_type("live_video");
            return;
        }
    }

    // 回播设置
    public void playback(int position) {
        // Both media types get the same value; any other type is left unchanged.
        if ("radio".equals(mediaType)) {
            mList.get(position).setBusi_type("playback");
            return;
        }
        if ("tv".equals(mediaType)) {
            mList.get(position).setBusi_type("playback");
            return;
        }
    }

    /**
     * Returns epoch milliseconds, or 0 for a null date.
     */
    public long parseDateTime(Date time) {
        if (time != null) {
            return time.getTime();
        }
        return 0;
    }

    class ViewHolder {
        private TextView tvTitle, tvTime, tvStatus;
    }

    private View getLayout(int position, View view, ViewHolder holder) {
        // A new row is always inflated with a null parent; the position and view arguments are not
        // used.
        view = mInflater.inflate(R.layout.ex_layout_program_list_item, null);

        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        return view;
    }

    /**
     * Stores the menu in a field; getView picks the playing row from ExAPPlication.exPlayMenu
     * instead.
     */
    public void setPlayMenuing(ExPlayMenu exPlayMenu) {
        this.exPlayMenuing = exPlayMenu;
    }
}
