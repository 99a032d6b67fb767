/*
 * Sets the title of the personal page and opens the favourites, downloads or settings screens from
 * its click handlers. The back handler returns to the previous screen, and the index handler
 * returns to a fresh home menu.
 */
package com.sytanix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytanix.app.R;
import com.sytanix.app.activity.BaseActivity;
import com.sytanix.app.activity.CollectListActivity;
import com.sytanix.app.activity.FileListActivity;
import com.sytanix.app.activity.SettingsActivity;

public class MenuMyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_my);
		TextView title = (TextView) findViewById(R.id.textView_TitleBar);
		title.setText("我的");
	}

	public void onClickWdsc(View view) {
		startActivity(new Intent(this, CollectListActivity.class));
	}

	public void onClickZlxz(View view) {
		Intent intent = new Intent(this, FileListActivity.class);
		Bundle b = new Bundle();
		b.putInt("columnId", 19);
		b.putString("name", "资料下载");
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onClickSz(View view) {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	public void back(View view) {
		finish();
	}
	/**
	 * Unlike back, this starts a new MenuActivity, whose onCreate runs again, including its
	 * pending-message jump and first-launch check, before this screen closes.
	 */
	public void index(View view) {
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}

}
