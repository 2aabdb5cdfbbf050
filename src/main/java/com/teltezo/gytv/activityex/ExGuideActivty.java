/*
 * Runs a five-page welcome guide inside one container and then hands over to MainActivity.
 * onCreate inflates all five pages once, and initView finds each page's next button inside its own
 * inflated page. changeView then shows the first page, which needs welcomeLayout to be set
 * already. Each next button swaps in the following page, and the fifth starts MainActivity and
 * closes the guide.
 */
package com.teltezo.gytv.activityex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltezo.gytv.R;
import com.teltezo.gytv.module.MainActivity;

public class ExGuideActivty extends ExBaseActivity implements View.OnClickListener {
	private LinearLayout welcomeLayout;

	private Button nextBtn1;
	private Button nextBtn2;
	private Button nextBtn3;
	private Button nextBtn4;
	private Button nextBtn5;

	private View welcomeView1;
	private View welcomeView2;
	private View welcomeView3;
	private View welcomeView4;
	private View welcomeView5;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_layout_welcome);
		inflater = LayoutInflater.from(this);
		// The pages are inflated with no parent, so each one can be attached to welcomeLayout
		// later by changeView.
		welcomeView1 = inflater.inflate(R.layout.ex_layout_welcome1, null);
		welcomeView2 = inflater.inflate(R.layout.ex_layout_welcome2, null);
		welcomeView3 = inflater.inflate(R.layout.ex_layout_welcome3, null);
		welcomeView4 = inflater.inflate(R.layout.ex_layout_welcome4, null);
		welcomeView5 = inflater.inflate(R.layout.ex_layout_welcome5, null);
		initView();
		changeView(welcomeView1);
	}

	private void initView() {
		welcomeLayout = (LinearLayout) findViewById(R.id.welcomeLayout);

		// These lookups run on the detached page views, not the activity, because the buttons are
		// not part of the activity layout until a page is shown.
		nextBtn1 = (Button) welcomeView1.findViewById(R.id.nextBtn1);
		nextBtn2 = (Button) welcomeView2.findViewById(R.id.nextBtn2);
		nextBtn3 = (Button) welcomeView3.findViewById(R.id.nextBtn3);
		nextBtn4 = (Button) welcomeView4.findViewById(R.id.nextBtn4);
		nextBtn5 = (Button) welcomeView5.findViewById(R.id.nextBtn5);

		nextBtn1.setOnClickListener(this);
		nextBtn2.setOnClickListener(this);
		nextBtn3.setOnClickListener(this);
		nextBtn4.setOnClickListener(this);
		nextBtn5.setOnClickListener(this);
	}

	private void changeView(View child) {
		// The container holds exactly one page at a time, so the previous page must be detached
		// before the next one is added.
		welcomeLayout.removeAllViews();
		welcomeLayout.addView(child);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextBtn1:
			changeView(welcomeView2);
			break;
		case R.id.nextBtn2:
			changeView(welcomeView3);
			break;
		case R.id.nextBtn3:
			changeView(welcomeView4);
			break;
		case R.id.nextBtn4:
			changeView(welcomeView5);
			break;
		case R.id.nextBtn5:
			// Calling finish afterwards takes the guide off the back stack, so Back from
			// MainActivity does not return to it.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
