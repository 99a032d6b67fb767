/*
 * Tests the guide list reached from MenuOtherActivity and the file list reached from the my page;
 * each checks a row's text, taps it, and inspects the Intent that follows. A guide row hands its
 * pictures to ImgShowActivity as one comma-separated extra, while a file row hands its server
 * address to the system with ACTION_VIEW.
 */
package com.sytanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.sytanix.app.activity.FileListActivity;
import com.sytanix.app.activity.ImgShowActivity;
import com.sytanix.app.activity.LcjznActivity;
import com.sytanix.app.ui.MenuMyActivity;
import com.sytanix.app.util.HttpUtil;

import org.junit.Test;

/**
 * 流程指南（任务 10）与资料下载（任务 15）
 */
public class GuideAndFileTest extends AppTest {

	@Test
	public void guideListsEntriesAndOpensTheirPictures() throws Exception {
		LcjznActivity guide = ListTest.fromOtherMenu("onClickLcjzn", LcjznActivity.class);
		ListView lv = (ListView) guide.findViewById(R.id.lcjzns_list);
		assertEquals(3, lv.getAdapter().getCount());
		{
			android.view.View row = lv.getAdapter().getView(1, null, lv);
			assertEquals("土地转让办理流程", ((android.widget.TextView) row.findViewById(R.id.item_news_title)).getText().toString());
		}
		// Position 1 is the second guide, whose two pictures arrive joined by a comma.
		lv.performItemClick(null, 1, 1);
		Intent show = started(guide, ImgShowActivity.class);
		assertEquals("lc3.png,lc4.png", show.getStringExtra("imgs"));
	}

	@Test
	public void documentRowHandsItsAddressToTheSystem() throws Exception {
		LoginActivityTest.login();
		MenuMyActivity my = open(MenuMyActivity.class, new Intent());
		LoginActivityTest.press(my, "资料下载");
		FileListActivity files = follow(my, FileListActivity.class);
		assertEquals("资料下载", text(files, R.id.textView_TitleBar));
		ListView lv = ListTest.list(files);
		assertEquals(5, rows(lv));
		// The first page holds five files and one more loads to make six, so index 5 exists only
		// after loadMore.
		ListTest.loadMore(files);
		assertEquals(6, rows(lv));
		assertEquals("成交结果公示办法", rowText(lv, 5, R.id.item_news_title));
		clickRow(lv, 5);
		Intent view = org.robolectric.Shadows.shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("app/file/606"));
		// The address must serve the document text itself, which the test reads back through
		// HttpUtil.
		assertTrue(new HttpUtil().getJson(view.getDataString()).startsWith("成交结果应当在交易结束后十个工作日内公示"));
	}
}
