/*
 * Checks the server for a newer version without a layout of its own. onCreate fetches the version
 * JSON and compares its version string with the installed one, then either shows a toast and
 * finishes or opens a download dialog. Every path, including each dialog button and cancel, ends
 * in finish(), so the activity never stays on screen after the check.
 */
package com.sytanix.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.util.AppInfo;
import com.sytanix.app.util.HttpUtil;

import org.json.JSONObject;

/**
 * 检查更新：没有布局，用对话框提示
 */
public class AppUpdateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String version, url;
		try {
			// Any network or JSON error, including a missing version or url field, goes to the
			// catch below.
			JSONObject jo = new JSONObject(new HttpUtil().getJson(PublicStatic.getProperties("portUrl") + "app/version"));
			version = jo.getString("version");
			url = jo.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "检查更新失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// This is plain string equality, so any difference counts as new, not only a higher
		// number. AppInfo returns an empty string when it cannot read the installed version.
		if (version.equals(AppInfo.getVersion(this))) {
			Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 发现新版本：下载交给系统
		new AlertDialog.Builder(this).setTitle("发现新版本 " + version).setMessage(url)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
