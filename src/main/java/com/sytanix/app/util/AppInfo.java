/*
 * Reads the installed versionName from the package manager, or returns an empty string if it
 * cannot.
 */
package com.sytanix.app.util;

import android.content.Context;

public class AppInfo {
	/**
	 * 获取当前版本名称（清单中的 versionName）
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
