/*
 * Shows live TV and radio channels as a list of groups, each group holding a grid of channels. On
 * lazy creation it attaches a KListHelper to the content view, hands Picasso to a
 * KRVPauseOnScrollListener, sets an empty adapter and requests the channel list. The response is
 * split by type into at most two Area groups and passed to the adapter. While started, the
 * fragment listens on the EventBus for MainActivity.AreaEvent and reloads when the application's
 * area code differs from the one recorded at the last successful load. Tapping a channel stores it
 * locally if it is new and opens the matching player screen.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.baselibs.adapter.KBaseListAdapter;
import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KBaseListViewHolder;
import com.teltezo.baselibs.core.KListHelper;
import com.teltezo.baselibs.core.KRVBaseListViewHolder;
import com.teltezo.baselibs.core.KRVPauseOnScrollListener;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activityex.ExRadioMainActvity;
import com.teltezo.gytv.activityex.ExVideoDetailActivity;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.db.ExChannelDao;
import com.teltezo.gytv.model.Area;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.newmediabaselibs.module.model.ChannelInfo;
import com.teltezo.newmediabaselibs.module.model.NettvRequestParameters;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 直播频道
 *
 */
public class LiveChannelFragment extends LazyFragment {
    /**
     * Adapter for the group list; created in onCreateViewLazy with a null list and filled by
     * update() after each successful load.
     */
    AreaLiveAdapter mAreaLiveAdapter;
    /**
     * Area recorded at the last successful load. It stays null until then, so the first AreaEvent
     * always triggers a reload.
     */
    Area mCurArea;
    /**
     * Owns the list and its swipe-refresh layout; the request callbacks switch its refresh
     * indicator on and off.
     */
    KListHelper mListHelper;

