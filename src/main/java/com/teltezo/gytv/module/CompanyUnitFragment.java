/*
 * Shows a column's posts as a four-column grid with a full-width ad row after the first eight
 * cells, and reloads the grid when the app's current area changes. onCreateViewLazy builds the
 * grid and adapter, then calls load. The success handler in load pads the list with null cells,
 * inserts an ad item at index 8 and records the area it loaded for. Between onFragmentStartLazy
 * and onFragmentStopLazy, EventBus delivers AreaEvent to onEventMainThread, which compares that
 * recorded area with the app's current one. The span lookup, the adapter and the view holder all
 * reserve index 8 for the ad, and that cell fetches its picture separately.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.baselibs.KCommon;
import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KListHelper;
import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.core.KRVBaseListViewHolder;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KCompressTransformation;
import com.teltezo.baselibs.utils.KDensityUtils;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KValidateUtils;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.model.Area;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.newmediabaselibs.module.model.Ad;
import com.teltezo.newmediabaselibs.module.model.AdMediaItem;
import com.teltezo.newmediabaselibs.module.model.AdRequestParameters;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.PostListInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.PostListRequestParameters;
import com.teltezo.newmediabaselibs.module.model.event.MediaItemEvent;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CompanyUnitFragment extends LazyFragment
{
    /**
     * Shows and hides the loading indicator around each load. It is created only when a column
     * argument is present.
     */
    KProgressHelper mProgressHelper;
    KListHelper mListHelper;
    /**
     * Packs the column into the arguments under "column", the key onCreateViewLazy reads back.
     */
    public static Fragment newInstance(Column column)
    {
        Bundle bundle=new Bundle();
        bundle.putSerializable("column",column);

        return newInstance(new CompanyUnitFragment(),bundle);
    }
    Column mColumn;

    /**
     * The area the shown list was loaded for. It stays null until the first successful load, so
     * before that any AreaEvent triggers a reload.
     */
    Area mCurArea;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState)
    {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_company_unit);

        mColumn=(Column)getArguments().getSerializable("column");
        // Without a column nothing is built or loaded, so the page stays empty after the toast.
        if (mColumn==null)
        {
            KUIUtils.showToast(getApplicationContext(),"参数错误！");
        }else
        {

            mProgressHelper=KProgressHelper.with(getContentView());
            GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),4);
            // Position 8 takes all four spans so the ad fills its own row, and every other cell
            // takes one span. This must stay in step with getItemViewType in
            // CompanyUnitListAdapter.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position==8?4:1;
                }
            });
            mListHelper=new KListHelper.Builder(getActivity())
                    .setLayoutManager(gridLayoutManager)
                    .attach(getContentView());

            // The adapter starts with no data; load supplies the list later through update.
            mCompanyUnitListAdapter=new CompanyUnitListAdapter(getActivity(),null);
            // Padding cells are null and clicks on them do nothing. Real posts and the ad item are
            // posted on the EventBus as a MediaItemEvent for a subscriber elsewhere to handle.
            mCompanyUnitListAdapter.setOnItemClickListener(new KRVBaseListAdapter.OnItemClickListener<BaseMediaItem>() {
                @Override
                public void onItemClick(BaseMediaItem data, View itemView, int position) {
                    if (data!=null)
                    {
                        EventBus.getDefault().post(new MediaItemEvent(data));
                    }
                }
            });
            mListHelper.setOriginalAdapter(mCompanyUnitListAdapter);
            // Draws one-pixel dividers below every row, including the last.
            mListHelper.getRecyclerView()
                    .addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                            .size(1)
                            .color(getResources().getColor(R.color.teltezo_mm_grid_border))
                            .showLastDivider()
                            .build());
            load();

        }

    }

    /**
     * EventBus calls this on the main thread for AreaEvent, including a sticky one delivered right
     * after registerSticky. It reloads only when nothing has loaded yet or the current area code
     * differs from the one recorded at the last successful load, so repeated events for the same
     * area send no request.
     */
    public void onEventMainThread(MainActivity.AreaEvent event)
    {
        if ((mCurArea==null)||
                (!mCurArea.getArea_code().equals(ExAPPlication.getApplication().getCurArea().getArea_code())))
        {
            load();
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        // The check keeps the fragment from registering twice if start runs again without a stop
        // in between.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().registerSticky(this);
        }
        super.onFragmentStartLazy();
    }

    @Override
    protected void onFragmentStopLazy() {
        // No area events arrive while the fragment is stopped. The next start registers again and
        // receives the latest sticky event.
        EventBus.getDefault().unregister(this);
        super.onFragmentStopLazy();
    }

    /**
     * Requests the column's posts by id and code. The progress helper is shown before the request
     * and hidden after it, whether the request succeeds or fails.
     */
    private void load()
    {
        NetworkClient
                .get()
                .getPostList(ExConstant.MURL, getFragment(), new PostListRequestParameters(mColumn.getId(), mColumn.getCode()), new KCallback.EmptyKCallback<PostListInfoResponseParameters<BaseMediaItem>>()
                {
                    @Override
                    public void onPreExecute()
                    {
                        mProgressHelper.VISIBLE();
                    }
                    @Override
                    public void onPostExecute() {
                        mProgressHelper.GONE();
                    }
                    @Override
                    public void onSuccess(PostListInfoResponseParameters<BaseMediaItem> pli)
                    {
                        int spanSize=1;
                        List<BaseMediaItem> list=pli.getItems();
                        // pad with empty cells: at least 8, then up to a full row of 4
                        if (list.size()<8)
                        {
                            // Example: 5 posts give 3 nulls (size 8), 10 posts give (4-2)%4 = 2
                            // nulls (size 12), and 12 posts give none. In every case the list
                            // holds at least 8 entries, so the insert at index 8 below is in
                            // range.
                            spanSize=8-list.size();
                        }else
                        {
                            spanSize=(4-list.size()%4)%4;
                        }

                        if (spanSize!=0)
                        {
                            while (spanSize-->0)
                            {
                                list.add(null);
                            }
                        }
                        // The ad item only carries a post_type label, which CompanyUnitViewHolder
                        // later uses to request the matching ad. That label is set only for the
                        // two column codes checked here.
                        AdMediaItem item=new AdMediaItem();
                        if ("app_danwei".equals(mColumn.getCode()))
                        {
                            item.setPost_type("app_unit_content_ad");
                        }else if ("app_qiye".equals(mColumn.getCode()))
                        {
                            item.setPost_type("app_enterprise_content_ad");
                        }

                        // Index 8 is the slot reserved by the span lookup and the view type. With
                        // 5 posts the list ends up as 5 posts, 3 nulls and the ad, 9 entries in
                        // all.
                        list.add(8,item);
                        // Records, through copy(), the area this list belongs to, for the
                        // comparison in onEventMainThread.
                        mCurArea=ExAPPlication.getApplication().getCurArea().copy();
                        mCompanyUnitListAdapter.update(list);
                        mCompanyUnitListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(KSystemException e) {
                        // ResponseUtils handles the error display, and the list already shown
                        // stays in place.
                        ResponseUtils.onError(getApplicationContext(), TAG, e);
                    }
                });

    }
    CompanyUnitListAdapter mCompanyUnitListAdapter;
    public class CompanyUnitListAdapter extends KRVBaseListAdapter<BaseMediaItem,CompanyUnitViewHolder>
    {

        public CompanyUnitListAdapter(Context mContext, List<BaseMediaItem> mList)
        {
            super(mContext, mList);

        }

        /**
         * Type 2 is the ad row at index 8 and type 1 is every grid cell; onCreateViewHolder and
         * the view holder branch on the same two values.
         */
        @Override
        public int getItemViewType(int position) {
            return position==8?2:1;
        }

        @Override
        public CompanyUnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType==2)
            {
                return new CompanyUnitViewHolder(inflate(R.layout.teltezo_mm_layout_media_ad_list_item),viewType);
            }else
            {
                return new CompanyUnitViewHolder(inflate(R.layout.module_layout_more_item),viewType);
            }

        }

        @Override
        public void onBindViewHolderItem(CompanyUnitViewHolder holder, BaseMediaItem baseMediaItem, int position) {
            // Null padding cells reach the holder too and are cleared there.
            holder.load(baseMediaItem);
        }
    }
    /**
     * One holder class serves both layouts. The view type fixed at construction decides which pair
     * of views load fills: title and icon for cells, ad title and ad image for the ad row.
     */
    public class CompanyUnitViewHolder extends KRVBaseListViewHolder
    {
        ImageView icon;
        TextView title;

        TextView adTitle;
        ImageView adImage;
        int viewType;
        public CompanyUnitViewHolder(View itemView,int viewType) {
            super(itemView);
            this.viewType=viewType;
            title=(TextView)findViewById(R.id.tv_more_item_title);
            icon=(ImageView)findViewById(R.id.tv_more_item_image);

            adTitle=(TextView)findViewById(R.id.teltezo_mm_media_list_item_ad_title);
            adImage=(ImageView)findViewById(R.id.teltezo_mm_media_list_item_ad_image);
            // The ad row gets a 96dp tall image and 10dp of top and bottom padding.
            if (viewType==2)
            {
                int padding= KDensityUtils.dp2px(getActivity(), 10);
                int adImage_height = KDensityUtils.dp2px(getActivity(), 96);
                ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
                layoutParams.height = adImage_height;
                itemView.setPadding(0, padding, 0, padding);
                adImage.setLayoutParams(layoutParams);
            }
        }
        /**
         * Type 1 fills a cell from the post, or clears it for a null padding cell so a recycled
         * view shows no stale title or icon. Type 2 hides the ad title and, on every bind,
         * requests one ad labelled with the item's post_type.
         */
        public void load(final BaseMediaItem baseMediaItem)
        {
            if (viewType==1)
            {
                if (baseMediaItem!=null)
                {
                    title.setText(baseMediaItem.getTitle());
                    KPicassoUtils.get()
                            .getPicasso()
                            .load(baseMediaItem.getThumb())
                            .error(R.drawable.ic_launcher)
                            .into(icon);
                }else
                {
                    title.setText("");
                    icon.setImageBitmap(null);
                }
            }else if (viewType==2)
            {
                KUIUtils.viewGone(adTitle);
                NetworkClient.get()
                        .getAd(ExConstant.MURL,getFragment(),new AdRequestParameters().setLimit(1).setLabel(baseMediaItem.getPost_type())
                                ,new KCallback.EmptyKCallback<List<Ad>>(){
                            @Override
                            public void onSuccess(List<Ad> ads) {
                                // With no ad returned, the error drawable is shown and the item's
                                // URL is left unchanged.
                                if (KValidateUtils.isItemEmpty(ads)) {
                                    adImage.setImageResource(R.drawable.gy_image_error);
                                }else {
                                    // The picture is placed, compressed and resized into the ad
                                    // image only when urlError returns true for the ad content.
                                    if (KPicassoUtils.get().urlError(ads.get(0).getContent(), adImage)) {
                                        KPicassoUtils.get().placeImage(ads.get(0).getContent()).transform(new KCompressTransformation(800)).resize(KCommon.dp200ToPx, KCommon.dp100ToPx).into(adImage);
                                    }
                                    // Giving the ad item the ad's link means a tap on the row
                                    // posts a MediaItemEvent carrying that URL.
                                    baseMediaItem.setUrl(ads.get(0).getAd_url());
                                }
                            }
                        });

            }
        }


    }

}
