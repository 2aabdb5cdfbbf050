/*
 * Base class for the app's screens. It provides a title-less window with the keyboard hidden, an
 * exit dialog on back when `outOfApp` is set, and helpers that start or finish screens with a
 * slide animation. It also holds a lazily built progress dialog and a two-finger upward swipe that
 * shows an audio player widget over the window. An error page can temporarily take over a
 * container and give the original view back once the network is up.
 */
package com.teltezo.gytv.activityex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.teltezo.gytv.R;
import com.teltezo.gytv.net.ExNetwork;
import com.teltezo.gytv.view.ExCustomProgressDialog;
import com.teltezo.gytv.view.ExErrorPage;
import com.teltezo.gytv.view.audiowidget.ExAudioWidget;

public abstract class ExBaseActivity extends Activity implements ExErrorPage.onRefreshClick{


	public static String TAG = "ExErrorPage";
	/**
	 * Reset to false in onCreate; a subclass must set it afterwards for back to ask before
	 * finishing.
	 */
	public boolean outOfApp = false;
	/**
	 * 上一个使用的viewgroup
	 */
	ViewGroup viewGroup;
	
	View oldView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which the subclasses call after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏输入键盘
		outOfApp = false;
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.v("ceshi", getClass().getName() + "  onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "onKeyDown called !");
			if (outOfApp) {
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("退出");
				ab.setMessage("");
				ab.setPositiveButton("退出系统",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								ExBaseActivity.this.finish();
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).show();
				// Consumes the key so the screen stays until a dialog button is chosen.
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 设置EditText样式
	 * 
	 * @param edt
	 */
	public void setHintStyle(final EditText edt) {
		// Replaces any focus listener already set and uses the view's tag as storage: the hint is
		// moved into the tag on focus and restored from it when focus leaves.
		edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if (hasFocus) {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
				} else {
					_v.setHint(_v.getTag().toString());
				}
			}
		});
	}

	/**
	 * 显示Toast
	 * 
	 * @param pMsg
	 *            显示的消息
	 */
	public void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 返回键
	 * 
	 * @param view
	 */
	public void doBack(View view) {
		onBackPressed();
	}

	/**
	 * 打开Activity
	 * 
	 * @param pClass
	 *            需要打开的Activity
	 */
	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null, 0);
	}

	/**
	 * 打开activity用以获取数据
	 * @param pClass
	 * @param requestCode
	 */
	public void openActivityForResult(Class<?> pClass, int requestCode) {
		openActivity(pClass, null, requestCode);
	}

	/**
	 * 携带Bundle对象启动Activity
	 * 
	 * @param pClass
	 *            需要启动的Activity
	 * @param pBundle
	 *            Bundle对象
	 * @param requestCode 请求码 >0可能返回值
	 */
	public void openActivity(Class<?> pClass, Bundle pBundle, int requestCode) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		// Only 0 means a plain start; any other value, negative included, goes through
		// startActivityForResult.
		if(requestCode==0){
			startActivity(intent);

		}else{

			startActivityForResult(intent, requestCode);
		}
		actityAnim();
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, including the ones from the exit dialog and the back
		// buttons.
		actityAnim();
	}


	public void actityAnim() {
		overridePendingTransition(R.anim.ex_slide_in_right, R.anim.ex_slide_out_right);
	}

	public void actityAnimLeft() {
		// Same two animations as actityAnim with their roles swapped.
		overridePendingTransition(R.anim.ex_slide_out_right, R.anim.ex_slide_in_right);
	}

	/********************** Start 加载等待框 *************************/
	private ExCustomProgressDialog progressDialog = null;

	public void startProgressDialog() {
		// Built once and reused while shown; stopProgressDialog nulls it, so the next start builds
		// a fresh one.
		if (progressDialog == null) {
			progressDialog = ExCustomProgressDialog.createDialog(this);
			progressDialog.setMessage("加载中..");
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/***************** END 加载等待框 *********************/

	/****************动画******************/
	public void loadAnimation(int layoutid,View view) {
		Animation animation = AnimationUtils.loadAnimation(this, layoutid);
		// The fixed 500 ms overrides any duration in the animation resource, and fillAfter keeps
		// the last frame once it ends.
		animation.setDuration(500); // 动画持续时间
		animation.setFillAfter(true);
		view.setAnimation(animation);
		// 开始动画
		view.animate();
		animation.start();
	}

	/******************双指模式控制***************************************/
	private float x0,y0,x,y;// 按下时的落点x0,y0, 移动时的落点x,y
	private int ONE_FIG_DOWN =0;// 0
	private int ONE_FIG_UP=1;// 1
	private int TWO_FIG_DOWN=2;// 2
	private int TWO_FIG_UP=3;// 3
	/**
	 * Touch state machine: -1 before any touch, then 0–3 as set by the constants above.
	 */
	private int mode=-1;
	ExAudioWidget audioWidget; // 音乐播放界面


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 主点击事件分发
		final int action = event.getAction();
		// Masking strips the pointer-index bits, so a second finger going down matches
		// ACTION_POINTER_DOWN whatever its index.
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // 第一个手指按下事件,初始化模式设置
				mode = ONE_FIG_DOWN;
				x0 = event.getX(0);
				y0 = event.getY(0);
				break;
			case MotionEvent.ACTION_UP: // 第一个手指抬起将模式设为1
				mode = ONE_FIG_UP;
				break;
			case MotionEvent.ACTION_MOVE:// 手指移动
				x = event.getX(0); // 下一次落点
				y = event.getY(0);
				// Only acts while a second finger is down; after it lifts, mode is 3 and moves are
				// ignored.
				if(mode==TWO_FIG_DOWN){
					// Measured from where the first finger went down. Example: down at (100,500),
					// move to (110,300): dy = -200 outweighs dx = 10 and points up, so the widget
					// shows. A move to (300,480) is mostly sideways, so it is dismissed.
					if(Math.abs(y - y0)  > Math.abs(x - x0)
							&&  y - y0< 0){// 根据情况弹出窗口 上划
						ViewGroup viewGroup2 = (ViewGroup)  getWindow().getDecorView();
						viewGroup2.getChildAt(0);
						if(null==audioWidget){
							// Created on first use and then reused for later swipes.
							audioWidget = new ExAudioWidget(this, null);
						}
						audioWidget.show(viewGroup2);
					}else{
						if(null!=audioWidget){
							audioWidget.dismiss();
						}

					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // 第二个手指按下将模式设为2
				mode=TWO_FIG_DOWN ;
				break;
			case MotionEvent.ACTION_POINTER_UP:// 第二个手指抬起将模式设为3
				mode= TWO_FIG_UP;
				break;

		}

		// The event is always passed on, so child views still receive every touch.
		return super.dispatchTouchEvent(event);
	}



	/****************错误页面************/
	ExErrorPage exErrorPage;
	/**
	 * 显示当前错误页面
	 * @param viewGroup 错误页面要使用的容器
	 * @param oldView 本来的要使用的容器
	 */
	public void showErrorPage(ViewGroup  viewGroup ,View oldView){
		// The page is created and registered as refresh listener once, then reused until a
		// successful refresh drops it.
		if(null==exErrorPage){

			exErrorPage = new ExErrorPage(this, null);
			exErrorPage.registerOnRefreshClick(this);
		}
		this.viewGroup = viewGroup;
		this.oldView = oldView;
		changeView(viewGroup, exErrorPage);
	}

	/**
	 * 重新再试ui变动
	 */
	@Override
	public void setOnRefreshClick() {
		// Without a connection nothing changes and the error page stays.
		if(ExNetwork.isConnected(this)){
			ViewGroup p = (ViewGroup) oldView.getParent();
			if (p != null) {
				// Detaches the original view from its current parent, because addView rejects a
				// view that already has one.
				p.removeAllViewsInLayout();
			}
			changeView(viewGroup, oldView);
			viewGroup = null;
			oldView = null;
			// Dropped so the next showErrorPage builds a new page.
			exErrorPage = null;
		}


	}
	/**
	 * 当前界面更新提换view
	 * @param viewGroup
	 * @param view
	 */
	public void changeView(ViewGroup viewGroup,View view){
		// A null container is ignored. Otherwise all of its children are replaced by the given
		// view, filling it.
		if(null!=viewGroup){
			viewGroup.removeAllViews();
			viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

}
