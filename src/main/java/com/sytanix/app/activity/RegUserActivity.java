/*
 * Collects a password twice for the phone number handed in by the previous screen and registers it
 * with the server, then logs in and opens the personal menu. The two text watchers keep the
 * register button enabled only while both fields hold at least six characters. The click handler
 * checks that the fields match, posts phone and password to the regUser endpoint and reads the
 * reply as a status string. "1" shows a success toast and schedules a one-shot timer that logs in
 * two seconds later, while "-1" reports that the number is already registered.
 */
package com.sytanix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanix.app.R;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.service.LoginService;
import com.sytanix.app.ui.MenuMyActivity;
import com.sytanix.app.util.HttpUtil;
import com.sytanix.app.view.AlwaysMarqueeTextView;
import com.sytanix.app.widget.MyToast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class RegUserActivity extends BaseActivity {
	private EditText etUserPwd;
	private EditText etUserPwd1;
	private Button btnReg;
	/**
	 * Set from the first field when the button is clicked, and read later by the timer task, which
	 * runs after the click handler has returned.
	 */
	private String pwd;

	/**
	 * Comes from the "phone" extra; getExtras() is dereferenced directly, so the launching intent
	 * must carry extras.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg_user);
		Bundle b = getIntent().getExtras();
		phone = b.getString("phone");
		AlwaysMarqueeTextView title = (AlwaysMarqueeTextView) findViewById(R.id.textView_TitleBar);
		title.setText("账号信息");

		TextView tv1 = (TextView) findViewById(R.id.phone);
		tv1.setText(phone);

		etUserPwd = (EditText) findViewById(R.id.pwd);
		etUserPwd1 = (EditText) findViewById(R.id.pwd1);
		btnReg = (Button) findViewById(R.id.btn_reg);

		etUserPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both fields are checked so that editing either one re-evaluates the pair; e.g.
				// lengths 6 and 5 keep the button disabled until the second field also reaches 6.
				if (s.length() >= 6 && etUserPwd1.getText().length() >= 6) {
					btnReg.setEnabled(true);
					btnReg.setBackgroundResource(R.drawable.smssdk_btn_enable);
				} else {
					btnReg.setEnabled(false);
					btnReg.setBackgroundResource(R.drawable.smssdk_btn_disenable);
				}
			}
		});

		etUserPwd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirror of the first watcher with the two fields swapped; both must apply the
				// same rule, or the button state would depend on which field was edited last.
				if (s.length() >= 6 && etUserPwd.getText().length() >= 6) {
					btnReg.setEnabled(true);
					btnReg.setBackgroundResource(R.drawable.smssdk_btn_enable);
				} else {
					btnReg.setEnabled(false);
					btnReg.setBackgroundResource(R.drawable.smssdk_btn_disenable);
				}
			}
		});

		// 注册按钮的 点击事件
		btnReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 与登录一致，密码不去空格
				String pwd1 = etUserPwd.getText().toString();
				String pwd2 = etUserPwd1.getText().toString();
				// Only equality is checked here; the six-character minimum already holds, because
				// the button is enabled only in that state.
				if (pwd1.equals(pwd2)) {
					String path = PublicStatic.getProperties("portUrl") + "/app/regUser";
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					pwd = pwd1;
					params.put("pwd", pwd);
					try {
						HttpUtil httpUtil = new HttpUtil();
						// The reply is compared as a plain string, not parsed as JSON: "1" is
						// success, "-1" is a duplicate phone, and any other reply or an exception
						// shows the generic failure toast.
						String strjson = httpUtil.sendPostRequest(path, params);

						if ("1".equals(strjson)) {
							MyToast.createToast(RegUserActivity.this, "用户注册成功.", 500);
							// The timer is final so that the task can cancel it from inside run();
							// the two-second delay lets the success toast show before the screen
							// changes.
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									// Login runs before the menu is started, so the menu opens
									// after the login attempt; if either call throws, the trace is
									// printed and the screen still closes.
									try {
										// 登录成功时 LoginService 设置 LoginActivity.id
										new LoginService().login(phone, pwd);
										startActivity(new Intent(RegUserActivity.this, MenuMyActivity.class));
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Runs whether or not the login call threw.
									finish();
									// 结束 Timer 的线程
									timer.cancel();
								}
							}, 2000);
						} else if ("-1".equals(strjson)) {
							MyToast.createToast(RegUserActivity.this, "手机号已注册...", 500);
						} else {
							MyToast.createToast(RegUserActivity.this, "注册失败...", 500);
						}
					} catch (Exception e) {
						MyToast.createToast(RegUserActivity.this, "注册失败...", 500);
					}
				} else {
					MyToast.createToast(RegUserActivity.this, "两次输入密码不一致...", 500);
				}
			}
		});
	}

	/**
	 * Leaves without registering; nothing has been sent unless the button was clicked.
	 */
	public void back(View v) {
		this.finish();
	}
}
