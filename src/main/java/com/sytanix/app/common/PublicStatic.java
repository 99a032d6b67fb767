/*
 * Loads the app properties file once, on the first lookup, and answers every later key lookup from
 * that shared static copy.
 */
package com.sytanix.app.common;

import com.sytanix.app.util.PropertiesUtil;

import java.util.Properties;

public class PublicStatic {
	public static Properties p;

	/**
	 * 获取配置文件信息
	 */
	public static String getProperties(String field) {
		if (p == null) {
			p = new PropertiesUtil().loadConfig("/assets/app.properties");
		}
		return p.getProperty(field);
	}
}
