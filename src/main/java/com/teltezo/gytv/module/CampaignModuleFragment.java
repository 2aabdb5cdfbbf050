/*
 * Hosts the campaign web page inside a lazily built fragment, using WebModuleHelper's web view.
 * Every URL it loads passes through loadUrl. That method adds the login access token for URLs on
 * the same host as the start URL, then appends the current area code. In-page link clicks come
 * back through it via UserWebViewClient. While started, the fragment holds a sticky EventBus
 * registration to reload on area changes and open posts the page asks for. It also hands the host
 * activity a listener whose backPressed steps back through the web history, so the host must
 * implement ICampaignModuleFragmentListener.
 */
package com.teltezo.gytv.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.core.KTabPagerHelper;
import com.teltezo.baselibs.ui.view.KWebViewLayout;
import com.teltezo.baselibs.utils.KScreenUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.gytv.model.Area;
import com.teltezo.newmediabaselibs.module.Init;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.PostListInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.event.OpenPostEvent;
import com.teltezo.newmediabaselibs.module.ui.WebModuleDelegate;
import com.teltezo.newmediabaselibs.module.ui.WebModuleHelper;

import de.greenrobot.event.EventBus;

/**
 * 活动module
 */
public class CampaignModuleFragment extends LazyFragment {


  /**
   * The host activity, set in onAttach and cleared in onDetach.
   */
  ICampaignModuleFragmentListener mActivityListener;
  /**
   * Built once in onFragmentStartLazy and reused on later starts.
   */
  ICampaignModuleFragmentListener mCampaignModuleListener;
  /**
   * The area used for the last load; the area event handler compares against it.
   */
  Area mCurArea;
  /**
   * The start URL from the arguments. It is also the base host that isCampaignHost compares
   * against.
   */
  String mUrl;
  private WebModuleHelper mWebModuleHelper;
  /**
   * Pixel height of the top touch band. For example, a 1080 px wide screen gives 1080 * 14 / 15 =
   * 1008.
   */
  int bannerHeight;

  public static Fragment newInstance(String url) {
    // The bundle carries the URL, which onCreateViewLazy reads back under the "url" key.
    return newInstance(new CampaignModuleFragment(), WebModuleDelegate.getBundle(url, "活动", true));
  }


  @Override
  public void onAttach(Activity activity) {
    // Throws ClassCastException if the activity does not implement the listener interface.
    mActivityListener = (ICampaignModuleFragmentListener) activity;
    super.onAttach(activity);
  }


