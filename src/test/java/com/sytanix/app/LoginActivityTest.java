/*
 * Checks login, registration, the my page and settings, both through the screens and through
 * LoginService, HttpUtil, UserDao and DatabaseManager. login() leaves a session cookie and sets
 * LoginActivity.id, and other test classes call it before anything that needs a user. press finds
 * a button by its label anywhere in the window. Some tests point portUrl in PublicStatic.p at a
 * missing path or at a local probe HttpServer, or stop the shared server, to reach each failure
 * branch in turn.
 */
package com.sytanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sytanix.app.activity.AppUpdateActivity;
import com.sytanix.app.activity.CollectListActivity;
import com.sytanix.app.activity.FileListActivity;
import com.sytanix.app.activity.LoginActivity;
import com.sytanix.app.activity.RegUserActivity;
import com.sytanix.app.activity.SettingsActivity;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.db.DatabaseManager;
import com.sytanix.app.db.UserDao;
import com.sytanix.app.service.LoginService;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.ui.MenuMyActivity;
import com.sytanix.app.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 登录（任务 11）、注册（任务 12）、我的（任务 13）、设置（任务 16）
 */
public class LoginActivityTest extends AppTest {
	/**
	 * Logging in with these credentials gives LoginActivity.id "1", which the tests compare
	 * against.
	 */
	static final String PHONE = "13800000000", PWD = "123456";

	/** 以已注册用户登录（保留会话 Cookie） */
	static void login() {
		// Asserting the result here makes any test that needs a session stop at once if login does
		// not succeed.
		assertEquals(LoginService.LOGIN_SUCCESS, new LoginService().login(PHONE, PWD));
	}

