/*
 * Settings screen that shows the app version and offers an update check, logout, back and home.
 * logout clears the static LoginActivity.id, opens the main menu and then calls finishAll,
 * ignoring any exception it throws.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.app.R;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.util.AppInfo;

public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_settings);
		TextView title = (TextView) findViewById(R.id.textView_TitleBar);
		title.setText("设置");
		TextView tview = (TextView) findViewById(R.id.textView_appVersion);
		tview.setText("当前版本：" + AppInfo.getVersion(this.getApplicationContext()));

	}

	public void updateVersion(View v) {
		startActivity(new Intent(SettingsActivity.this, AppUpdateActivity.class));
	}

	public void logout(View v) {
		Toast t = Toast.makeText(SettingsActivity.this, "注销登录成功...", Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
		// Other screens test this shared id for login, e.g. ResultInfoActivity sends the user to
		// the login screen while it is null.
		LoginActivity.id = null;
		startActivity(new Intent(SettingsActivity.this, MenuActivity.class));
		try {
			finishAll();
		} catch (Exception e) {
		}
	}

	public void back(View v) {
		this.finish();
	}

	public void index(View v) {
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		this.finish();
	}

}
