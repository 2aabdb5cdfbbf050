/*
 * Media list adapter that, when constructed, adds an EmergencyAdapterDelegate to the delegates of
 * the base MediaListAdapter.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;

import com.teltezo.newmediabaselibs.module.adapter.MediaListAdapter;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;

import java.util.List;

public class YanTvMediaListAdapter extends MediaListAdapter {

    public YanTvMediaListAdapter(Context mContext, List<BaseMediaItem> mList) {
        super(mContext, mList);

        // 注册自己的AdapterDelegate
        getDelegatesManager().addDelegate(new EmergencyAdapterDelegate(mContext,10));
    }
}
