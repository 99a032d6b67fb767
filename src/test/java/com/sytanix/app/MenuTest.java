/*
 * Tests the main menu and push notices. It covers the four tiles found by tiles(), the first-start
 * report sent to the server, the two-press back exit, and a MessageReceiver broadcast that passes
 * through MenuActivity to the detail screen for its tab. The first-start test points portUrl at a
 * local spy server to count requests and choose the answer, and reads the FIRST flag from shared
 * preferences between openings.
 */
package com.sytanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sytanix.app.activity.LoginActivity;
import com.sytanix.app.activity.PppInfoActivity;
import com.sytanix.app.activity.ReadyInfoActivity;
import com.sytanix.app.activity.ResultInfoActivity;
import com.sytanix.app.activity.TosellInfoActivity;
import com.sytanix.app.activity.TosellListActivity;
import com.sytanix.app.activity.TransferInfoActivity;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.receiver.MessageReceiver;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.ui.MenuMyActivity;
import com.sytanix.app.ui.MenuOtherActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * 主菜单（任务 1）与推送消息（任务 17）
 */
public class MenuTest extends AppTest {

	/** 菜单中的四个菜单块，按添加顺序 */
	static List<View> tiles(MenuActivity menu) {
		// Tiles are the views under R.id.menu that have click listeners, in traversal order; the
		// tests click them by index, so they depend on that order.
		List<View> list = new ArrayList<View>();
		for (View v : views(menu.findViewById(R.id.menu))) {
			if (v.hasOnClickListeners()) {
				list.add(v);
			}
		}
		return list;
	}

	private static boolean first() {
		// FIRST defaults to true, so a missing key counts as a first start.
		return RuntimeEnvironment.getApplication().getSharedPreferences("jyzx_cqgtfw_app", Context.MODE_PRIVATE).getBoolean("FIRST", true);
	}

	@Test
	public void menuOpensItsFourTiles() {
		MenuActivity menu = open(MenuActivity.class, new Intent());
		List<View> tiles = tiles(menu);
		assertEquals(4, tiles.size());
		// Against the shared server, the first opening has already cleared the flag.
		assertFalse(first());

		tiles.get(0).performClick();
		assertEquals(1, started(menu, TosellListActivity.class).getIntExtra("type", 0));
		tiles.get(1).performClick();
		assertEquals(2, started(menu, TosellListActivity.class).getIntExtra("type", 0));
		tiles.get(2).performClick();
		started(menu, MenuOtherActivity.class);
		tiles.get(3).performClick();
		started(menu, LoginActivity.class);
		// Setting LoginActivity.id directly marks a user as logged in, so tile 3 now opens the my
		// page.
		LoginActivity.id = "1";
		tiles.get(3).performClick();
		started(menu, MenuMyActivity.class);
	}

	@Test
	public void firstStartIsRecordedOnceAndOnlyOnOne() throws IOException {
		final AtomicInteger hits = new AtomicInteger();
		final String[] answer = { "0" };
		HttpServer spy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		spy.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				hits.incrementAndGet();
				assertTrue(ex.getRequestURI().toString().contains("app/add?"));
				ex.sendResponseHeaders(200, answer[0].length());
				ex.getResponseBody().write(answer[0].getBytes());
				ex.close();
			}
		});
		spy.start();
		try {
			PublicStatic.p.setProperty("portUrl", "http://localhost:" + spy.getAddress().getPort() + "/");
			// Answer 0 keeps FIRST true, so the second opening reports again; answer 1 clears it,
			// and the third opening sends nothing, giving two hits.
			open(MenuActivity.class, new Intent());
			assertTrue(first());
			answer[0] = "1";
			open(MenuActivity.class, new Intent());
			assertFalse(first());
			open(MenuActivity.class, new Intent());
			assertEquals(2, hits.get());
		} finally {
			spy.stop(0);
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MenuActivity menu = open(MenuActivity.class, new Intent());
		LoginActivity.id = "1";
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast and keeps the session; the second finishes the
		// menu and clears LoginActivity.id.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序！", toast());
		assertFalse(menu.isFinishing());
		assertEquals("1", LoginActivity.id);
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(menu.isFinishing());
		assertNull(LoginActivity.id);
	}

	@Test
	public void pushNoticeOpensTheDetailOfItsTab() {
		Application app = RuntimeEnvironment.getApplication();
		// Index 0 is unused, so screens[tab] and ids[tab] line up with tab numbers 1 to 5.
		Class<?>[] screens = { null, TosellInfoActivity.class, PppInfoActivity.class, TransferInfoActivity.class,
				ReadyInfoActivity.class, ResultInfoActivity.class };
		int[] ids = { 0, 101, 201, 301, 401, 501 };
		for (int tab = 1; tab <= 5; tab++) {
			app.sendBroadcast(new Intent("com.sytanix.app.MESSAGE").setPackage(app.getPackageName())
					.putExtra("tab", tab).putExtra("id", ids[tab]).putExtra("name", "地块" + tab).putExtra("title", "推送"));
			idle(0);
			// The receiver starts MenuActivity with the notice extras, MenuActivity then starts
			// the detail, and MessageReceiver.tab is back at 0 afterwards.
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
			MenuActivity menu = open(MenuActivity.class, intent);
			Intent detail = started(menu, screens[tab]);
			assertEquals(ids[tab], detail.getIntExtra("id", 0));
			assertEquals("地块" + tab, detail.getStringExtra("name"));
			assertEquals(0, MessageReceiver.tab);
		}
	}
}
