/*
 * Shows a web page in an in-app WebView under a header whose look depends on intent extras.
 * navigate and navigateEx reject an empty URL with a toast. Otherwise they pass the URL in _data,
 * plus either a yaan flag or a title and a cookie-clearing flag. onCreate reads these extras,
 * styles the header, sets up the WebView, clears cookies if asked and loads the URL. Back presses
 * walk the WebView history before the activity finishes.
 */
package com.teltezo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltezo.comm.R;

import java.lang.reflect.InvocationTargetException;

/**
 * WebView页面
 * 
 */
public class WebViewActivity extends KBaseActivity {

	private TextView newtitle;



	private LayoutInflater inflater;
	private ImageView header_img_title;
	private ImageButton header_btn_back;
	private FrameLayout header_container;
	private WebView webview;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		inflater = getLayoutInflater();
		// The header layout is inflated on its own and never added to the content view.
		// header_container comes from this detached view, while the title image, back button and
		// newtitle are looked up in the activity's own layout.
		View rl = inflater.inflate(R.layout.layout_headernewud, null);	
		header_img_title=(ImageView) findViewById(R.id.header_img_title);
		header_btn_back = (ImageButton) findViewById(R.id.header_btn_back);
		// The back listener is set only when both the title image and the back button exist in the
		// layout.
		if (header_img_title != null && header_btn_back != null) {
			/** 头部返回键事件 */
			header_btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		header_container = (FrameLayout) rl.findViewById(R.id.header_containers);
		newtitle = (TextView) findViewById(R.id.newtitle);
		Intent intentStr = getIntent();
		String str = intentStr.getStringExtra("yaan");
		String title = intentStr.getStringExtra("title");

		// A yaan of "true" shows the title image on a fixed-color header, and "false" hides it and
		// shows a fixed title in black. Any other value, including the missing yaan from
		// navigateEx, falls through to the title extra. That changes the header only when
		// non-empty, so navigate(ctx, url), which sends an empty title, leaves the header as the
		// layouts define it.
		if(str != null && str.equals("true")){
			header_img_title.setVisibility(View.VISIBLE);
			header_container.setBackgroundColor(Color.parseColor("#D50606"));
		}else if(str != null && str.equals("false")){
			header_img_title.setVisibility(View.GONE);
			header_container.setBackgroundColor(Color.GRAY);
			newtitle.setText("星河视听");
			newtitle.setTextColor(Color.BLACK);
			newtitle.setVisibility(View.VISIBLE);
		}else{
			if(title != null && title.length() > 0){
				header_img_title.setVisibility(View.GONE);
				header_container.setBackgroundColor(Color.GRAY);
				newtitle.setText(title);
				newtitle.setTextColor(Color.BLACK);
				newtitle.setVisibility(View.VISIBLE);
			}
		}

		webview = (WebView)findViewById(R.id.webyan);  

		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许js打开新窗口
		webview.getSettings().setAllowFileAccess(true);//允许访问文件
		// File URLs may not read other file URLs or other origins, even though file access itself
		// is enabled.
		webview.getSettings().setAllowFileAccessFromFileURLs(false);
		webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		
		WebChromeClient client = new WebChromeClient();
		webview.setWebChromeClient(client);  
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        webview.setLayoutParams(layoutParams);
		
		String url = getIntent().getStringExtra("_data");
		// With no _data extra nothing is loaded and the default WebViewClient stays in place.
		if (url != null)
		{
			webview.setWebViewClient(new WebViewClient() {
				/** 加载网页 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link loads inside this same WebView instead of going to another app;
					// returning true marks the URL as handled here.
					view.loadUrl(url);

					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Dismisses the base class progress dialog, if one is showing, when a page
					// finishes.
					showProgressDlg(false, null, null);
					super.onPageFinished(view, url);
				}

			});
			
			boolean cookie = intentStr.getBooleanExtra("cookie", false);
			if(cookie){
				// Cookies are cleared before loadUrl, so the first request goes out without stored
				// cookies.
				removeAllCookie();
			}
			
			webview.loadUrl(url);
		}
		
	}

	@Override  
	protected void onPause() {  
		//调用窗口中WebView的onPause()方法暂停所有布局，js的运行。  
		try {
			// WebView.onPause is called through reflection; any failure is printed and the
			// activity still pauses.
			webview.getClass().getMethod("onPause").invoke(webview,(Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} 
		super.onPause();  
	}  

	public static void navigate(Context ctx, String url)
	{
		// Sends an empty title and keeps cookies, so the header keeps its layout defaults.
		navigateEx(ctx, url, "", false);
	}
	public static void navigate(Context ctx, String url,String yaan)
	{
		if (TextUtils.isEmpty(url))
            Toast.makeText(ctx, "url 地址为空！", Toast.LENGTH_SHORT).show();
        else
        {
        	Intent it = new Intent(ctx, WebViewActivity.class);
            it.putExtra("_data", url);
            it.putExtra("yaan", yaan);
            ctx.startActivity(it);
        }
	}
	public static void navigateEx(Context ctx, String url, String title)
	{
		navigateEx(ctx, url, title, false);
	}
	public static void navigateEx(Context ctx, String url, String title, boolean removeCookie)
	{
		if (TextUtils.isEmpty(url))
            Toast.makeText(ctx, "url 地址为空！", Toast.LENGTH_SHORT).show();
        else
        {
        	Intent it = new Intent(ctx, WebViewActivity.class);
            it.putExtra("_data", url);
            it.putExtra("title", title);
            it.putExtra("cookie", removeCookie);
            ctx.startActivity(it);
        }
	}
	
	/**
	 * Removes session and persistent cookies from the process-wide CookieManager, which affects
	 * every WebView in the app; CookieSyncManager.sync then asks for the change to be written out.
	 */
	private void removeAllCookie()
	{
		CookieSyncManager syncManager = CookieSyncManager.createInstance(webview.getContext());
		CookieManager manager = CookieManager.getInstance();
		
		manager.setAcceptCookie(true);
        manager.removeSessionCookie();
        manager.removeAllCookie();
        
        syncManager.sync();
        
	}
	
	// 处理返回键：网页可后退则后退，否则关闭页面
	@Override
	public void onBackPressed() {
		if (webview.canGoBack())
			webview.goBack();
		else
			finish();
	}

}
