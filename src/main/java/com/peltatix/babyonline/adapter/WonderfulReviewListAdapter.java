/*
 * Binds a list of Review items to list rows and turns taps on a row into updates for the hosting
 * screen. getView reuses recycled rows through a ViewHolder stored as the view's tag, fills in
 * text and Glide images, and attaches fresh click listeners that capture the row's position. The
 * like and collect listeners change the shared reviewList in place, pass the position to the host
 * activity's fragment, and then call notifyDataSetChanged so the row redraws. The host must be a
 * WonderfulReviewActivity; any other host is cast to WonderfulMomentActivity.
 */
package com.peltatix.babyonline.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.activity.WonderfulMomentActivity;
import com.peltatix.babyonline.activity.WonderfulReviewActivity;
import com.peltatix.babyonline.bean.Review;
import com.peltatix.babyonline.utils.Util;
import com.peltatix.babyonline.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.List;

public class WonderfulReviewListAdapter extends BaseAdapter {

    /**
     * The caller's list is stored as is and read by position everywhere, and ItemLike and
     * ItemCollect change its elements directly, so the caller sees those changes.
     */
    List<Review> reviewList;
    /**
     * Held as a Context even though the constructor takes an Activity. Glide uses it, and the
     * click listeners test and cast it to pick which host receives the callback.
     */
    Context activity;

    public WonderfulReviewListAdapter(List<Review> reviewList, Activity activity) {
        this.reviewList = reviewList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return reviewList.size();
    }

    @Override
    public Object getItem(int position) {
        return reviewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. The layout is inflated once and
        // its child views are cached in the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_of_wonderful_review, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar URL is a fixed base with user_header appended. The placeholder shows while
        // the image loads.
        Glide.with(activity).load("http://media.example/baby/" + reviewList.get(position).getUser_header())
                .placeholder(R.mipmap.ic_head_normal).into(viewHolder.iv_head_img);
        viewHolder.name.setText(reviewList.get(position).getUser_name());
        viewHolder.content_text.setText(reviewList.get(position).getContent());
        // The zan count is a String in Review (ItemLike parses it and stores it back as text), so
        // setText shows it as text and does not treat it as a resource id.
        viewHolder.like_count.setText(reviewList.get(position).getZan());
        viewHolder.fellback_count.setText(reviewList.get(position).getPl_num());
        // Videos show their cover image, picture posts show the first picture
        Glide.with(activity).load("http://media.example/baby/" + ("mp4".equals(reviewList.get(position).getFile_type()) ?
                reviewList.get(position).getFm_img() :
                reviewList.get(position).getWm_img()[0]))
                .into(viewHolder.imageView);
        // Everything below is set again on every bind, because a recycled row still carries the
        // values and listeners of the item it showed before.
        viewHolder.time.setText(reviewList.get(position).getWm_time());
        // New listener objects are created on each bind so a reused row reports its current
        // position. The card view goes with the feedback click so the host can use that row's
        // card.
        viewHolder.click_feelback.setOnClickListener(new ItemFeelBackClick(position, viewHolder.mCardView));
        viewHolder.click_like.setOnClickListener(new ItemLike(position));
        viewHolder.doCollect.setOnClickListener(new ItemCollect(position));
        // The play overlay shows only for items whose file_type is exactly "mp4".
        viewHolder.iv_is_player.setVisibility("mp4".equals(reviewList.get(position).getFile_type()) ?
                View.VISIBLE : View.GONE);
        viewHolder.click_share.setOnClickListener(new ItemShare(position));
        // Only is_zan == 1 counts as liked, and any other value shows the plain icon. Collected
        // state follows the same 1-versus-other rule on the next line.
        viewHolder.tag1.setImageResource(reviewList.get(position).getIs_zan() == 1?R.mipmap.ic_liked:R.mipmap.ic_like);
        viewHolder.doCollect.setImageResource(reviewList.get(position).getIs_collect() == 1?R.mipmap.ic_colloectioned:R.mipmap.ic_colloection);
        // The picture-count badge is the opposite of the play overlay: hidden for mp4 and shown
        // for everything else.
        viewHolder.ll_pic_count.setVisibility("mp4".equals(reviewList.get(position).getFile_type()) ? View.GONE : View.VISIBLE);
        // wm_img is read for every item, videos included, so it must be non-null even when the
        // badge is hidden. Non-video items also need at least one element for the cover image
        // above.
        viewHolder.tv_pic_num.setText(reviewList.get(position).getWm_img().length + "");
        return convertView;
    }