	/** 点击界面上写着 label 的按钮 */
	static void press(android.app.Activity a, String label) {
		// Walks every view under the decor view and clicks the first Button whose text equals
		// label. performClick returns false when no listener ran, so the assert also catches a
		// button with no handler, and fail covers a label that is not shown.
		for (View v : views(a.getWindow().getDecorView())) {
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
				assertTrue(label, v.performClick());
				return;
			}
		}
		fail("no button " + label);
	}

	static void type(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void loginOpensMyPageAndRemembersTheUser() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.editText_UserName, PHONE);
		type(login, R.id.editText_PassWord, PWD);
		((CheckBox) login.findViewById(R.id.ck_save_pwd)).setChecked(true);
		press(login, "登录");
		assertEquals("1", LoginActivity.id);
		assertTrue(login.isFinishing());
		follow(login, MenuMyActivity.class);

		// A new LoginActivity fills in both fields because the save-password box was ticked before
		// logging in.
		LoginActivity again = open(LoginActivity.class, new Intent());
		assertEquals(PHONE, text(again, R.id.editText_UserName));
		assertEquals(PWD, text(again, R.id.editText_PassWord));
	}

	@Test
	public void loginSaysWhatWentWrong() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.editText_UserName, PHONE);
		type(login, R.id.editText_PassWord, "654321");
		press(login, "登录");
		// Three failures, each with its own toast, in this order: wrong password, a portUrl path
		// the server does not serve, then the server stopped.
		assertEquals("手机号或密码错误...", toast());
		PublicStatic.p.setProperty("portUrl", "http://localhost:" + server.getPort() + "/none/");
		press(login, "登录");
		assertEquals("服务器错误，请稍后再试...", toast());
		server.stop();
		press(login, "登录");
		assertEquals("无法连接到服务器，请检查网络...", toast());
		// None of the failures set a user or close the screen.
		assertNull(LoginActivity.id);
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginServiceTellsItsFourResults() {
		// A wrong password gives LOGIN_FAILURE and leaves LoginActivity.id null.
		assertEquals(LoginService.LOGIN_FAILURE, new LoginService().login(PHONE, "x"));
		assertNull(LoginActivity.id);
		login();
		assertEquals("1", LoginActivity.id);
		PublicStatic.p.setProperty("portUrl", "http://localhost:" + server.getPort() + "/none/");
		assertEquals(LoginService.LOGIN_SERVER_ERROR, new LoginService().login(PHONE, PWD));
		server.stop();
		assertEquals(LoginService.CONN_FAILURE, new LoginService().login(PHONE, PWD));
	}

	@Test
	public void loginSendsThePasswordInTheFormNotTheAddress() throws Exception {
		final StringBuilder seen = new StringBuilder();
		// The probe records the request URI and body joined by |, and answers with the single
		// character 7, which the assert below shows LoginService treats as success.
		HttpServer probe = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		probe.createContext("/", ex -> {
			Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
			seen.append(ex.getRequestURI()).append('|').append(body.hasNext() ? body.next() : "");
			ex.sendResponseHeaders(200, 1);
			ex.getResponseBody().write('7');
			ex.close();
		});
		probe.start();
		PublicStatic.p.setProperty("portUrl", "http://localhost:" + probe.getAddress().getPort() + "/");
		try {
			assertEquals(LoginService.LOGIN_SUCCESS, new LoginService().login(PHONE, PWD));
		} finally {
			probe.stop(0);
		}
		// Limit -1 keeps an empty trailing part, so a request with no body still splits into two
		// elements.
		String[] addressAndForm = seen.toString().split("\\|", -1);
		assertFalse(seen.toString(), addressAndForm[0].contains(PWD));
		assertTrue(seen.toString(), addressAndForm[1].contains("pwd=" + PWD));
	}

	@Test
	public void httpUtilKeepsTheSessionCookie() throws Exception {
		// The same URL answers 0 before login and 1 after, so a new HttpUtil still sends the
		// cookie from login; the favourite then appears in the collect query.
		String url = PublicStatic.getProperties("portUrl") + "app/infocollect/1/103";
		assertEquals("0", new HttpUtil().getJson(url));
		login();
		assertEquals("1", new HttpUtil().getJson(url));
		assertTrue(new HttpUtil().getJson(PublicStatic.getProperties("portUrl") + "app/collect/query").contains("\"id\":103"));
	}

	@Test
	public void userDaoSavesThenUpdatesThroughCountedOpens() {
		// UserDao works through the DatabaseManager singleton, which must be initialized first.
		DatabaseManager.initializeInstance(RuntimeEnvironment.getApplication());
		UserDao dao = new UserDao();
		// Saving the same phone twice replaces the password instead of adding a row, as the
		// one-row count below confirms.
		dao.saveUserInfo("13911112222", "aaaaaa");
		dao.saveUserInfo("13911112222", "bbbbbb");
		assertEquals("bbbbbb", dao.getUser("13911112222")[1]);
		assertEquals("13911112222", dao.getUser()[0]);
		DatabaseManager m = DatabaseManager.getInstance();
		android.database.sqlite.SQLiteDatabase db = m.openDatabase();
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, UserDao.TABLE_NAME));
		// Opens are counted: two opens need two closes, and the database closes only on the last
		// one.
		m.openDatabase();
		m.closeDatabase();
		assertTrue(db.isOpen());
		m.closeDatabase();
		assertFalse(db.isOpen());
	}

	@Test
	public void registrationChecksPasswordsThenLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.editText_UserName, "13911112222");
		press(login, "注册");
		RegUserActivity reg = follow(login, RegUserActivity.class);
		assertEquals("13911112222", text(reg, R.id.phone));
		for (View v : views(reg.getWindow().getDecorView())) {
			// The register screen shows no 首页 button.
			assertFalse(v instanceof Button && "首页".equals(((Button) v).getText().toString()));
		}
		View btn = reg.findViewById(R.id.btn_reg);
		// With pwd at 12345 the button is off, and at 1234567 it is on while pwd1 stays 123456;
		// the two fields are compared only when the button is clicked.
		type(reg, R.id.pwd, "12345");
		type(reg, R.id.pwd1, "123456");
		assertFalse(btn.isEnabled());
		type(reg, R.id.pwd, "1234567");
		assertTrue(btn.isEnabled());
		btn.performClick();
		assertEquals("两次输入密码不一致...", toast());
		type(reg, R.id.pwd1, "1234567");
		btn.performClick();
		assertEquals("用户注册成功.", toast());
		// The test waits three seconds before checking that MenuMyActivity was started and that
		// the new user has id 2.
		Thread.sleep(3000);
		started(reg, MenuMyActivity.class);
		assertEquals("2", LoginActivity.id);

		Bundle b = new Bundle();
		b.putString("phone", PHONE);
		RegUserActivity known = open(RegUserActivity.class, b);
		type(known, R.id.pwd, PWD);
		type(known, R.id.pwd1, PWD);
		known.findViewById(R.id.btn_reg).performClick();
		assertEquals("手机号已注册...", toast());
	}

	@Test
	public void myPageOpensItsThreeScreens() {
		login();
		MenuMyActivity my = open(MenuMyActivity.class, new Intent());
		press(my, "我的收藏");
		started(my, CollectListActivity.class);
		press(my, "资料下载");
		Intent files = started(my, FileListActivity.class);
		// The file list is opened for column 19.
		assertEquals(19, files.getIntExtra("columnId", 0));
		press(my, "设置");
		started(my, SettingsActivity.class);
		// 首页 starts MenuActivity and finishes the my page; 返回 on a second my page only finishes
		// it.
		press(my, "首页");
		started(my, MenuActivity.class);
		assertTrue(my.isFinishing());
		MenuMyActivity other = open(MenuMyActivity.class, new Intent());
		press(other, "返回");
		assertTrue(other.isFinishing());
	}

	@Test
	public void settingsShowsVersionChecksUpdateAndLogsOut() {
		login();
		MenuMyActivity my = open(MenuMyActivity.class, new Intent());
		SettingsActivity settings = open(SettingsActivity.class, new Intent());
		assertEquals("当前版本：1.0", text(settings, R.id.textView_appVersion));
		press(settings, "检查更新");
		AppUpdateActivity update = follow(settings, AppUpdateActivity.class);
		// The update dialog offers version 1.1, and its positive button starts a view of the apk
		// address.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/app/apk/sytanix-app-1.1.apk"));

		// Logging out clears LoginActivity.id, returns to MenuActivity, and finishes both the
		// settings screen and the my page opened earlier.
		press(settings, "注销");
		assertNull(LoginActivity.id);
		started(settings, MenuActivity.class);
		assertTrue(settings.isFinishing());
		assertTrue(my.isFinishing());
	}
}