    public static Fragment newInstance() {
        LiveChannelFragment fragment = new LiveChannelFragment();
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_live_channel_list);
        // attach binds the helper to views inside the content view just set, so it has to follow
        // setContentView.
        mListHelper = new KListHelper.Builder(getActivity()).attach(getContentView());
        mListHelper.addOnScrollListener(new KRVPauseOnScrollListener(getApplicationContext(),
                KPicassoUtils.get().getPicasso()));
        mAreaLiveAdapter = new AreaLiveAdapter(getActivity(), null);
        mListHelper.setAdapter(mAreaLiveAdapter);
        // First load happens here; later loads come only from area events.
        netChannelList();
    }

    /**
     * The event's own area is never read; the check uses the application's current area. Example:
     * the last load recorded area code A and the app is now on B, so the codes differ and the list
     * is fetched again; if the app is still on A, nothing happens.
     */
    public void onEventMainThread(MainActivity.AreaEvent event) {
        if (mCurArea == null || !mCurArea.getArea_code().equals(ExAPPlication.getApplication().getCurArea().getArea_code())) {
            netChannelList();
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        // The isRegistered guard avoids registering the same subscriber twice. Sticky registration
        // means that if an AreaEvent was posted as sticky, the latest one is delivered right away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        super.onFragmentStartLazy();
    }

    @Override
    protected void onFragmentStopLazy() {
        // Paired with the registration in onFragmentStartLazy, so area events are handled only
        // between start and stop.
        EventBus.getDefault().unregister(this);
        super.onFragmentStopLazy();
    }

    /**
     * Wraps the ChannelInfo in an ExChannel and passes it under the "channel" key. The channel is
     * added through ExChannelDao only when no entry with the same id and type exists. Then the
     * screen chosen by type is started; any type other than "tv" or "radio" is still stored but
     * opens nothing.
     */
    private void open(ChannelInfo channelInfo) {
        Bundle b = new Bundle();
        ExChannel exChannel = new ExChannel(channelInfo);
        b.putSerializable("channel", exChannel);
        if (ExChannelDao.getInstance(getActivity()).getChannelByChnid(exChannel.getId(), exChannel.getType()) == null) {
            ExChannelDao.getInstance(getActivity()).addChannel(exChannel);
        }
        if ("tv".equals(channelInfo.getType())) {
            KUIUtils.startActivity(getActivity(), ExVideoDetailActivity.class, b);
        } else if ("radio".equals(channelInfo.getType())) {
            KUIUtils.startActivity(getActivity(), ExRadioMainActvity.class, b);
        }
    }

    // 请求频道列表
    private Subscription netChannelList() {
        // The request URL is ExConstant.MURL with an area_code parameter appended.
        String url = KUtils.appendUrlParameter(ExConstant.MURL, "area_code", "");

        // onPreExecute and onPostExecute bracket the request, so the swipe-refresh spinner shows
        // only while it runs.
        return NetworkClient.get().getChannelList(url, this,
                new NettvRequestParameters(),
                new KCallback.EmptyKCallback<List<ChannelInfo>>() {

                    @Override
                    public void onPreExecute() {
                        mListHelper.getSwipeRefreshLayout().setRefreshing(true);
                    }

                    @Override
                    public void onPostExecute() {
                        mListHelper.getSwipeRefreshLayout().setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(List<ChannelInfo> channelInfos) {
                        // Builds at most two groups, and both headers reuse the first channel's
                        // logo. A group goes into the list only if getObjects() is non-null after
                        // the loop. An empty response skips all of this and leaves the list empty,
                        // which clears the adapter below.
                        ArrayList<Area> areas = new ArrayList<>();
                        if (channelInfos.size() > 0) {
                            Area videoChannel = new Area();
                            Area radioChannel = new Area();
                            videoChannel.setArea_name("电视直播");
                            videoChannel.setArea_chn_logo(channelInfos.get(0).getLogo());
                            videoChannel.setObjects(null);
                            radioChannel.setArea_name("电台直播");
                            radioChannel.setArea_chn_logo(channelInfos.get(0).getLogo());
                            radioChannel.setObjects(null);
                            for (ChannelInfo channelInfo : channelInfos) {
                                // Type is compared exactly with "tv"; every other value, "radio"
                                // included, lands in the radio group.
                                if (channelInfo.getType().equals("tv")) {
                                    videoChannel.setObjects(channelInfo);
                                } else {
                                    radioChannel.setObjects(channelInfo);
                                }
                            }
                            if (videoChannel.getObjects() != null)
                                areas.add(videoChannel);
                            if (radioChannel.getObjects() != null)
                                areas.add(radioChannel);
                        }
                        // Recorded even when the response was empty, so the AreaEvent handler
                        // compares later area codes against this copy.
                        mCurArea = ExAPPlication.getApplication().getCurArea().copy();
                        mAreaLiveAdapter.update(areas);
                        mAreaLiveAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(KSystemException e) {
                        // Errors only go to ResponseUtils with this fragment's TAG; the adapter
                        // keeps whatever it showed before.
                        ResponseUtils.onError(
                                getApplicationContext(),
                                TAG,
                                e);
                    }
                });
    }

    /**
     * Recycler adapter whose rows are Area groups, each bound through AreaLiveViewHolder.load.
     */
    public class AreaLiveAdapter extends KRVBaseListAdapter<Area, AreaLiveViewHolder> {
        public AreaLiveAdapter(Context mContext, List<Area> mList) {
            super(mContext, mList);
        }

        @Override
        public AreaLiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AreaLiveViewHolder(inflate(R.layout.module_layout_live_channel_list_item, parent, false));
        }

        @Override
        public void onBindViewHolderItem(AreaLiveViewHolder holder, Area area, int position) {
            holder.load(area);
        }
    }

    /**
     * Row with a group title, a group logo and a GridView of the group's channels.
     */
    public class AreaLiveViewHolder extends KRVBaseListViewHolder {
        TextView title;
        GridView data;
        ImageView logo;

        public AreaLiveViewHolder(View itemView) {
            super(itemView);
            title = (TextView) findViewById(R.id.tv_live_list_item_title);
            data = (GridView) findViewById(R.id.tv_live_list_item_data);
            logo = (ImageView) findViewById(R.id.tv_live_list_item_logo);
        }

        public void load(Area area) {
            title.setText(area.getArea_name());
            // The launcher icon is shown when Picasso fails to load the group logo.
            KPicassoUtils.get().getPicasso().load(area.getArea_chn_logo()).error(R.drawable.ic_launcher).into(logo);
            if (!KValidateUtils.isItemEmpty(area.getObjects())) {
                final List<ChannelInfo> channelInfos = new ArrayList<>();
                // Each object in the group is cast to ChannelInfo, so every element must be one.
                for (Object o : area.getObjects()) {
                    channelInfos.add((ChannelInfo) o);
                }
                data.setAdapter(new AreaLiveDataAdapter(getContext(), channelInfos));
                // The listener captures the same list the grid adapter was built from, so a tap at
                // grid position p opens channelInfos.get(p).
                data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        open(channelInfos.get(position));
                    }
                });
            }
        }
    }

    /**
     * Grid cell adapter; each cell shows a channel's name and its getOnPlayTitle() text.
     */
    public class AreaLiveDataAdapter extends KBaseListAdapter<ChannelInfo> {

        public AreaLiveDataAdapter(Context mContext, List<ChannelInfo> mList) {
            super(mContext, mList);
        }

        @Override
        public View getItemView(ChannelInfo item, int position, View convertView, ViewGroup parent) {
            AreaLiveDataViewHolder viewHolder;
            // A fresh cell is inflated and tagged with its holder once; recycled cells get their
            // holder back from the tag, so the view lookups run only on inflation.
            if (convertView == null) {
                convertView = inflate(R.layout.module_layout_live_list_item_data, parent, false);
                viewHolder = (AreaLiveDataViewHolder) new AreaLiveDataViewHolder(convertView).setTag();
            } else {
                viewHolder = (AreaLiveDataViewHolder) AreaLiveDataViewHolder.getTag(convertView);
            }
            viewHolder.load(item);
            return convertView;
        }

        public class AreaLiveDataViewHolder extends KBaseListViewHolder {
            TextView title, playTitle;

            public AreaLiveDataViewHolder(View itemView) {
                super(itemView);
                title = (TextView) findViewById(R.id.tv_live_list_item_data_title);
                playTitle = (TextView) findViewById(R.id.tv_live_list_item_data_play_title);
            }

            public void load(ChannelInfo channelInfo) {
                title.setText(channelInfo.getName());
                playTitle.setText(channelInfo.getOnPlayTitle());
            }
        }
    }
}
