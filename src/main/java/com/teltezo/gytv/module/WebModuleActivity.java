/*
 * Hosts a web page module by passing lifecycle, activity-result and back-press calls to a lazily
 * created WebModuleDelegate, and adds toolbar share, like and comment controls. onCreate sets up
 * the delegate, loads its data, and shows the share button only for a positive id; URLs containing
 * post_type=unit switch the toolbar to a light style. While started, the activity is registered on
 * EventBus, and page events (open post, show like, show comment, show login) drive navigation and
 * toolbar state. Every static start overload ends in the five-argument version, which shows a
 * toast instead of launching when the url is empty.
 */
package com.teltezo.gytv.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teltezo.baselibs.ui.view.KToggleImageButton;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.UserLoginActivity;
import com.teltezo.gytv.activityex.ExCommnetActivity;
import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.view.share.ExShareUtil;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.PostListInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.event.OpenPostEvent;
import com.teltezo.newmediabaselibs.module.model.event.ShowCommentEvent;
import com.teltezo.newmediabaselibs.module.model.event.ShowLikeEvent;
import com.teltezo.newmediabaselibs.module.model.event.ShowLoginEvent;
import com.teltezo.newmediabaselibs.module.ui.WebModuleDelegate;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import de.greenrobot.event.EventBus;

public class WebModuleActivity extends BaseActivity {
    /**
     * Created on first use by getWebModuleDelegate; onCreate calls the getter before it reads this
     * field directly, so the field is non-null there.
     */
    private WebModuleDelegate mWebModuleDelegate;
    private ExShareUtil mShareUtil;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate must get onCreate before loadData, getId and getUrl are used below.
        getWebModuleDelegate().onCreate( savedInstanceState, this );
        mShareUtil = new ExShareUtil(this);
        getWebModuleDelegate().loadData( this );
        // The start overloads pass -1 when no id is given, so those pages get no share button.
        if(getWebModuleDelegate().getId()>0){ //有id
            getToolBarUtils().setShare(getActivity(), new KCallback.EmptyKCallback<View>() {
                @Override
                public void onSuccess(View object) {
                    // The id is read when the share button is tapped and sent with the "post"
                    // share type.
                    mShareUtil.setSharePragam("post",
                            getWebModuleDelegate().getId());
                    mShareUtil.ShareShow();
                }
            });
            KUIUtils.viewVisible(getToolbarShare());
        }
        // This is a plain substring test on the URL held by the delegate, not a parse of its query
        // string.
        if(mWebModuleDelegate.getUrl().contains("post_type=unit")){
            setToolbarStyle(R.drawable.teltezo_share_light, R.drawable.teltezo_article_zan_selector_light,
                    R.drawable.ex_ico_back_white, R.color.teltezo_white, R.color.teltezo_red);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getWebModuleDelegate().onActivityResult( requestCode, resultCode, data );
    }

