/*
 * Keeps every live activity in a static list, adding it in onCreate and removing it in onDestroy,
 * so finishAll can close them all at once. Before any subclass code runs, it also lets the main
 * thread make network calls.
 */
package com.sytanix.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：记录打开的界面，注销时统一关闭
 */
public class BaseActivity extends Activity {
	private static List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 各界面在主线程上访问服务器：允许之
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build());
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * 关闭所有打开的界面
	 */
	public static void finishAll() {
		// Loops over a copy so removals made in onDestroy cannot change the list while it is being
		// walked.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
