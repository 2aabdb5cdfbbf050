/*
 * Shows a list of Activice items and opens a details screen when one is tapped. The list given to
 * the constructor is shared by reference with the adapter and the click listener. Because of that,
 * a tapped position looks up the same item the row shows. The tap starts ActiviceDetailsActivity
 * with the item's id, title and image URL, animating the tapped row as a shared element.
 */
package com.peltatix.babyonline.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.activity.ActiviceDetailsActivity;
import com.peltatix.babyonline.adapter.ActiviceListAdapter;
import com.peltatix.babyonline.bean.Activice;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DynamicActionPanel extends BaseFragment {
    private LinearLayout progressContainer;
    private ListView list;
    private TextView internalEmpty;
    private FrameLayout listContainer;
    ActiviceListAdapter activiceListAdapter;
    /**
     * Passed to the adapter without copying, so changes made elsewhere show once the adapter is
     * told to refresh.
     */
    List<Activice> activiceList;

    /**
     * Starts with an empty list, so the panel shows no rows until items are added.
     */
    public DynamicActionPanel() {
        this.activiceList = new ArrayList<Activice>();
    }

    public DynamicActionPanel(List<Activice> activiceList) {
        this.activiceList = activiceList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root size parameters from XML are not applied.
        rootView =
                inflater.inflate(R.layout.list_content, null);
        initView();
        return rootView;
    }

    private void initView() {
        progressContainer = (LinearLayout) rootView.findViewById(R.id.progressContainer);
        list = (ListView) rootView.findViewById(R.id.list);

        internalEmpty = (TextView) rootView.findViewById(R.id.internalEmpty);
        listContainer = (FrameLayout) rootView.findViewById(R.id.listContainer);

        activiceListAdapter = new ActiviceListAdapter(activiceList);
        list.setAdapter(activiceListAdapter);
        // A divider height of zero removes the gap between rows.
        list.setDividerHeight(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Intent intent = new Intent(mContext, ActiviceDetailsActivity.class);
                // The position indexes activiceList directly, which works because the adapter is
                // backed by this same list.
                intent.putExtra("act_id", activiceList.get(position).getAct_id());
                intent.putExtra("title", activiceList.get(position).getTitle());
                intent.putExtra("imageUrl", activiceList.get(position).getAct_img());
                // The shared element name comes from a string resource, so the details screen must
                // use the same name for the transition to match.
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext,
                        view, getString(R.string.title_activity_activice_details));
                ActivityCompat.startActivity(mContext, intent, activityOptions.toBundle());

            }
        });
    }
}
