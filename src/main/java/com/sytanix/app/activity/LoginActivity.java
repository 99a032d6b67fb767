/*
 * Logs a user in by phone and password through LoginService and can remember them in the local
 * database. onCreate fills in the form from UserDao after initialising DatabaseManager. login
 * checks the input, branches on the service's result code, and on success stores the credentials
 * if asked and goes to MenuMyActivity. register passes the typed phone to RegUserActivity.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.app.R;
import com.sytanix.app.db.DatabaseManager;
import com.sytanix.app.db.UserDao;
import com.sytanix.app.service.LoginService;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.ui.MenuMyActivity;
import com.sytanix.app.widget.MyToast;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	// 登录用户 id，null 表示未登录（LoginService 设置）
	public static String id;

	private EditText etPhone;
	private EditText etPwd;
	private CheckBox ckSavePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.textView_TitleBar)).setText("登录");
		etPhone = (EditText) findViewById(R.id.editText_UserName);
		etPwd = (EditText) findViewById(R.id.editText_PassWord);
		ckSavePwd = (CheckBox) findViewById(R.id.ck_save_pwd);

		// 读取保存的用户
		DatabaseManager.initializeInstance(getApplicationContext());
		try {
			String[] user = new UserDao().getUser();
			// A null name means nothing was saved; the checkbox is ticked only when a user is
			// restored.
			if (user[0] != null) {
				etPhone.setText(user[0]);
				etPwd.setText(user[1]);
				ckSavePwd.setChecked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录按钮
	 */
	public void login(View view) {
		// The phone is trimmed but the password is taken as typed, so spaces count.
		String phone = etPhone.getText().toString().trim();
		String pwd = etPwd.getText().toString();
		if (phone.length() == 0 || pwd.length() == 0) {
			MyToast.createToast(this, getString(R.string.msg_login_notnull), Toast.LENGTH_SHORT);
			return;
		}
		switch (new LoginService().login(phone, pwd)) {
		case LoginService.LOGIN_SUCCESS:
			if (ckSavePwd.isChecked()) {
				// Credentials are written only when the box is ticked.
				new UserDao().saveUserInfo(phone, pwd);
			}
			MyToast.createToast(this, getString(R.string.msg_login_success), Toast.LENGTH_SHORT);
			startActivity(new Intent(this, MenuMyActivity.class));
			finish();
			break;
		case LoginService.LOGIN_FAILURE:
			MyToast.createToast(this, getString(R.string.msg_login_failure), Toast.LENGTH_SHORT);
			break;
		case LoginService.CONN_FAILURE:
			MyToast.createToast(this, getString(R.string.msg_login_checkerr), Toast.LENGTH_SHORT);
			break;
		// Any other result code gets the generic server-error message.
		default:
			MyToast.createToast(this, getString(R.string.msg_server_error), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 注册按钮：第一步为手机号（原为短信验证码，未重建），下一步设置密码
	 */
	public void register(View view) {
		Intent intent = new Intent(this, RegUserActivity.class);
		// The phone field is passed as typed, and may be empty.
		intent.putExtra("phone", etPhone.getText().toString());
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}

	public void index(View view) {
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}
}
