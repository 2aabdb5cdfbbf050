/*
 * Lists the channels that own saved favourites and opens ExFavoritePlayMenuActivity for the one
 * tapped. initView asks ExFavoritesDao for play menus and maps each one through ExChannelDao by
 * chnid and type. Only the channels it finds are kept, in that same order, and shown through
 * ExMyFavoritesAdapter. action must run after initView because it attaches listeners to the views
 * initView finds.
 */
package com.teltezo.gytv.activityex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltezo.gytv.R;
import com.teltezo.gytv.adapter.ExMyFavoritesAdapter;
import com.teltezo.gytv.bean.ExChannel;
import com.teltezo.gytv.bean.ExPlayMenu;
import com.teltezo.gytv.db.ExChannelDao;
import com.teltezo.gytv.db.ExFavoritesDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

 public class ExMyFavoritesActivity extends ExBaseActivity {
    private RelativeLayout backLayout;
    /**
     * List position equals adapter row, so onItemClick can index this list by position.
     */
    private List<ExChannel> channels = new ArrayList<>();
    private ListView listview;
    private ExMyFavoritesAdapter adapter;
    private ExFavoritesDao exFavoritesDao ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_layout_my_favorites);
        exFavoritesDao=new ExFavoritesDao(this);
        initView();
        action();
    }
    private void action(){
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ExMyFavoritesActivity.this,ExFavoritePlayMenuActivity.class);
                // The channel is passed as a Serializable under "channel", the key
                // ExFavoritePlayMenuActivity reads.
                intent.putExtra("channel",(Serializable)channels.get(position));
                startActivity(intent);
            }
        });
    }
    private void initView() {
        TextView titile = (TextView) findViewById(R.id.titile);
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        titile.setText("我的收藏");
        listview= (ListView) findViewById(R.id.mListView);
        List<ExPlayMenu> playList = exFavoritesDao.getDistinctExPlayMenus();
        for(ExPlayMenu exPlayMenu:playList){
            // A play menu whose channel lookup returns null is dropped, so channels can hold fewer
            // entries than playList, for example 3 menus with one unknown chnid give 2 rows.
            ExChannel exChannel = ExChannelDao.getInstance(this).getChannelByChnid(exPlayMenu.getChnid(), exPlayMenu.getType());
            if(exChannel!=null){
                channels.add(exChannel);
            }
        }
        adapter = new ExMyFavoritesAdapter(this,channels);
        listview.setAdapter(adapter);
    }
 }
