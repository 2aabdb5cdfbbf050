/*
 * Binds chat messages to two row layouts. getItemViewType sorts each message into view type 1
 * (right layout) or 0 (left layout), and getViewTypeCount tells the list there are two. Because of
 * this, a recycled row always comes from the same layout and its ViewHolder tag fits. getView
 * picks both the layout and the head image from the same test.
 */
package com.peltatix.babyonline.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.Chat;
import com.peltatix.babyonline.widget.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Chat bubbles: type 1 is a message the parent sent (right, parent's head image), any other type
 * one of the teacher (left, teacher's head image).
 */
public class ChatListAdapter extends BaseAdapter {
    List<Chat> chatList;

    public ChatListAdapter(List<Chat> chatList) {
        this.chatList = chatList;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType returns, which are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any message type other than 1, such as 2 or 0, maps to view type 0.
        return chatList.get(position).getType() == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycling follows the view type, so a reused convertView already has the layout that
        // mine selects.
        boolean mine = getItemViewType(position) == 1;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), mine ? R.layout.item_of_chat_right : R.layout.item_of_chat_left, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Chat chat = chatList.get(position);
        // A right row shows the parent's header path and a left row the teacher's, both under the
        // server root.
        Glide.with(parent.getContext()).load("http://server.example/baby/" + (mine ? chat.getUser_header() : chat.getTe_header()))
                .placeholder(R.mipmap.ic_head_normal).into(viewHolder.iv_head_img);
        viewHolder.content_text.setText(chat.getContent());
        return convertView;
    }

    static class ViewHolder {
        CircleImageView iv_head_img;
        TextView content_text;

        ViewHolder(View root) {
            iv_head_img = (CircleImageView) root.findViewById(R.id.iv_head_img);
            content_text = (TextView) root.findViewById(R.id.content_text);
        }
    }
}
