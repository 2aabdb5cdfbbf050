/*
 * Shows a popup list of topics under an anchor view and reports the chosen row to a listener.
 * onCreate builds the list view, adapter and empty mItems, and it must have run before popup fills
 * mItems. popup adds any negative-id extra entries, then a separator row with id 0, then every
 * topic in the shared break-topic cache, and then reattaches the adapter and shows the window. The
 * adapter draws the separator as a disabled, padded row and selects the row whose id matches
 * mSelID.
 */
package com.teltezo.gytv.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltezo.comm.util.KScreen;
import com.teltezo.comm.widget.KBetterPopupWindow;
import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.MediaTopic;
import com.teltezo.gytv.entry.MediaTopicCache;
import com.teltezo.gytv.model.GytvCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 曝料页-用户选择话题
 * */
public class BreakTopicPopupList extends KBetterPopupWindow implements 
        AdapterView.OnItemClickListener {

    // 额外的话题（默认选择值为负数！）
    public static final String[] EXTRA_TOPICS = {
            "最新爆料", "最热爆料", "我的爆料" };

    // 关闭事件监听
    public static interface OnPopupCloseListener {
        void onPopupClose(int position, int id, String name);
    }

    /**
     * Entries in extraIDs below zero map to EXTRA_TOPICS by -1 - id, so -1 gives the first name
     * and -3 the third, while zero or positive entries are skipped. With null or empty extraIDs,
     * neither extras nor the separator are added.
     */
    public static BreakTopicPopupList popup(View anchor,
            OnPopupCloseListener listener, int selID, int[] extraIDs) {

        BreakTopicPopupList p = new BreakTopicPopupList(anchor);
        p.mListener = listener;
        p.mSelID = selID;

        p.mOnlyTopic = (extraIDs == null || extraIDs.length == 0);
        if (!p.mOnlyTopic) {
            for (int id : extraIDs) {
                if (id < 0) {
                    MediaTopic item = new MediaTopic();
                    item.id = id;
                    item.name = EXTRA_TOPICS[-1 - id];
                    p.mItems.add(item);
                }
            }
            MediaTopic item = new MediaTopic();
            // The separator uses id 0, which the adapter treats as disabled and as view type 1.
            item.name = "==== 按主题浏览 ====";
            item.id = 0;
            p.mItems.add(item);
        }

        // Cached topics follow any extras, in cache index order.
        MediaTopicCache topicCache = GytvCenter.instance().mBreakTopicCache;
        int size = topicCache.size();
        for (int i = 0; i < size; i++)
            p.mItems.add(topicCache.getByIndex(i));

        // Attach again now that mOnlyTopic is final, so the list records the right view type count.
        p.mListView.setAdapter(p.mListAdapter);
        p.showPopDownMenuCenter();
        return p;
    }

    protected BreakTopicPopupList(View anchor) {
        super(anchor);
    }

    // 关闭事件回调， 可以为NULL
    private OnPopupCloseListener mListener;

    private ListView mListView;
    private PopListAdapter mListAdapter;
    private LayoutInflater mInflater;
    private int mSelID;
    private boolean mOnlyTopic;
    private List<MediaTopic> mItems;

    @Override
    protected void onCreate() {
        mInflater = (LayoutInflater) mAnchor.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mItems = new ArrayList<MediaTopic>();

        ViewGroup root = (ViewGroup) mInflater.inflate(
                R.layout.layout_break_topic_list, null);
        mListView = (ListView) root.findViewById(R.id.popup_district_listview);
        // These defaults stand until popup overrides them: no selected row and a single view type.
        mSelID = 0;
        mOnlyTopic = true;
        mListAdapter = new PopListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        setContentView(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View contenview = mInflater.inflate(R.layout.layout_activity_break_create, null);
        EditText editText = (EditText)contenview.findViewById(R.id.break_create_content);
        editText.setText("#" + mItems.get(position).name + "#");
        editText.setHint("#" +mItems.get(position).name + "#");
        // The popup is dismissed first, then the listener receives the row position with its topic
        // id and name.
        dismiss();
        if (mListener != null)
            mListener.onPopupClose(position, mItems.get(position).id, mItems.get(position).name);
    }

    private class PopListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the separator row, the one with id 0, cannot be clicked.
            return mItems.get(position).id != 0;
        }

        @Override
        public String getItem(int position) {
            return mItems.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).id;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).id == 0 ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // One type is enough when there is no separator. Otherwise separator rows get their
            // own type, so they are recycled only as separators.
            return mOnlyTopic ? 1:2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.break_topic_list_item,
                        parent, false);
                // Separator padding and text size are applied only on inflation, which works
                // because a recycled view comes back for a row of the same type.
                int type = getItemViewType(position);
                TextView txt = (TextView) convertView.findViewById(android.R.id.text1);
                if (type == 1) {
                    int pad = KScreen.dip2px(txt.getContext(), 16);
                    txt.setPadding(0, pad, 0, pad);
                    txt.setTextSize(15);
                }
            }

            TextView txt = (TextView) convertView.findViewById(android.R.id.text1);
            MediaTopic topic = mItems.get(position);
            txt.setText("#" + topic.name + "#");
            txt.setEnabled(topic.id != 0);
            // A row is selected only when its id and mSelID are both non-zero and equal: mSelID 12
            // selects topic 12, and mSelID 0 selects nothing.
            txt.setSelected(topic.id == 0 || mSelID == 0 ? false : topic.id == mSelID);
            return txt;
        }
    }
}
