/*
 * Copies the tab, id, name and title extras of a broadcast into static fields, then opens
 * MenuActivity in a new task.
 */
package com.sytanix.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytanix.app.ui.MenuActivity;

/**
 * 推送消息接收器。推送服务本身未重建：带 tab、id、name、title 附加数据的广播代替它。
 * 收到后记下消息并打开主菜单，由主菜单跳转到对应详情。
 */
public class MessageReceiver extends BroadcastReceiver {
	public static int tab;
	public static int id;
	public static String name;
	public static String title;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras read as 0 for the numbers and null for the strings.
		tab = intent.getIntExtra("tab", 0);
		id = intent.getIntExtra("id", 0);
		name = intent.getStringExtra("name");
		title = intent.getStringExtra("title");
		Intent i = new Intent(context, MenuActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
