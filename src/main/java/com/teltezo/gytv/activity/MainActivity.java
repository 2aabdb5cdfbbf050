/*
 * Home screen with six text entries, each opening a module screen when tapped. The report and
 * personal entries check GytvCenter.isLogon first and open the login screen for users who aren't
 * logged in; the other four open without a check.
 */
package com.teltezo.gytv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltezo.UDroidLib;
import com.teltezo.activity.KBaseActivity;
import com.teltezo.gytv.R;
import com.teltezo.gytv.model.GytvCenter;

public class MainActivity extends KBaseActivity implements
		View.OnClickListener {
	private TextView yundianshi, baoliao, xinwen, quxian, lanmu, info;

	/**
	 * Routes each tap by view id; the target screen is started on top of this one, which stays in
	 * the back stack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 云电视
		case R.id.yundianshi:
			Intent yundian = new Intent(this, CloudTVModelActivity.class);
			startActivity(yundian);
			break;
		// 爆料
		case R.id.baoliao:
			// The report list needs a login; without one, the login screen opens instead.
			if (GytvCenter.isLogon()) {
				Intent logon = new Intent(this, BreakListActivity.class);
				startActivity(logon);
			} else {
				Intent logon = new Intent(this, UserLoginActivity.class);
				startActivity(logon);
			}
			break;
		// 新闻
		case R.id.xinwen:
			Intent xinwen = new Intent(this, InformationModelActivity.class);
			startActivity(xinwen);
			break;
		// 区县
		case R.id.quxian:
			Intent qu = new Intent(this, QuxianModelActivity.class);
			startActivity(qu);
			break;
		// 栏目
		case R.id.lanmu:
			Intent column = new Intent(this, ColumnModelActivity.class);
			startActivity(column);
			break;
		// 个人
		case R.id.info:
			// The personal screen has the same login check as the report entry.
			if (GytvCenter.isLogon()) {
			Intent infor = new Intent(this, UserMainActivity.class);
			startActivity(infor);
			}else {
				Intent logon = new Intent(this, UserLoginActivity.class);
				startActivity(logon);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		// 初始化框架
		UDroidLib.initialize(this, "yantv", false);
		yundianshi = (TextView) findViewById(R.id.yundianshi);
		baoliao = (TextView) findViewById(R.id.baoliao);
		xinwen = (TextView) findViewById(R.id.xinwen);
		quxian = (TextView) findViewById(R.id.quxian);
		lanmu = (TextView) findViewById(R.id.lanmu);
		info = (TextView) findViewById(R.id.info);
		// All six entries share this activity as listener, so onClick tells them apart by id.
		yundianshi.setOnClickListener(this);
		baoliao.setOnClickListener(this);
		xinwen.setOnClickListener(this);
		quxian.setOnClickListener(this);
		lanmu.setOnClickListener(this);
		info.setOnClickListener(this);
	}

}
