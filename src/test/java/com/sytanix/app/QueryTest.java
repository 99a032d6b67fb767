/*
 * Tests the search form QueryActivity, its hit list QueryListActivity, and the hit detail
 * QueryInfoActivity. form opens the search form through MenuOtherActivity, and select sets a
 * spinner by position. A search starts the hit list while the form stays open, so tests reset,
 * refill and search again on the same instance. Hits page like the other lists, and loading more
 * keeps the filters of the search that opened the list.
 */
package com.sytanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.Spinner;

import com.sytanix.app.activity.PppInfoActivity;
import com.sytanix.app.activity.QueryActivity;
import com.sytanix.app.activity.QueryInfoActivity;
import com.sytanix.app.activity.QueryListActivity;
import com.sytanix.app.activity.ReadyInfoActivity;
import com.sytanix.app.activity.ResultInfoActivity;
import com.sytanix.app.activity.TosellInfoActivity;
import com.sytanix.app.activity.TransferInfoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * 搜索查询（任务 8）与搜索结果详情（任务 9）
 */
public class QueryTest extends AppTest {

	static QueryActivity form() throws Exception {
		return ListTest.fromOtherMenu("onClickSscx", QueryActivity.class);
	}

	static void select(QueryActivity q, int id, int position) {
		((Spinner) q.findViewById(id)).setSelection(position);
	}

	@Test
	public void searchListsItsHitsAndPagesWithTheSameFilters() throws Exception {
		QueryActivity q = form();
		// The state spinner has three choices, and the tab spinner puts 成交结果 at position 5, the
		// same number tab 5 has elsewhere.
		assertEquals(3, ((Spinner) q.findViewById(R.id.query_state)).getCount());
		assertEquals("成交结果", ((Spinner) q.findViewById(R.id.query_tab)).getItemAtPosition(5));
		LoginActivityTest.type(q, R.id.query_qy, "江北区");
		select(q, R.id.query_state, 1);
		select(q, R.id.query_type, 1);
		LoginActivityTest.press(q, "查询");
		QueryListActivity hits = follow(q, QueryListActivity.class);
		// Area 江北区 with state and type at position 1 matches three hits, one page, so the footer
		// reads all loaded.
		assertEquals(3, rows(ListTest.list(hits)));
		assertEquals("已加载全部", ListTest.footer(hits));

		// 重置 empties the text fields and puts the spinners back to position 0.
		LoginActivityTest.press(q, "重置");
		assertEquals("", text(q, R.id.query_qy));
		assertEquals(0, ((Spinner) q.findViewById(R.id.query_state)).getSelectedItemPosition());
		LoginActivityTest.press(q, "查询");
		hits = follow(q, QueryListActivity.class);
		ListView lv = ListTest.list(hits);
		// Without filters the first page has five hits, loadMore brings it to ten, and a pull
		// returns to five.
		assertEquals(5, rows(lv));
		ListTest.loadMore(hits);
		assertEquals(10, rows(lv));
		ListTest.pull(lv);
		idle(2);
		assertEquals(5, rows(ListTest.list(hits)));

		LoginActivityTest.type(q, R.id.query_qy, "万州区");
		LoginActivityTest.press(q, "查询");
		// When nothing matches, a toast appears and no list is opened.
		assertEquals("未检索到相关信息...", toast());
		assertNull(shadowOf(q).getNextStartedActivity());
	}

	@Test
	public void datePickerFillsTheDateFields() throws Exception {
		QueryActivity q = form();
		// Tapping end_date shows the picker under DATEPICKER_TAG; its done button, with the
		// default date, writes today as yyyy-MM-dd into end_date only.
		click(q, R.id.end_date);
		idle(0);
		DialogFragment picker = (DialogFragment) q.getSupportFragmentManager().findFragmentByTag(QueryActivity.DATEPICKER_TAG);
		picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(q, R.id.end_date));
		assertEquals("", text(q, R.id.start_date));
	}

	@Test
	public void hitOpensTheDetailOfItsTab() throws Exception {
		Class<?>[] byTab = { null, TosellInfoActivity.class, PppInfoActivity.class, TransferInfoActivity.class,
				ReadyInfoActivity.class, ResultInfoActivity.class };
		String[] titles = { null, "出让用地[工业]", null, "转让地块[商住]", "预公告地块", "成交结果[商住]" };
		QueryActivity q = form();
		// The keyword 区 matches at least one hit in every tab.
		LoginActivityTest.type(q, R.id.query_qwmh, "区");
		for (int tab = 1; tab <= 5; tab++) {
			select(q, R.id.query_tab, tab);
			LoginActivityTest.press(q, "查询");
			QueryListActivity hits = follow(q, QueryListActivity.class);
			clickRow(ListTest.list(hits), 0);
			Intent detail = started(hits, byTab[tab]);
			// titles[2] is null, so the title of the PPP hit is not checked.
			if (titles[tab] != null) {
				assertEquals(titles[tab], detail.getStringExtra("title"));
			}
		}
	}

	@Test
	public void hitDetailShowsFieldsAndLikesLocally() {
		Bundle b = new Bundle();
		b.putInt("tab", 5);
		b.putInt("id", 501);
		b.putString("name", "成交地块");
		// The detail picks its item from tab and id, and shows name in the title bar.
		QueryInfoActivity info = open(QueryInfoActivity.class, b);
		assertEquals("成交地块", text(info, R.id.textView_TitleBar));
		assertEquals("商住用地", text(info, R.id.type));
		assertTrue(text(info, R.id.resultMoney).length() > 0);
		assertEquals("阅读量(76)", text(info, R.id.pageviews));
		assertEquals("溢价率17.5%", text(info, R.id.remark));
		assertEquals(android.view.View.VISIBLE, info.findViewById(R.id.ll_remark).getVisibility());
		assertEquals("赞(11)", text(info, R.id.pointPraise));
		// Two taps raise the count only once, from 11 to 12.
		click(info, R.id.info_dz);
		click(info, R.id.info_dz);
		assertEquals("赞(12)", text(info, R.id.pointPraise));

		// Reusing the bundle with tab 2 and id 202 shows a PPP item together with its deadline.
		b.putInt("tab", 2);
		b.putInt("id", 202);
		info = open(QueryInfoActivity.class, b);
		assertEquals("交通运输", text(info, R.id.type));
		assertEquals("2026-05-30", text(info, R.id.deadline));
	}
}