    /**
     * Holds the row's child views found once at inflation. getView reads it back from the row's
     * tag.
     */
    static class ViewHolder {
        private CircleImageView iv_head_img;
        private TextView name;
        private TextView time;
        private ImageView imageView;
        private ImageView doCollect;
        private TextView content_text;
        private TextView like_count;
        private TextView fellback_count;
        private View mCardView;
        private View click_like;
        private View click_feelback;
        private View click_share;
        private ImageView iv_is_player;
        private ImageView tag1;
        private TextView tv_pic_num;
        private LinearLayout ll_pic_count;

        ViewHolder(View root) {
            initViews(root);
        }

        private void initViews(View root) {
            iv_head_img = (CircleImageView) root.findViewById(R.id.iv_head_img);
            name = (TextView) root.findViewById(R.id.name);
            time = (TextView) root.findViewById(R.id.time);
            imageView = (ImageView) root.findViewById(R.id.imageView);
            doCollect = (ImageView) root.findViewById(R.id.doCollect);
            content_text = (TextView) root.findViewById(R.id.content_text);
            like_count = (TextView) root.findViewById(R.id.like_count);
            fellback_count = (TextView) root.findViewById(R.id.fellback_count);
            mCardView = root.findViewById(R.id.mCardView);
            click_like = root.findViewById(R.id.click_like);
            click_feelback = root.findViewById(R.id.click_feelback);
            click_share = root.findViewById(R.id.click_share);
            iv_is_player = (ImageView) root.findViewById(R.id.iv_is_player);
            tag1 = (ImageView) root.findViewById(R.id.tag1);
            tv_pic_num = (TextView) root.findViewById(R.id.tv_pic_num);
            ll_pic_count = (LinearLayout) root.findViewById(R.id.ll_pic_count);
        }
    }

    /**
     * Forwards a feedback tap, with the row position and its card view, to doFeelBack on the
     * host's fragment. It changes no list data itself.
     */
    class ItemFeelBackClick implements View.OnClickListener {

        int position;
        View view;

        public ItemFeelBackClick(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (activity instanceof WonderfulReviewActivity) {
                ((WonderfulReviewActivity) activity).getFragmentList().doFeelBack(position, view);
            } else {
                ((WonderfulMomentActivity) activity).getFragmentList().doFeelBack(position, view);
            }
        }
    }

    class ItemLike implements View.OnClickListener {

        int position;

        public ItemLike(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The count rises only on the first like, so tapping again leaves it alone, for
            // example "7" becomes "8" once. getZan must hold an integer string or parseInt throws.
            if (reviewList.get(position).getIs_zan() != 1) {
                reviewList.get(position).setZan(Integer.parseInt(reviewList.get(position).getZan()) + 1 + "");
            }
            // Set after the count check so the check sees the state from before this tap. There is
            // no path here that sets it back to 0.
            reviewList.get(position).setIs_zan(1);
            if (activity instanceof WonderfulReviewActivity) {
                ((WonderfulReviewActivity) activity).getFragmentList().doLikeTag(position);
            } else {
                ((WonderfulMomentActivity) activity).getFragmentList().doLikeTag(position);
            }
            // Rebinds every visible row so the liked icon and the new count appear at once.
            notifyDataSetChanged();
        }
    }

    class ItemCollect implements View.OnClickListener {
        int position;

        public ItemCollect(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Toggles collected state: 0 becomes 1 and any other value becomes 0.
            reviewList.get(position).setIs_collect(reviewList.get(position).getIs_collect()==0?1:0);
            // The local flag is flipped before the host is told, so the fragment reads the new
            // value when it looks up this position.
            if (activity instanceof WonderfulReviewActivity) {
                ((WonderfulReviewActivity) activity).getFragmentList().doCollect(position);
            } else {
                ((WonderfulMomentActivity) activity).getFragmentList().doCollect(position);
            }
            notifyDataSetChanged();
        }
    }

    class ItemShare implements View.OnClickListener {
        int position;

        public ItemShare(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The Activity comes from the tapped view's context, not from the adapter's field.
            // Both callbacks are empty, so the row's data stays the same whether the share
            // succeeds or not.
            Util.share((Activity) v.getContext(), new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

                }
            });
        }
    }
}
