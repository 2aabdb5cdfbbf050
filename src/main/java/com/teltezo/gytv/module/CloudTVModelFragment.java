/*
 * Builds the cloud TV tab page lazily, with two lists inside a ViewFlipper that share one
 * MediaQuery of type "cloudtv". The level-one list loads as soon as the view is created. A click
 * on one of its items opens InformationModelActivity with the item's name and id. The level-two
 * list loads only when onFlippedNext runs, which also calls playTop on level one. Each start posts
 * a "CloudTV" tab update event.
 */
package com.teltezo.gytv.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.InformationModelActivity;
import com.teltezo.gytv.control.MediaListViewHolder;
import com.teltezo.gytv.control.OnMediaListListener;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaQuery;

import de.greenrobot.event.EventBus;

public class CloudTVModelFragment extends LazyFragment {
    private MediaListViewHolder mListHolder;
    private MediaQuery mQuery = new MediaQuery();

    protected ViewFlipper mFlipper;

    /**
     * Passed as the last argument when the level-two list is attached.
     */
    private int item_id=5;
    private String name="云电视";
    protected MediaListViewHolder mSubtypeHolder;

    public static Fragment newInstance() {
        return newInstance(new CloudTVModelFragment(), null);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.frag_page_normal);
        mFlipper = (ViewFlipper) findViewById(R.id.vf);
        // Level one is attached with submode 1; level two uses 0.
        final int submode = 1;

        mSubtypeHolder = new MediaListViewHolder(name);
        mSubtypeHolder.setCaptainGroup(true);
        mSubtypeHolder.attach(
                (ListView) findViewById(R.id.media_topline_list_level1),
                submode,
                new OnMediaListListener() {
                    @Override
                    public void onLoading(boolean busy) {

                    }

                    @Override
                    public boolean OnMediaItemClicked(MediaItem media) {
                        // The item's name and id are passed under "name" and "column_id".
                        Intent intent=new Intent(getActivity(),InformationModelActivity.class);
                        intent.putExtra("name",media.name);
                        intent.putExtra("column_id",media.id);
                        getActivity().startActivity(intent);
                        return false;
                    }
                },
                null,
                getActivity());

        mListHolder = new MediaListViewHolder(name);
        mListHolder.attach(
                (ListView) findViewById(R.id.media_topline_list_level2),
                0,
                new OnMediaListListener() {
                    @Override
                    public void onLoading(boolean busy) {

                    }
                },null,
                getActivity(), false, "", item_id);

        // The type is set before the first load, and the same query object is reused for level two
        // in onFlippedNext.
        mQuery.type = "cloudtv";
        mSubtypeHolder.loadMediaData(mQuery, true);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        EventBus.getDefault().post(new KTabPagerHelper.TabPagerUpdateEvent("CloudTV"));
    }

    protected void onFlippedNext() {
        // Level two is loaded only here, so its data is fetched once the flipper moves on rather
        // than when the view is created.
        mSubtypeHolder.playTop(false);
        mListHolder.loadMediaData(mQuery, true);
    }
}
