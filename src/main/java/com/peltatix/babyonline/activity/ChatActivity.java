/*
 * Shows a chat with one contact named by the launching Intent's "te_id", "phone" and "title"
 * extras, and keeps it current by polling. onCreate inflates the layout and calls initActionbar,
 * which reads the extras before calling initView, so te_id is set when initView sends the first
 * refresh. Each reply to refresh arrives on the handler as message 10001, which redraws the list
 * and restarts the five-second timer whose finish calls refresh again. A send posts the message,
 * and its reply (10002) triggers a fresh refresh.
 */
package com.peltatix.babyonline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.babyonline.R;
import com.peltatix.babyonline.adapter.ChatListAdapter;
import com.peltatix.babyonline.bean.Chat;
import com.peltatix.babyonline.utils.Util;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity {
	private Toolbar toolbar;
	private ListView mListView;
	private EditText et_send_message;
	private AppCompatButton btn_send;
	List<Chat> chatList;
	ChatListAdapter chatListAdapter;
	String te_id;
	String phone;

	/**
	 * Set in onDestroy so that a timer finishing after the activity is gone does not start another
	 * request.
	 */
	boolean isDestory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(mContext,R.layout.activity_chat,null);
		setContentView(rootView);
		initActionbar();
	}

	/**
	 * Routes request replies by the what code given to Post, with msg.obj holding the response
	 * text.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what){
				case 10001:
					updateList(msg.obj.toString());
					// Restarting only after a reply keeps one poll pending at a time: the next
					// request goes out five seconds after the previous reply is shown.
					countDownTimer.start();
					break;
				case 10002:
					// After a send, this reloads the conversation so the new message appears, and
					// that reload's reply restarts the timer.
					refresh();
					break;
			}
		}
	};

	// Polls the conversation every 5 seconds
	CountDownTimer countDownTimer = new CountDownTimer(5000, 5000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if(!isDestory) {
				refresh();
			}
		}
	};

	@Override
	public void initView() {
		super.initView();
		chatList = new ArrayList<>();

		mListView = (ListView) findViewById(R.id.mListView);
		et_send_message = (EditText) findViewById(R.id.et_send_message);
		btn_send = (AppCompatButton) findViewById(R.id.btn_send);

		chatListAdapter = new ChatListAdapter(chatList);
		mListView.setAdapter(chatListAdapter);

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input sends nothing and leaves the timer running.
				if(!et_send_message.getText().toString().isEmpty()) {
					// Stops a poll from firing while the send is pending; the reload after the
					// send restarts the timer.
					countDownTimer.cancel();
					sendMessage(et_send_message.getText().toString());
				}
			}
		});

		refresh();
	}

	/**
	 * Posts the current user and the contact's te_id, and the reply comes back as message 10001.
	 */
	private void refresh(){
		RequestParams params = new RequestParams();
		params.put("user_id", Util.UserInfo.user_id);
		params.put("te_id", te_id);
		Post("http://server.example/baby/index.php/Index/Action/liuyan", params, handler, 10001);
	}

	/**
	 * Replaces the whole list with the reply's "list" array, so when that key is absent the list
	 * ends up empty rather than keeping older messages.
	 */
	private void updateList(String data){
		JSONObject rootObject = JSON.parseObject(data);
		chatList.clear();
		if(rootObject.get("list")!=null){
			chatList.addAll(JSON.parseArray(rootObject.getString("list"),Chat.class));
		}
		chatListAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getBottom());
	}

	/**
	 * Posts the content with type "1" and te_id as both te_id and js_userid, then clears the input
	 * at once, before the reply arrives.
	 */
	private void sendMessage(String content){
		RequestParams params = new RequestParams();
		params.put("user_id", Util.UserInfo.user_id);
		params.put("te_id", te_id);
		params.put("js_userid", te_id);
		params.put("type", "1");
		params.put("content", content);
		Post("http://server.example/baby/index.php/Index/Action/liuyaninfo", params, handler, 10002);
		et_send_message.setText("");
	}

	@Override
	public void initActionbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		super.initActionbar();
		setTitle(getIntent().getStringExtra("title"));
		// te_id and phone must be read before initView, because the refresh in initView sends
		// te_id.
		te_id = getIntent().getStringExtra("te_id");
		phone = getIntent().getStringExtra("phone");
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()){
			case R.id.menu_user_info:
				Intent intent = new Intent(mContext,UserInfoActivity.class);
				intent.putExtra("te_id",te_id);
				startActivity(intent);
				break;
			case R.id.menu_call:
				// Builds the prompt from the current toolbar title and a "tel:" URI from the phone
				// extra.
				Util.consultCall(mContext,"打电话给"+getSupportActionBar().getTitle(),"tel:"+phone,phone);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that arrives after this still restarts the timer, but its onFinish sees the flag
		// and stops the polling chain.
		isDestory = true;
		countDownTimer.cancel();
	}
}
