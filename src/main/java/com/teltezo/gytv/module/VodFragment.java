/*
 * Shows a video-on-demand column page: a banner slideshow header above a list whose single section
 * holds a grid of child-column logos. When the view is first created, the fragment reads a Column
 * from its arguments, sets up the list and banner helpers, and then starts two requests: one for
 * the column's child columns (load) and one for up to five banner items (loadBanner). The child
 * columns are wrapped into one Area and passed to AreaVodAdapter, whose holders fill a GridView
 * through AreaVodDataAdapter. Tapping a logo posts a ColumnEvent. mCurArea records the app's
 * current area at the last successful load, and an AreaEvent delivered between start and stop
 * reloads the list when that area code has changed.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltezo.baselibs.adapter.KBaseListAdapter;
import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KBaseListViewHolder;
import com.teltezo.baselibs.core.KLanternSlidesHelper;
import com.teltezo.baselibs.core.KListHelper;
import com.teltezo.baselibs.core.KRVBaseListViewHolder;
import com.teltezo.baselibs.core.KRVPauseOnScrollListener;
import com.teltezo.baselibs.model.KLanternSlides;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KScreenUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.model.Area;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.ColumnRequestParameters;
import com.teltezo.newmediabaselibs.module.model.PostListInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.PostListRequestParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.model.event.ColumnEvent;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VodFragment extends LazyFragment {
    KListHelper mListHelper;
    KLanternSlidesHelper mBannerHelper;
    AreaVodAdapter mAreaVodAdapter;
    Column mColumn;
    /**
     * Set only in load's success callback, so it stays null until a child-column request succeeds;
     * while it is null, any AreaEvent triggers a reload.
     */
    Area mCurArea;

    /**
     * Stores the column under the "column" key, which onCreateViewLazy reads back; a missing
     * column there produces a toast and an empty page.
     */
    public static Fragment newInstance (Column column) {
        Bundle args = new Bundle();
        args.putSerializable("column",column);
        return newInstance(new VodFragment(),args);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_vod_list);

        mColumn = (Column)getArguments().getSerializable("column");

        // In this branch none of the helpers or the adapter are created, so mListHelper,
        // mBannerHelper and mAreaVodAdapter remain null.
        if(mColumn == null){
            KUIUtils.showToast(getApplicationContext(),"参数错误！");
        }else {
            mListHelper = new KListHelper.Builder(getActivity())
                    .attach(getContentView());
            mBannerHelper = KLanternSlidesHelper.with();
            // The banner is bound to the list's RecyclerView and then added as its header, so it
            // scrolls with the list instead of staying fixed.
            mBannerHelper.init( getActivity(), mListHelper.getRecyclerView() );


            mListHelper.addHeaderView(mBannerHelper.getContentView());

            int screenHeigth = KScreenUtils.getScreenHeight(getActivity());
            // Integer division gives the banner a third of the screen height, for example 1920
            // pixels becomes 640.
            int h = screenHeigth/3;
            mBannerHelper.setHeight(h);
            mBannerHelper.getProgressHelper().GONE();

            // The scroll listener receives the same Picasso instance that later loads the grid
            // logos.
            mListHelper.addOnScrollListener(new KRVPauseOnScrollListener(
                    getApplicationContext(),
                    KPicassoUtils.get().getPicasso()));

            // The adapter starts with no list; load replaces its contents through update once the
            // request succeeds.
            mAreaVodAdapter = new AreaVodAdapter(getActivity(),null);
            mListHelper.setAdapter(mAreaVodAdapter);

            load();

            // The banner request is started right after load, without waiting for it, and each
            // callback fills only its own view.
            Query mQuery = new Query();
            mQuery.setCode("app_column");
            // The page size of 5 limits the number of slides requested for the banner.
            mQuery.setPageSize(5);
            loadBanner(mQuery);
        }
    }


    /**
     * The main-thread suffix makes EventBus deliver this on the UI thread. A reload happens when
     * no load has succeeded yet, or when the stored area code differs from the application's
     * current one.
     */
    public void onEventMainThread(MainActivity.AreaEvent event){
       if( mCurArea == null || !mCurArea.getArea_code().equals(ExAPPlication.getApplication().getCurArea()
            .getArea_code())){
            load();
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        // A sticky registration also delivers the last posted AreaEvent at once, so an area change
        // made while the fragment was stopped is still handled when it starts again; the
        // isRegistered guard prevents registering twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().registerSticky(this);
        }
        super.onFragmentStartLazy();
    }

    @Override
    protected void onFragmentStopLazy() {
        // Unregistering on stop means AreaEvents are not handled while the fragment is stopped;
        // the sticky registration in start makes up for this.
        EventBus.getDefault().unregister(this);
        super.onFragmentStopLazy();
    }

    /**
     * Appends an area_code parameter to ExConstant.MURL and requests the children of mColumn by
     * its id and code, showing the swipe-refresh spinner for the whole time the request runs.
     */
    private void load(){
        String url = ExConstant.MURL;
        String area_code = "";
        url = KUtils.appendUrlParameter(url,"area_code",area_code);
        NetworkClient.get().getChildColumn(url,
                getFragment(), new ColumnRequestParameters(mColumn.getId(),mColumn.getCode()),
                new KCallback.EmptyKCallback<List<Column>>() {

                    @Override public void onPreExecute() {
                        mListHelper.getSwipeRefreshLayout().setRefreshing(true);
                    }

                    @Override public void onPostExecute() {
                        mListHelper.getSwipeRefreshLayout().setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(List<Column> object) {
                        // Every child column goes into a single Area, so the adapter always
                        // receives a one-element list.
                        ArrayList<Area> al = new ArrayList<Area>();
                        Area area = new Area();
                        area.setArea_name("电视栏目");
                        // An empty list from the server leaves the section without a logo;
                        // the section logo is taken from that first child column.
                        if (!object.isEmpty()) {
                            area.setArea_chn_logo(object.get(0).getLogo());
                        }
                        // The columns are added in server order; AreaVodViewHolder.load reads them
                        // back from getObjects and casts each one to Column.
                        for (Column column:object) {
                            area.setObjects(column);
                        }
                        al.add(area);

                        // Records which area this load belongs to, which is the value the
                        // AreaEvent handler compares against.
                        mCurArea = ExAPPlication.getApplication().getCurArea().copy();

                        // update swaps in the new list, and notifyDataSetChanged makes the
                        // RecyclerView rebind its rows.
                        mAreaVodAdapter.update(al);
                        mAreaVodAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(KSystemException e) {
                        ResponseUtils.onError(getApplicationContext(),TAG,e);
                    }
                });
    }

    /**
     * Requests banner items using the query's page size and column code. Each returned item's
     * thumbnail and title become one slide, with the item attached to it, and each success gives
     * the banner a new adapter built on the child fragment manager.
     */
    public void loadBanner(Query query){
        NetworkClient.get().getLanternSlides(
                Init.get().getUrl(),
                this,
                new PostListRequestParameters()
                        .setPage_size( query.getPageSize() )
                        .setColumn_code( query.getCode() ),

                new KCallback.EmptyKCallback<PostListInfoResponseParameters<BaseMediaItem>>(){

                    @Override public void onSuccess(PostListInfoResponseParameters<BaseMediaItem> o) {
                        KLanternSlides banner = new KLanternSlides();
                        for ( BaseMediaItem m : o.getItems() ) {
                            banner.setLanternSlides( m.getThumb() , m.getTitle(), m );
                        }
                        mBannerHelper.setAdapter(
                                getActivity(),
                                getChildFragmentManager(),
                                banner.getLanternSlides() );
                    }

                    @Override public void onError(KSystemException e) {
                        ResponseUtils.onError( getActivity(), TAG, e );
                    }

                });
    }

    /**
     * Inflates one row per Area and hands the binding to the holder.
     */
    public class AreaVodAdapter extends KRVBaseListAdapter<Area,AreaVodViewHolder>{

        public AreaVodAdapter(Context mContext, List<Area> mList) {
            super(mContext, mList);
        }

        @Override public AreaVodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AreaVodViewHolder( inflate(R.layout.module_layout_vod_list_item,parent,false) );
        }

        @Override public void onBindViewHolderItem(AreaVodViewHolder aHolder, Area item, int position) {
            aHolder.load(item);
        }
    }

    public class AreaVodViewHolder extends KRVBaseListViewHolder {

        TextView title;
        GridView data;
        public AreaVodViewHolder(View itemView) {
            super(itemView);
            title = (TextView)findViewById(R.id.tv_vod_list_item_title);
            data = (GridView)findViewById(R.id.tv_vod_list_item_data);
        }

        /**
         * Sets the section title, then gives the grid a new adapter built from the area's objects.
         */
        public void load(Area area) {
            title.setText(area.getArea_name());
            // An empty or missing object list skips the grid step, so the grid keeps whatever
            // adapter it already had.
            if(!KValidateUtils.isItemEmpty(area.getObjects())){
                List<Column> columns = new ArrayList<>();
                for ( Object o : area.getObjects() ) {
                    // This cast holds because load only stores Column instances in an Area.
                    columns.add((Column)o);
                }
                data.setAdapter(new AreaVodDataAdapter(getContext(),columns));
            }
        }
    }

    public class AreaVodDataAdapter extends KBaseListAdapter<Column> {

        public AreaVodDataAdapter(Context mContext, List<Column> mList) {
            super(mContext, mList);
        }

        @Override
        public View getItemView(Column item, int position, View convertView, ViewGroup parent) {

            AreaVodDataViewHolder holder;

            // This is the standard ListView recycling pattern: a new view gets a holder stored as
            // its tag, and a reused view gets its holder back from that tag.
            if( convertView == null ){
                convertView = inflate(R.layout.module_layout_vod_list_item_data,parent,false);
                holder = (AreaVodDataViewHolder)new AreaVodDataViewHolder(convertView).setTag();
            }else{
                holder = (AreaVodDataViewHolder)AreaVodDataViewHolder.getTag(convertView);
            }
            holder.load(item);


            return convertView;
        }

        public class AreaVodDataViewHolder extends KBaseListViewHolder {
            ImageButton image;
            public AreaVodDataViewHolder(View itemView) {
                super(itemView);
                image = (ImageButton)findViewById(R.id.tv_vod_list_item_data_logo);
            }

            /**
             * The click listener is replaced on every bind, so a recycled cell posts the column it
             * is showing now, not the one it showed before.
             */
            public void load( final Column column){
                image.setOnClickListener(new View.OnClickListener () {
                    @Override public void onClick(View v) {
                        EventBus.getDefault().post(new ColumnEvent(column));
                    }
                });
                // Picasso shows tv_vod_default when the logo fails to load.
                KPicassoUtils.get().getPicasso().load(column.getLogo()).error(R.drawable.tv_vod_default).into(image);
            }
        }
    }

}