  @Override
  protected void onCreateViewLazy(Bundle savedInstanceState) {
    super.onCreateViewLazy(savedInstanceState);

    setContentView(R.layout.module_layout_campaign);


    getWebModuleDelegate().initView(getContentView());
    getWebModuleDelegate().getWebDelegate().getKWebView().setWebViewClient
        (new UserWebViewClient(getWebModuleDelegate().getWebDelegate().getKWebView().getProgressUtils()));
    getWebModuleDelegate().getWebDelegate().getKWebView().getWebChromeClient().setContext(this);
    mUrl = getArguments().getString("url");

    // The first load also goes through loadUrl, so it gets the token and the area code.
    getWebModuleDelegate().getWebDelegate().load(loadUrl(mUrl));

    // A snapshot of the area taken at first load; the area event handler compares against it.
    mCurArea = ExAPPlication.getApplication().getCurArea().copy();

    bannerHeight = KScreenUtils.getScreenWidth(getActivity()) * 14 / 15;
    getWebModuleDelegate().getWebDelegate().getKWebView().getWebView().
        setOnTouchListener(new View.OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event) {
            float y = event.getY();
            // Touches in the top band stop parent views from intercepting the gesture. Returning
            // false still lets the web view handle the event.
            if (y < bannerHeight) {
              v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
          }
        });

  }

  public String loadUrl(String url) {
    String r = url;
    // The token is added only when a user is logged in and the URL's host matches mUrl's host,
    // ignoring case.
    if (Init.get().isLogin() && isCampaignHost(r)) {
      r = KUtils.appendUrlParameter(r, "access_token", Init.get().getUser().getAccessToken());
    }
    r += "/" + ExAPPlication.getApplication().getCurArea().getArea_code();
    // Logs the incoming URL, not the rewritten one.
    Log.i(TAG, "url: " + url);
    return r;
  }

  private boolean isCampaignHost(String url) {
    // mUrl stays null until onCreateViewLazy reads the arguments; until then no URL counts as the
    // campaign host.
    if (url == null || mUrl == null) {
      return false;
    }
    String host = Uri.parse(url).getHost();
    String baseHost = Uri.parse(mUrl).getHost();
    return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
  }

  private class UserWebViewClient extends KWebViewLayout.KWebViewClient {

    public UserWebViewClient(KProgressHelper progressHelper) {
      super(progressHelper);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Rewrites every link navigation through loadUrl and loads it in this view. Returning true
      // tells WebView the app has handled the URL.
      view.loadUrl(loadUrl(url));
      return true;
    }
  }


  public void onEventMainThread(MainActivity.AreaEvent event) {
    // Reloads only when there is no snapshot yet or the area code has changed, so a repeated
    // sticky event does not reload the page.
    if (mCurArea == null || !mCurArea.getArea_code().equals(ExAPPlication.getApplication().getCurArea().getArea_code())) {
      mCurArea = ExAPPlication.getApplication().getCurArea().copy();
      getWebModuleDelegate().getWebDelegate().load(loadUrl(mUrl));
      // Clears the history 1000 ms after starting the new load, so back cannot return to pages
      // from the previous area.
      getWebModuleDelegate().getWebDelegate().getKWebView().getWebView().postDelayed(new Runnable() {
        @Override
        public void run() {
          getWebModuleDelegate().getWebDelegate().getKWebView().getWebView().clearHistory();
        }
      }, 1000);
    }
  }


  public void onEventMainThread(OpenPostEvent openPostEvent) {
    PostListInfoResponseParameters<BaseMediaItem> listResponseParameters = new
        PostListInfoResponseParameters<BaseMediaItem>();
    try {
      // Parses the page's invoke JSON into a post item. A parse failure raises KSystemException,
      // whose message is shown as a toast.
      ExURLJump.getInstance().detachedPostType(getActivity(), listResponseParameters.getPostInfo(openPostEvent.getInvokeParameters().getJson()));
    } catch (KSystemException e) {
      Log.w(TAG, e);
      KUIUtils.showToast(getApplicationContext(), e.getMessage());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getWebModuleDelegate().onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onFragmentStartLazy() {
    // The listener's backPressed returns the web view's own back result.
    if (mCampaignModuleListener == null) {
      mCampaignModuleListener = new ICampaignModuleFragmentListener() {

        @Override
        public void setListener(ICampaignModuleFragmentListener campaignModuleListener) {

        }

        @Override
        public boolean backPressed() {
          return getWebModuleDelegate().getWebDelegate().getKWebView().backPressed();
        }
      };
    }
    // The host gets this listener on every start and loses it on stop, so the activity's back
    // handling reaches the web view only while this fragment is started.
    mActivityListener.setListener(mCampaignModuleListener);
    if (!EventBus.getDefault().isRegistered(this)) {
      // With a sticky registration, the last sticky event of each subscribed type is delivered at
      // once, so an area change made while stopped is applied on return.
      EventBus.getDefault().registerSticky(this);
    }
    EventBus.getDefault().post(new KTabPagerHelper.TabPagerUpdateEvent("Campaign"));
    super.onFragmentStartLazy();
  }


  @Override
  protected void onFragmentStopLazy() {
    // Pairs with the registration in onFragmentStartLazy.
    EventBus.getDefault().unregister(this);
    mActivityListener.setListener(null);
    super.onFragmentStopLazy();
  }

  @Override
  public void onDetach() {
    mActivityListener = null;
    super.onDetach();
  }

  @Override
  protected void onPauseLazy() {
    getWebModuleDelegate().onPause();
    super.onPauseLazy();
  }

  @Override
  protected void onResumeLazy() {
    getWebModuleDelegate().onResume();
    super.onResumeLazy();
  }

  @Override
  protected void onDestroyViewLazy() {
    getWebModuleDelegate().onDestroy();
    super.onDestroyViewLazy();
  }

  /**
   * Created on first use and reused, so every lifecycle call reaches the same helper.
   */
  public final WebModuleHelper getWebModuleDelegate() {
    if (mWebModuleHelper == null) {
      mWebModuleHelper = WebModuleHelper.with();
    }
    return mWebModuleHelper;
  }

  /**
   * The host activity implements setListener to receive the fragment's listener, or null on stop.
   * backPressed reports whether the web view consumed the back press.
   */
  public interface ICampaignModuleFragmentListener {


    void setListener(ICampaignModuleFragmentListener campaignModuleListener);

    boolean backPressed();
  }
}
