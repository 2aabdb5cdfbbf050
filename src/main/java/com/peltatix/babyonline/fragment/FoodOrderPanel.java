/*
 * Shows a day's meal plan in four fixed panels (breakfast, lunch, afternoon snack, dinner) from
 * one FoodOrder passed in as JSON. The constructor stores the JSON string in the fragment
 * arguments. onCreateView parses it back into foodOrder and inflates the layout. initView then
 * binds each meal to its icon, title and text by position in parallel arrays, and hides the panel
 * of any meal whose text is empty.
 */
package com.peltatix.babyonline.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.bean.FoodOrder;
import com.bumptech.glide.Glide;

/**
 * The lint check is suppressed because the class has a constructor taking an argument; the
 * framework recreates fragments through the empty constructor, so the data has to live in the
 * arguments bundle rather than in fields.
 */
@SuppressLint("ValidFragment")

public class FoodOrderPanel extends BaseFragment {

    private ImageView breakfast_icon;
    private TextView breakfast_text;
    private TextView breakfast_details;
    private RelativeLayout breakfast_panel;
    private ImageView lunch_icon;
    private TextView lunch_text;
    private TextView lunch_details;
    private RelativeLayout lunch_panel;
    private ImageView snack_icon;
    private TextView snack_text;
    private TextView snack_details;
    private RelativeLayout snack_panel;
    private ImageView dinner_icon;
    private TextView dinner_text;
    private TextView dinner_details;
    private RelativeLayout dinner_panel;
    /**
     * Rebuilt from the "food" argument on every onCreateView, so it is restored after the view or
     * fragment is recreated.
     */
    FoodOrder foodOrder;

    public FoodOrderPanel() {
    }

    public FoodOrderPanel(String jsonObject) {
        // 食谱放在参数里，系统重建页面时也能取回
        Bundle args = new Bundle();
        args.putString("food", jsonObject);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // foodOrder must be set before initView runs, since initView reads all four meals from it.
        foodOrder = JSON.parseObject(getArguments().getString("food"), FoodOrder.class);
        rootView = inflater.inflate(R.layout.panel_of_food_order, null);
        initView();
        return rootView;


    }

    private void initView() {
        breakfast_icon = (ImageView) rootView.findViewById(R.id.breakfast_icon);
        breakfast_text = (TextView) rootView.findViewById(R.id.breakfast_text);
        breakfast_details = (TextView) rootView.findViewById(R.id.breakfast_details);
        breakfast_panel = (RelativeLayout) rootView.findViewById(R.id.breakfast_panel);
        lunch_icon = (ImageView) rootView.findViewById(R.id.lunch_icon);
        lunch_text = (TextView) rootView.findViewById(R.id.lunch_text);
        lunch_details = (TextView) rootView.findViewById(R.id.lunch_details);
        lunch_panel = (RelativeLayout) rootView.findViewById(R.id.lunch_panel);
        snack_icon = (ImageView) rootView.findViewById(R.id.snack_icon);
        snack_text = (TextView) rootView.findViewById(R.id.snack_text);
        snack_details = (TextView) rootView.findViewById(R.id.snack_details);
        snack_panel = (RelativeLayout) rootView.findViewById(R.id.snack_panel);
        dinner_icon = (ImageView) rootView.findViewById(R.id.dinner_icon);
        dinner_text = (TextView) rootView.findViewById(R.id.dinner_text);
        dinner_details = (TextView) rootView.findViewById(R.id.dinner_details);
        dinner_panel = (RelativeLayout) rootView.findViewById(R.id.dinner_panel);

        // These arrays and the ones below are index-aligned: 0 breakfast, 1 lunch, 2 afternoon
        // snack, 3 dinner. Reordering one without the others mismatches icon, title and text.
        final RelativeLayout[] panel = new RelativeLayout[]{breakfast_panel,lunch_panel,snack_panel,dinner_panel};
        final ImageView[] icon = new ImageView[]{breakfast_icon, lunch_icon, snack_icon, dinner_icon};
        final TextView[] title = new TextView[]{breakfast_text, lunch_text, snack_text, dinner_text};
        final TextView[] message = new TextView[]{breakfast_details, lunch_details, snack_details, dinner_details};

        // Slot 2 takes getSupper() and pairs it with the afternoon-tea icon and the third title,
        // while getDinner() fills slot 3.
        String[] food = new String[]{foodOrder.getBreakfast(),
                foodOrder.getLunch(),foodOrder.getSupper()
                ,foodOrder.getDinner()};
        String[] time = new String[]{"早餐","午餐","午点","晚餐"};
        int[] icon_img = new int[]{R.mipmap.ic_breakfast,R.mipmap.ic_lunch,R.mipmap.ic_afternoon_tea,R.mipmap.ic_dinner};

        for (int i=0;i<4;i++){
            // Using the same resource as the placeholder shows the icon at once while Glide loads
            // it.
            Glide.with(this).load(icon_img[i]).placeholder(icon_img[i]).into(icon[i]);
            title[i].setText(time[i]);
            message[i].setText(food[i]);
            // The text is set first, then an empty string hides the whole panel, so a day with no
            // snack shows three panels.
            if (food[i].isEmpty()){
                panel[i].setVisibility(View.GONE);
            }
        }




    }

}
