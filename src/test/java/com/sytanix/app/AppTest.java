/*
 * Base for the app's Robolectric tests. Before each test it starts an AppServer on a free port,
 * points portUrl at it, and resets the login id and pushed tab; after each test it stops the
 * server. The static helpers open activities, follow the intents they start, and read and click
 * views. They also address list rows past the XListView header, advance the main looper clock and
 * read the latest toast.
 */
package com.sytanix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.app.activity.LoginActivity;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.receiver.MessageReceiver;
import com.sytanix.stub.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试基类：每个测试一个新的服务器替身（空闲端口），portUrl 指向它；未登录、无推送。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getPort.
		server = AppServer.start(0);
		PublicStatic.p = new Properties();
		PublicStatic.p.setProperty("portUrl", "http://localhost:" + server.getPort() + "/");
		LoginActivity.id = null;
		MessageReceiver.tab = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 以 intent 打开界面 */
	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), c);
		// setup() takes the activity through create, start and resume, so the server calls in
		// onCreate run here.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> c, Bundle extras) {
		Intent intent = new Intent();
		if (extras != null) {
			intent.putExtras(extras);
		}
		return open(c, intent);
	}

	/** 取出 from 启动的下一个界面的 intent，并检查其目标 */
	protected static Intent started(Activity from, Class<?> expected) {
		// Takes the next started intent not yet read; if none was started, the getComponent call
		// fails on null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** 跟随 from 启动的下一个界面 */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return open(expected, started(from, expected));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 点击列表第 row 个数据行（第 0 行是下拉刷新头） */
	protected static void clickRow(ListView lv, int row) {
		// Data row 0 is adapter position 1, because position 0 is the refresh header.
		lv.performItemClick(null, row + 1, row + 1);
	}

	/** 列表中可见的数据行数（不含头和尾） */
	protected static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	protected static String rowText(ListView lv, int row, int id) {
		// Builds the row view fresh from the adapter, so it works for rows that are not on screen.
		View v = lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 视图树中的全部视图（先序） */
	protected static List<View> views(View v) {
		List<View> list = new ArrayList<View>();
		list.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				list.addAll(views(((ViewGroup) v).getChildAt(i)));
			}
		}
		return list;
	}

	protected static void idle(int seconds) {
		// Runs the tasks due within the given time, so idle(2) runs the 2 second delayed refresh
		// and load-more tasks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** 最近一个提示的文字（MyToast 或普通 Toast） */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View tip = t.getView() == null ? null : t.getView().findViewById(R.id.tipTextView);
		// A MyToast shows its text in a custom view with tipTextView; a plain Toast falls back to
		// its own text.
		return tip != null ? ((TextView) tip).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
