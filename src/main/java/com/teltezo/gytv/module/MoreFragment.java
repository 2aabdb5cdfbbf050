/*
 * Shows a four-column grid of shortcut tiles once the lazy fragment creates its view.
 * onCreateViewLazy builds a fixed list of two HomeItem entries padded with two nulls, wraps it in
 * MoreAdapter, and routes taps by each item's code: "baby" opens the parent main activity, and
 * "slt" opens a web page from the item's content with its title. MoreViewHolder binds a title and
 * thumbnail per cell and blanks the cell for null entries. Each time the fragment starts, it posts
 * a tab-pager update event naming "More".
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltatix.babyonline.activity.BabeParentMainActivity;
import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KListHelper;
import com.teltezo.baselibs.core.KRVBaseListViewHolder;
import com.teltezo.baselibs.core.KRVPauseOnScrollListener;
import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.newmediabaselibs.module.model.HomeItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends LazyFragment {
    KListHelper mListHelper;
    MoreAdapter mMoreAdapter;

    public static Fragment newInstance() {
        return newInstance(new MoreFragment(), null);
    }


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_more);

        // The helper attaches to the content view set just above, so setContentView must run
        // first; the GridLayoutManager span of 4 fixes how many tiles fit in a row.
        mListHelper = new KListHelper.Builder(getActivity())
                .setLayoutManager(new GridLayoutManager(getActivity(), 4))
                .attach(getContentView());

        // Registers a scroll listener built on the shared Picasso instance, the same one
        // MoreViewHolder.load uses for thumbnails.
        mListHelper.addOnScrollListener(new KRVPauseOnScrollListener(getApplicationContext(), KPicassoUtils.get().getPicasso()));

        List<HomeItem> datas = new ArrayList<>();
        /***************宝宝在线*********************/
        HomeItem item = new HomeItem();
        item.setTitle("宝宝在线");
        item.setCode("baby");
        // The thumb is a URI string made from the drawable id, which load later passes through
        // Uri.parse like any other image address.
        item.setThumb(KUtils.resourceIdToUri(getApplicationContext(), R.drawable.tv_icon_baby));
        datas.add(item);

        item = new HomeItem();
        item.setTitle("中国体育彩票");
        item.setCode("slt");
        // The content field holds the page address that the click handler hands to MainWebActivity
        // for the "slt" tile.
        item.setContent(ExConstant.IP+"/newui2/index.html#/ticai");
        item.setThumb(KUtils.resourceIdToUri(getApplicationContext(), R.drawable.tv_icon_slt));
        datas.add(item);

        List<HomeItem> items = datas;

        // The adapter gets a fresh list with the two real items followed by two nulls, making four
        // entries, one full row of the 4-span grid; the nulls appear as empty cells.
        datas = new ArrayList<>();
        datas.addAll(items);
        datas.add(null);
        datas.add(null);
        mMoreAdapter = new MoreAdapter(getActivity(), datas);
        mMoreAdapter.setOnItemClickListener(new KRVBaseListAdapter.OnItemClickListener<HomeItem>() {
            @Override
            public void onItemClick(HomeItem data, View view, int position) {
                // Taps on null placeholder tiles are ignored, and a non-null item whose code is
                // neither "baby" nor "slt" also does nothing.
                if(data!=null){
                    if("baby".equals(data.getCode())){
                        BabeParentMainActivity.start(getActivity());
                    }else if("slt".equals(data.getCode())){
                        MainWebActivity.start(getActivity(),data.getContent(),data.getTitle());
                    }
                }
            }
        });
        mListHelper.setAdapter(mMoreAdapter);

    }

    @Override
    protected void onFragmentStartLazy() {
        // Posted before super runs, on every start, so subscribers on the default EventBus learn
        // that this page is being shown.
        EventBus.getDefault().post(new KTabPagerHelper.TabPagerUpdateEvent("More"));
        super.onFragmentStartLazy();
    }

    public class MoreAdapter extends KRVBaseListAdapter<HomeItem, MoreAdapter.MoreViewHolder> {
        public MoreAdapter(Context mContext, List<HomeItem> mList) {
            super(mContext, mList);
        }

        @Override
        public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MoreViewHolder(inflate(R.layout.module_layout_more_item));
        }

        @Override
        public void onBindViewHolderItem(MoreViewHolder holder, HomeItem homeItem, int position) {
            holder.load(homeItem);
        }

        public class MoreViewHolder extends KRVBaseListViewHolder {
            @Bind(R.id.tv_more_item_title)
            TextView title;
            @Bind(R.id.tv_more_item_image)
            ImageView icon;

            public MoreViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Null entries clear both the text and the image so a recycled holder does not keep
             * the previous tile's content; a non-null item loads its thumbnail through Picasso,
             * falling back to the launcher icon on error.
             */
            public void load(HomeItem item){
                if(item!=null){
                    title.setText(item.getTitle());
                    KPicassoUtils.get().getPicasso().load(Uri.parse(item.getThumb()))
                            .error(R.drawable.ic_launcher)
                            .into(icon);
                }else{
                    title.setText("");
                    icon.setImageBitmap(null);
                }
            }

            @Override
            public void recycle() {
                // Releases the ButterKnife-bound views when the base holder is recycled.
                ButterKnife.unbind(this);
            }
        }
    }

}