    @Override protected void onStart() {
        getWebModuleDelegate().onStart();
        // Registration lasts from start to stop, so page events are handled only while the
        // activity is started; the guard prevents registering twice.
        if( !EventBus.getDefault().isRegistered(this) ){
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override protected void onStop() {
        getWebModuleDelegate().onStop();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override protected void onPause() {
        getWebModuleDelegate().onPause();
        super.onPause();
    }

    @Override protected void onResume() {
        getWebModuleDelegate().onResume();
        super.onResume();
    }

    @Override protected void onDestroy() {
        getWebModuleDelegate().onDestroy();
        super.onDestroy();
    }

    /**
     * Sends the toolbar back action through onBackPressed, so the delegate decides what back
     * means.
     */
    @Override protected void back() {
        onBackPressed();
    }

    @Override public void onBackPressed() {
        // Back handling is left entirely to the delegate.
        getWebModuleDelegate().onBackPressed( this );
    }

    /**
     * An empty response object is used only to parse the event's JSON into post info, which
     * ExURLJump then routes by post type; parse failures are logged and shown as a toast.
     */
    public void onEventMainThread(OpenPostEvent event) {
        PostListInfoResponseParameters<BaseMediaItem> response = new PostListInfoResponseParameters<>();
        try {
            ExURLJump.getInstance().detachedPostType(getActivity(),
                    response.getPostInfo(event.getInvokeParameters().getJson()));
        } catch (KSystemException e) {
            Log.w(TAG,e);
            KUIUtils.showToast(getApplicationContext(),e.getMessage());
        }
    }

    /**
     * Installs the toolbar like handler and makes it visible. When the handler fires, the button's
     * selected state is read and sent as the requested like state, and the toast wording follows
     * that value.
     */
    public void onEventMainThread(final ShowLikeEvent event){
        getToolBarUtils().setLike(getActivity(), new KCallback.EmptyKCallback<KToggleImageButton>() {
            @Override
            public void onSuccess(final KToggleImageButton buttonView) {
                final boolean isChecked = buttonView.isSelected();
                ExWebUtil.getInstance().like(getActivity(),
                        event.getInvokeParameters().getIntId(),
                        event.getInvokeParameters().getType(), isChecked,
                        new KCallback.EmptyKCallback<String>() {
                            @Override
                            public void onSuccess(String object) {
                                Log.i(TAG,"like:  "+object);
                                KUIUtils.showToast(getActivity(),isChecked?"点赞成功":"清除点赞成功");
                            }

                            @Override
                            public void onError(KSystemException e) {
                                // On failure the button is reset to unselected, whichever state
                                // was requested.
                                buttonView.setSelected(false);
                                // A null exception carries no details, so the error toast is
                                // skipped.
                                if(e != null){
                                    ResponseUtils.onError(getActivity(),TAG,e);
                                }
                            }
                        });
            }
        });
        KUIUtils.viewVisible(getToolbarLike());
    }

    public void onEventMainThread(final ShowCommentEvent event){
        // Makes the comment control visible, then opens the comment screen with the id and type
        // carried by this event.
        getWebModuleDelegate().commentVisible(getActivity());//控制comment的显示
        getWebModuleDelegate().getComment().setOnClickListener(new View.OnClickListener () {
            @Override public void onClick(View v) {
                ExCommnetActivity.start(getActivity(),
                        event.getInvokeParameters().getId(),
                        event.getInvokeParameters().getType());
            }
        });
    }

    /**
     * Plain onEvent runs on the posting thread rather than being forced to the main thread. A
     * logged-in user gets a toast; anyone else is sent to the login screen.
     */
    public void onEvent(ShowLoginEvent event){
        if(GytvCenter.isLogon()){
            KUIUtils.showToast(getActivity(),"用户己登陆！");
        }else{
            UserLoginActivity.login(getActivity());
        }
    }

    /**
     * The bundle comes from WebModuleDelegate.getBundle, the same delegate class that reads url,
     * title, slidable and id back in onCreate.
     */
    public static void start (Context context,String url, String title,
                              boolean slidable,int id) {
        if( TextUtils.isEmpty( url ) )
            Toast.makeText( context, "url 地址为空！", Toast.LENGTH_SHORT ).show();
        else
            context.startActivity( new Intent( context, WebModuleActivity.class )
                    .putExtras( WebModuleDelegate.getBundle(url,title,slidable,id) ) );
    }
    public static void start (Context context,String url, String title ) {
        start(context, url, title, false);
    }

    public static void start (Context context,String url, String title, int id ) {
        start(context, url, title, false,id);
    }

    public static void start (Context context,String url, String title, boolean slidable ) {
        start(context, url, title, slidable,-1);
    }

    public static void start ( Context context, String url ) {
        start( context, url, null );
    }

    /**
     * Creates the delegate on the first call and returns that same instance afterwards; declaring
     * it final stops subclasses from substituting another delegate.
     */
    public final WebModuleDelegate getWebModuleDelegate() {
        if( mWebModuleDelegate == null ) {
            mWebModuleDelegate = WebModuleDelegate.with();
        }
        return mWebModuleDelegate;
    }
}
