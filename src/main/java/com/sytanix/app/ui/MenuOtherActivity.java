/*
 * Sub-menu reached from the home screen's third tile. Each handler opens one list or tool screen,
 * and the list screens receive the title to show under the "name" extra. back finishes this
 * screen, while index starts a new MenuActivity and then finishes this one.
 */
package com.sytanix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytanix.app.R;
import com.sytanix.app.activity.BaseActivity;
import com.sytanix.app.activity.LcjznActivity;
import com.sytanix.app.activity.PppListActivity;
import com.sytanix.app.activity.QueryActivity;
import com.sytanix.app.activity.ReadyListActivity;
import com.sytanix.app.activity.ResultListActivity;
import com.sytanix.app.activity.TransferListActivity;

public class MenuOtherActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_other);
		TextView title = (TextView) findViewById(R.id.textView_TitleBar);
		title.setText("其它信息");
	}

	/**
	 * The four list handlers differ only in target class and name; none passes a type or id,
	 * unlike the home menu's first two tiles.
	 */
	public void onClickZPppxm(View view) {
		Intent intent = new Intent(this, PppListActivity.class);
		Bundle b = new Bundle();
		b.putString("name", "PPP项目");
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onClickZrdk(View view) {
		Intent intent = new Intent(this, TransferListActivity.class);
		Bundle b = new Bundle();
		b.putString("name", "转让地块");
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onClickYggdk(View view) {
		Intent intent = new Intent(this, ReadyListActivity.class);
		Bundle b = new Bundle();
		b.putString("name", "预公告地块");
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onClickCjxx(View view) {
		Intent intent = new Intent(this, ResultListActivity.class);
		Bundle b = new Bundle();
		b.putString("name", "成交信息");
		intent.putExtras(b);
		startActivity(intent);
	}
	/**
	 * QueryActivity and LcjznActivity are started with no extras at all.
	 */
	public void onClickSscx(View view) {
		startActivity(new Intent(this, QueryActivity.class));
	}
	public void onClickLcjzn(View view) {
		startActivity(new Intent(this, LcjznActivity.class));
	}


	public void back(View view) {
		finish();
	}
	/**
	 * A new MenuActivity repeats its onCreate, so a pending MessageReceiver.tab or a still-set
	 * first-launch flag acts again.
	 */
	public void index(View view) {
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}
}
