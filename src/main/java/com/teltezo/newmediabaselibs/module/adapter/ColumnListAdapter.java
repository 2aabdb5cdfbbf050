/*
 * Backs a RecyclerView list of columns, each row showing a name and a logo. Each insertion and
 * update goes through a KListDuplicateHelper keyed by the column id instead of changing the list
 * directly. Rows use one layout: onCreateViewHolder inflates it, and onBindViewHolderItem passes
 * the column to its holder's load.
 */
package com.teltezo.newmediabaselibs.module.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.baselibs.KCommon;
import com.teltezo.baselibs.adapter.KRVBaseListAdapter;
import com.teltezo.baselibs.core.KListDuplicateHelper;
import com.teltezo.baselibs.core.KRVBaseListViewHolder;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.Column;

import java.util.List;

public class ColumnListAdapter extends KRVBaseListAdapter<Column, ColumnListAdapter.ColumnViewHolder> {

    private  KListDuplicateHelper<Column> helper = new KListDuplicateHelper<>();

    @Override
    public void add(Column o) {
        // The key is read from o directly, so o must not be null.
        helper.addDuplicate(getList(), o, o.getId());
    }

    @Override
    public void addAll(List<Column> mList) {
        // Each overload passes the same key, Column.getId, so all three treat ids the same way.
        helper.addAllDuplicate(getList(), mList, new KListDuplicateHelper.Key<Column>() {
            @Override
            public int getKey(Column mList) {
                return mList.getId();
            }
        });
    }

    @Override
    public void addAll(int index, List<Column> mList) {
        // Same as addAll, but the new columns are placed from the given index.
        helper.addAllDuplicate(index, getList(), mList, new KListDuplicateHelper.Key<Column>() {
            @Override
            public int getKey(Column mList) {
                return mList.getId();
            }
        });
    }

    @Override
    public void update(List<Column> mList) {
        // Compares items by id when changing the list in place.
        helper.updateDuplicate(getList(), mList, new KListDuplicateHelper.Key<Column>() {
            @Override
            public int getKey(Column mList) {
                return mList.getId();
            }
        });
    }

    public ColumnListAdapter(Context mContext, List<Column> mList) {
        super(mContext, mList);
    }

    @Override
    public ColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColumnViewHolder(inflate(R.layout.teltezo_mm_layout_column_list_item, parent, false));
    }

    @Override
    public void onBindViewHolderItem(ColumnViewHolder holder, Column column, int position) {
        holder.load(column);
    }


    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ColumnViewHolder extends KRVBaseListViewHolder {
        private ImageView image;
        private TextView title;

        public ColumnViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) findViewById(R.id.teltezo_mm_column_list_item_image);
            title = (TextView) findViewById(R.id.teltezo_mm_column_list_item_title);
        }

        /**
         * Sets the title, then loads the logo through Picasso. The logo is resized to dp300ToPx by
         * dp200ToPx pixels before it is drawn into the image.
         */
        public void load(Column column) {
            title.setText(column.getName());
            KPicassoUtils.get().placeImage(column.getLogo())
                    .resize(KCommon.dp300ToPx, KCommon.dp200ToPx)
                    .into(image);
        }
    }
}
