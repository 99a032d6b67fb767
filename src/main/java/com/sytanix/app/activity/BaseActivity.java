package com.sytanix.app.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：记录打开的界面，注销时统一关闭
 */
public class BaseActivity extends Activity {
	private static List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
