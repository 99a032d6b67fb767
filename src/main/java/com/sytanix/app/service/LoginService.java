/*
 * Posts the phone and password to portUrl + "/app/login" and maps the reply to a status code. A
 * reply of "0" is a rejection. Any other reply is kept as the user id in LoginActivity.id, which
 * the home menu checks before it opens the personal page.
 */
package com.sytanix.app.service;

import com.sytanix.app.activity.LoginActivity;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.util.HttpUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class LoginService {
	// 登录成功
	public static final int LOGIN_SUCCESS = 1;
	// 登录失败
	public static final int LOGIN_FAILURE = 0;
	// 连接失败
	public static final int CONN_FAILURE = -1;
	// 服务器错误
	public static final int LOGIN_SERVER_ERROR = 500;

	public int login(String phone, String password) {
		int state;
		String path = PublicStatic.getProperties("portUrl") + "/app/login";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("pwd", password);
		try {
			HttpUtil hu = new HttpUtil();
			// 密码放在 POST 表单中，不进地址
			String result = hu.sendPostRequest(path, params);
			if (result.equals("0")) {
				state = LOGIN_FAILURE;
			} else {
				LoginActivity.id = result;
				state = LOGIN_SUCCESS;
			}
		} catch (ConnectException e) {
			// ConnectException is caught ahead of the general handler, so a ConnectException from
			// HttpUtil yields CONN_FAILURE instead of LOGIN_SERVER_ERROR.
			state = CONN_FAILURE;
		} catch (Exception e) {
			e.printStackTrace();
			state = LOGIN_SERVER_ERROR;
		}
		return state;
	}

}
