/*
 * Builds the parent home screen: a side drawer of account links, a pager for picking a child, a
 * banner pager and six tile panels filled from the server. onCreate runs initActionbar, which sets
 * up the toolbar and then initView; initView wires the views and calls refresh, whose reply (code
 * 10001) reaches updateMainPage through the shared handler. checkLogin then starts a login (code
 * 10002) when a phone is stored but no user id is. A successful login fills Util.UserInfo and
 * Util.babyList, requests the first child's status (code 10005) and runs initView again. The
 * static UserInfo and babyList are shared with the rest of the app and read by every callback
 * here.
 */
package com.peltatix.babyonline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.BannerAdapter;
import com.peltatix.babyonline.adapter.ChildSelectAdapter;
import com.peltatix.babyonline.animation.ZoomOutPageTransformer;
import com.peltatix.babyonline.bean.Baby;
import com.peltatix.babyonline.bean.MainItem;
import com.peltatix.babyonline.utils.Util;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;

public class BabeParentMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Banner entries from the latest home-page reply, replaced on each updateMainPage.
     */
    JSONArray banner;
    ViewPager mViewPager = null;
    /**
     * Pager over Util.babyList; its current item is the child whose status and head image are
     * shown.
     */
    ViewPager mChildSelect = null;

    ActionBarDrawerToggle mActionBarDrawerToggle;
    DrawerLayout mDrawerLayout;

    Toolbar toolbar;
    SmartTabLayout mSmartTabLayout;

    /**
     * The six tile panels in layout order, so list index n holds the panel for server sort value n
     * + 1.
     */
    List<LinearLayout> panelGroup;
    /**
     * Tiles parsed from the latest home-page reply; the panel listeners read names from it by
     * position.
     */
    List<MainItem> mainItems;
    /**
     * Static, so it outlives a single activity instance; toLogin reads it to avoid stacking a
     * second dialog while one is still showing.
     */
    static AlertDialog toLoginAlertDialog = null;

    /**
     * Starts this screen from any context with a plain intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BabeParentMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.bp_activity_main, null);
        setContentView(rootView);

        // 强制显示溢出菜单，忽略实体菜单键
        try {
            // Sets the framework's private sHasPermanentMenuKey flag to false by reflection, so
            // the toolbar keeps its overflow menu even on devices with a hardware menu key; if the
            // field is absent or blocked, the exception is swallowed and the default behaviour
            // stays.
            ViewConfiguration mconfig = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(mconfig, false);
            }
        } catch (Exception ex) {

        }
        // initActionbar must come first: it assigns toolbar and then calls initView, and the
        // drawer toggle built there needs that toolbar.
        initActionbar();
        checkLogin();
    }

    /**
     * Loads the saved login and logs in again only when a phone number is known but no user id is,
     * for example after the app restarts with a saved phone.
     */
    private void checkLogin() {
        Util.getLoginInfo(mContext);
        if (!Util.UserInfo.phone.isEmpty() && Util.UserInfo.user_id.isEmpty()) {
            waitDialog.setMessage("正在登录...");
            waitDialog.show();
            login();
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Order matters: updateMainPage turns each tile's 1-based sort value into an index into
        // this list.
        panelGroup = new ArrayList<>();
        panelGroup.clear();
        panelGroup.add((LinearLayout) findViewById(R.id.panel1));
        panelGroup.add((LinearLayout) findViewById(R.id.panel2));
        panelGroup.add((LinearLayout) findViewById(R.id.panel3));
        panelGroup.add((LinearLayout) findViewById(R.id.panel4));
        panelGroup.add((LinearLayout) findViewById(R.id.panel5));
        panelGroup.add((LinearLayout) findViewById(R.id.panel6));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_activity_DrawerLayout);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mChildSelect = (ViewPager) findViewById(R.id.mChildSelect);
        mSmartTabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);

        findViewById(R.id.to_collection).setOnClickListener(this);
        findViewById(R.id.to_baby_online).setOnClickListener(this);
        findViewById(R.id.to_famliy_member).setOnClickListener(this);
        findViewById(R.id.to_baby).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.bo_btn_app_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sub-account users have an as_id, and the main-account section is hidden for them.
        findViewById(R.id.mainAccount).setVisibility(Util.UserInfo.isMainAccount ? View.VISIBLE : View.GONE);

        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primaryDark));


        // The adapter shares the static babyList, so changes made by the login reply show up once
        // initView runs again.
        childSelectAdapter = new ChildSelectAdapter(Util.babyList);
        mChildSelect.setAdapter(childSelectAdapter);
        mChildSelect.setOnPageChangeListener(pageChangeListener);
        mChildSelect.setPageTransformer(true, new ZoomOutPageTransformer());
        // Each drawer callback (slide, open, close and state change) sends a user with no phone to
        // toLogin, which also closes the drawer, so the drawer cannot stay open before activation.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(mContext, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (Util.UserInfo.phone.isEmpty()) {
                    toLogin();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (Util.UserInfo.phone.isEmpty()) {
                    toLogin();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (Util.UserInfo.phone.isEmpty()) {
                    toLogin();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                if (Util.UserInfo.phone.isEmpty()) {
                    toLogin();
                }
            }
        };

        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();

        // A limit this high keeps every child page alive rather than rebuilding pages as the user
        // swipes.
        mChildSelect.setOffscreenPageLimit(100);

        // Touches on this overlay are passed straight to the child pager and consumed, so swiping
        // anywhere in that area changes the selected child.
        findViewById(R.id.touch_tag).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mChildSelect.onTouchEvent(event);
                return true;
            }
        });

        if (!Util.babyList.isEmpty()) {
            ((TextView) findViewById(R.id.tv_baby_name)).setText(Util.babyList.get(0).getName());
        }
        ((LinearLayout) findViewById(R.id.touch_tag)).requestDisallowInterceptTouchEvent(true);
        // Fetches the home-page data each time initView runs, including the second run after
        // login.
        refresh();
    }

    private void refresh() {
        // The reply is tagged 10001, which the handler sends to updateMainPage.
        Post("http://app.example/baby/index.php/index/action/index", null, handler, 10001);
    }

    /**
     * Expects a JSON object with a banner array and a logo string holding the tile array. Each
     * tile's sort must be 1 to 6: sort 3 fills panelGroup index 2, whose child 0 is the image and
     * child 1 the caption.
     */
    private void updateMainPage(String data) {
        JSONObject rootObject = JSON.parseObject(data);
        banner = rootObject.getJSONArray("banner");
        BannerAdapter bannerAdapter = new BannerAdapter(banner);
        mViewPager.setAdapter(bannerAdapter);
        mSmartTabLayout.setViewPager(mViewPager);
        mainItems = JSON.parseArray(rootObject.getString("logo"), MainItem.class);
        // The listener gets the tile's lid as its action id and its position in mainItems, so the
        // caption shown on the next screen comes from this same list.
        for (MainItem mainItem : mainItems) {
            ((TextView) panelGroup.get(mainItem.getSort() - 1).getChildAt(1)).setText(mainItem.getName());
            Glide.with(mContext).load("http://app.example/baby/" + mainItem.getImg()).into((ImageView) panelGroup.get(mainItem.getSort() - 1).getChildAt(0));
            panelGroup.get(mainItem.getSort() - 1).setOnClickListener(new OnPanelClickListener(mainItem.getLid(), mainItems.indexOf(mainItem)));
        }

    }

    @Override
    public void initActionbar() {

        // The support action bar must exist before the getSupportActionBar calls below, or they
        // would have nothing to act on.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Closes the drawer first so it is not left open when the new screen returns.
        Intent intent = new Intent();
        mDrawerLayout.closeDrawer(Gravity.LEFT);

        if (v.getId() == R.id.to_collection) {
            intent.setClass(mContext, CollectionActivity.class);
        } else if (v.getId() == R.id.to_baby_online) {
            // This entry is the current screen, so after closing the drawer nothing is started.
            return;
        } else if (v.getId() == R.id.to_famliy_member) {
            intent.setClass(mContext, FamilyMembersActivity.class);
        } else if (v.getId() == R.id.to_baby) {
            intent.setClass(mContext, BabyActivity.class);
        } else if (v.getId() == R.id.btn_setting) {
            intent.setClass(mContext, UserInfoModifyActivity.class);
        } else if (v.getId() == R.id.btn_add) {
            intent.setClass(mContext, AddOtherUserActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Receives every network reply by its what code. Replies that arrive after the activity starts
     * finishing are ignored, and every reply that is handled ends with the wait dialog dismissed.
     */
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (!BabeParentMainActivity.this.isFinishing()) {
                switch (msg.what) {
                    case 10001: {
                        updateMainPage(msg.obj.toString());
                        break;
                    }
                    case 10002: {
                        JSONObject rootObject = JSON.parseObject(msg.obj.toString());
                        // The login result code: -1 means the phone number is unknown, 0 means it
                        // is bound to another device, and both clear the saved login and open
                        // LoginActivity when the user confirms. Any other value is a success.
                        switch (rootObject.getIntValue("list")) {
                            case -1: {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("温馨提示").setMessage("没有这个手机号的相关信息，请向老师提交").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Util.clearLogin();
                                        startActivity(new Intent(mContext, LoginActivity.class));
                                    }
                                }).show();
                                break;
                            }
                            case 0: {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("温馨提示").setMessage("该手机号已在其他手机使用，如需更改使用手机，请联系老师").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Util.clearLogin();
                                        startActivity(new Intent(mContext, LoginActivity.class));
                                    }
                                }).show();
                                break;
                            }
                            default: {

                                // Copies the user record into the static UserInfo before saving,
                                // so saveLoginInfo stores the new values.
                                JSONObject user = rootObject.getJSONObject("user");
                                Util.UserInfo.user_id = user.getString("uid");
                                Util.UserInfo.phone = user.getString("phone");
                                Util.UserInfo.student_id = user.getString("student_id");
                                Util.UserInfo.relation = user.getString("relation");
                                Util.UserInfo.name = user.getString("name");
                                Util.UserInfo.user_img = user.getString("user_img");
                                Util.UserInfo.status = user.getString("status");
                                Util.UserInfo.user_code = user.getString("user_code");
                                // A missing as_id marks a main account; for sub-accounts as_id is
                                // kept and for main accounts it is cleared to null.
                                Util.UserInfo.isMainAccount = !user.containsKey("as_id");
                                if (!Util.UserInfo.isMainAccount) {
                                    Util.UserInfo.as_id = user.getString("as_id");
                                } else {
                                    Util.UserInfo.as_id = null;
                                }
                                Util.babyList.clear();
                                // The list is cleared and refilled in place rather than replaced,
                                // because the child adapter holds this same list.
                                Util.babyList.addAll(JSON.parseArray(rootObject.getString("student"), Baby.class));
                                Util.saveLoginInfo(mContext);
                                // With at least one child, the first child becomes the selected
                                // student and class, and its status is fetched; with none,
                                // student_id keeps the value from the user record.
                                if (!Util.babyList.isEmpty()) {
                                    Util.UserInfo.student_id = Util.babyList.get(0).getSid();
                                    Util.UserInfo.class_id = Util.babyList.get(0).getClasses_id();
                                    checkStatus(Util.babyList.get(0).getSid());
                                }
                                waitDialog.dismiss();
                                // Rebuilds the views and listeners with the new account data and
                                // requests the home page again.
                                initView();
                                Toast toast = Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                findViewById(R.id.ll_bb_status).setVisibility(View.VISIBLE);
                                findViewById(R.id.mainAccount).setVisibility(Util.UserInfo.isMainAccount?View.VISIBLE:View.GONE);
                            }
                        }
                        break;
                    }
                    // Status reply for the child at the pager's current position: status 1 shows
                    // the head image in colour, any other value in grayscale, both cropped to a
                    // circle. A malformed reply or an empty list is caught and only logged.
                    case 10005: {
                        try {
                            JSONObject rootObject = JSON.parseObject(msg.obj.toString());
                            int user = rootObject.getIntValue("status");
                            if (user == 1) {
                                Glide.with(mContext).load("http://app.example/baby/" + Util.babyList.get(mChildSelect.getCurrentItem()).getSimg())
                                        .bitmapTransform(new CropCircleTransformation(mContext))
                                        .placeholder(R.mipmap.ic_head_normal)
                                        .error(R.mipmap.ic_head_normal)
                                        .into(((ImageView) findViewById(R.id.headImageShow)));
                            } else {
                                Glide.with(mContext).load("http://app.example/baby/" + Util.babyList.get(mChildSelect.getCurrentItem()).getSimg())
                                        .bitmapTransform(new GrayscaleTransformation(mContext), new CropCircleTransformation(mContext))
                                        .placeholder(R.mipmap.ic_head_normal)
                                        .error(R.mipmap.ic_head_normal)
                                        .into(((ImageView) findViewById(R.id.headImageShow)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    }

                    default:
                        break;
                }
                waitDialog.dismiss();
            }
        }
    };


    /**
     * Requests the status of the given child; the reply comes back as code 10005.
     */
    private void checkStatus(String student_id) {
        com.loopj.android.http.RequestParams requestParams = new RequestParams();
        requestParams.put("sid", student_id);
        Post("http://app.example/baby/index.php/Index/Action/GetStudentStatus", requestParams, handler, 10005);
    }

    //登录
    private void login() {
        // Sends the stored phone number with the device IMEI code; the reply comes back as code
        // 10002.
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", Util.UserInfo.phone);
        requestParams.put("code", Util.getIMEICode(mContext));
        Post("http://app.example/baby/index.php/Index/Action/logo", requestParams, handler, 10002);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer instead of leaving the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新宝宝状态
        try {
            // Refreshes the selected child's status on every return to the screen; with no
            // children the lookup throws, and the exception is ignored.
            checkStatus(Util.babyList.get(mChildSelect.getCurrentItem()).getSid());
        } catch (Exception e) {
        }
    }

    ChildSelectAdapter childSelectAdapter;
    /**
     * Only selection matters: choosing page n shows child n's name, makes it the current student
     * and class, and requests its status.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ((TextView) findViewById(R.id.tv_baby_name)).setText(Util.babyList.get(position).getName());
            Util.UserInfo.student_id = Util.babyList.get(position).getSid();
            Util.UserInfo.class_id = Util.babyList.get(position).getClasses_id();
            checkStatus(Util.babyList.get(position).getSid());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Closes the drawer and asks the user to activate the account, offering a jump to
     * LoginActivity.
     */
    private void toLogin() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        // A new dialog is built only if none exists or the last one was dismissed, so the repeated
        // drawer callbacks raise at most one prompt at a time.
        if (toLoginAlertDialog == null || !toLoginAlertDialog.isShowing()) {
            toLoginAlertDialog = new AlertDialog.Builder(mContext).create();
            toLoginAlertDialog.setTitle("温馨提示");
            toLoginAlertDialog.setMessage("请先激活账号");
            toLoginAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "立即激活", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
            });
            toLoginAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            toLoginAlertDialog.show();
        }
    }

    /**
     * Opens the screen for one home tile, passing the tile's name as the title extra.
     */
    class OnPanelClickListener implements View.OnClickListener {
        int id;
        int index;

        public OnPanelClickListener(int id, int index) {
            this.id = id;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // index is the tile's position in mainItems, captured when updateMainPage built the
            // listener.
            intent.putExtra("title", mainItems.get(index).getName());
            Log.e("------", "---  " + id);
            // Without a phone number only action 6 opens; every other tile asks for activation
            // instead.
            if (Util.UserInfo.phone.isEmpty() && id != 6) {
                toLogin();
            } else {
                // Actions 1 to 6 each map to one screen.
                switch (id) {
                    case 1: {
                        intent.setClass(mContext, CameraListActivity.class);
                        break;
                    }
                    case 2: {
                        intent.setClass(mContext, KindergartenDynamicActivity.class);
                        break;
                    }
                    case 3: {
                        intent.setClass(mContext, WonderfulMomentActivity.class);
                        break;
                    }
                    case 4: {
                        intent.setClass(mContext, FoodOrderActivity.class);
                        break;
                    }
                    case 5: {
                        intent.setClass(mContext, HomeContactActivity.class);
                        break;
                    }
                    case 6: {
                        intent.setClass(mContext, EducationActivity.class);
                        break;
                    }
                }
                startActivity(intent);
            }
        }
    }
}
