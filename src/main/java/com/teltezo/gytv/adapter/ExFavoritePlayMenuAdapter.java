/*
 * Binds a list of saved program menus to rows that show each menu's name and its date converted
 * from yyyyMMdd to yyyy-MM-dd, with a checkbox visible only while edit mode is on. Checking a box
 * records the item in deleteMap under its row position, and selecteAall marks every row at once.
 * deleteDate then removes each marked item from the shared list and from the favorites store
 * through ExFavoritesDao, clears the marks and refreshes. setEdit only flips the flag, so the
 * caller must call notifyDataSetChanged for the checkboxes to appear or hide.
 */
package com.teltezo.gytv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExFavoritesDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏节目单的适配
 *
 */
public class ExFavoritePlayMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ExPlayMenu> exPlayMenus;
    private Context context;
    private ExFavoritesDao exFavoritesDao;//收藏dao
    private SimpleDateFormat dateFormat;//时间格式
    /**
     * Keys are row positions and values are the items checked at those positions; getView compares
     * the stored item by reference to restore each recycled checkbox.
     */
    private Map<Integer, ExPlayMenu> deleteMap = new HashMap<Integer, ExPlayMenu>();//保存要删除得节目单
    private boolean isEdit = false;//是否正在编辑

    public ExFavoritePlayMenuAdapter(Context context, List<ExPlayMenu> exPlayMenus) {
        this.context = context;
        this.exPlayMenus = exPlayMenus;
        inflater = LayoutInflater.from(context);
        // Input pattern for the raw date string; getView builds a separate yyyy-MM-dd formatter
        // for output.
        dateFormat = new SimpleDateFormat("yyyyMMdd");

        exFavoritesDao = new ExFavoritesDao(context);
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {

        return exPlayMenus.size();
    }

    @Override
    public Object getItem(int position) {

        return exPlayMenus.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ExPlayMenu exPlayMenu = exPlayMenus.get(position);
        ViewHorld horld;
        if (convertView == null) {
            horld = new ViewHorld();
            convertView = inflater.inflate(R.layout.ex_layout_favorite_playmune_item, null);
            horld.title = (TextView) convertView.findViewById(R.id.title);
            horld.time = (TextView) convertView.findViewById(R.id.time);
            horld.edtCheck = (CheckBox) convertView.findViewById(R.id.edtCheck);
            convertView.setTag(horld);
        } else {
            horld = (ViewHorld) convertView.getTag();
        }
        String time = null;
        try {
            // Both setText calls sit inside the try, so on a ParseException neither the title nor
            // the time of this row is updated.
            time = new SimpleDateFormat("yyyy-MM-dd").format(dateFormat.parse(exPlayMenu.getDate()));
            horld.title.setText(exPlayMenu.getName());
            horld.time.setText(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (isEdit) {
            horld.edtCheck.setVisibility(View.VISIBLE);
        } else {
            horld.edtCheck.setVisibility(View.GONE);
        }
        // 复用的视图仍挂着上一个位置的监听，先解除再设置选中状态
        horld.edtCheck.setOnCheckedChangeListener(null);
        // Reference comparison: the box is checked only if the map holds this exact object for
        // this position, so an item that moved to a new position after a list change shows
        // unchecked.
        if (deleteMap.get(position) == exPlayMenu) {
            horld.edtCheck.setChecked(true);
        } else {
            horld.edtCheck.setChecked(false);
        }

        // The listener captures this call's final position and item, which is why it is replaced
        // on every bind instead of being set once per view.
        horld.edtCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deleteMap.put(position, exPlayMenu);
                } else {
                    deleteMap.remove(position);
                }

            }
        });
        return convertView;
    }

    /**
     * 全选
     */
    public void selecteAall() {
        // Clearing first and then adding each index 0 to size-1 leaves exactly one mark per row.
        deleteMap.clear();
        for (int i = 0; i < exPlayMenus.size(); i++) {
            deleteMap.put(i, exPlayMenus.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * 删除收藏节目单
     */
    public void deleteDate() {

        // Items are removed from the list by object, then from the store by channel id and program
        // id, so deletion does not depend on the position keys.
        for (Map.Entry<Integer, ExPlayMenu> entry : deleteMap.entrySet()) {

            exPlayMenus.remove(entry.getValue());
            exFavoritesDao.deleteExPlayMenuById(entry.getValue().getChnid(), entry.getValue().getPgmid());

        }

        // The position keys describe the list before removal, so they are dropped instead of kept.
        deleteMap.clear();
        notifyDataSetChanged();
    }

    private class ViewHorld {
        TextView title;
        TextView time;
        CheckBox edtCheck;
    }

}
