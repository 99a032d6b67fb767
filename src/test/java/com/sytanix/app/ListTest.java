/*
 * Drives the list screens and the paging they share. A page holds five rows, and the footer reads
 * 查看更多 while more remain, 已加载全部 when all are loaded and 暂无数据 when the list is empty; a pull-down
 * goes back to the first page. The static helpers list, footer, loadMore, pull and fromOtherMenu
 * are reused by the other test classes, so changing how they find or drive a list changes those
 * tests too. Each test reaches its list through a menu, then taps a row and checks the detail that
 * opens.
 */
package com.sytanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sytanix.app.activity.CollectListActivity;
import com.sytanix.app.activity.PppInfoActivity;
import com.sytanix.app.activity.PppListActivity;
import com.sytanix.app.activity.ReadyInfoActivity;
import com.sytanix.app.activity.ReadyListActivity;
import com.sytanix.app.activity.ResultInfoActivity;
import com.sytanix.app.activity.ResultListActivity;
import com.sytanix.app.activity.TosellListActivity;
import com.sytanix.app.activity.TransferInfoActivity;
import com.sytanix.app.activity.TransferListActivity;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.ui.MenuOtherActivity;

import org.junit.Test;

/**
 * 各列表（任务 2、4、5、6、7）与分页规则
 */
public class ListTest extends AppTest {

	/**
	 * Every list screen uses the news_list id, so this one lookup serves them all.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.news_list);
	}

	static String footer(Activity a) {
		return text(a, R.id.xlistview_footer_hint_textview);
	}

	/** 点击列表底部“查看更多”，等待加载 */
	static void loadMore(Activity a) {
		ListView lv = list(a);
		// The footer is the adapter's last position, so clicking count - 1 is the same as tapping
		// 查看更多; the load has not finished when the click returns, so the helper waits with
		// idle(2).
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		idle(2);
	}

	/** 手指按住列表下拉后松开 */
	static void pull(ListView lv) {
		// Down at y 10, moves to 200 and 400, up at 400, all at x 50: a 390-pixel downward drag,
		// which the tests rely on to trigger a refresh.
		float[] ys = { 10, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, ys[i], 0));
		}
	}

	/** 其它信息菜单中按 handler 打开列表 */
	static <T extends Activity> T fromOtherMenu(String handler, Class<T> c) throws Exception {
		MenuOtherActivity other = open(MenuOtherActivity.class, new Intent());
		// Menu handlers are public methods taking a View, so one is looked up by name and invoked
		// with a null view instead of finding its button.
		MenuOtherActivity.class.getMethod(handler, android.view.View.class).invoke(other, (Object) null);
		return follow(other, c);
	}

	@Test
	public void saleListPagesRefreshesAndOpensItsRow() {
		MenuActivity menu = open(MenuActivity.class, new Intent());
		// Tile 1 opens the sale list for type 2, titled 出让工业用地.
		MenuTest.tiles(menu).get(1).performClick();
		TosellListActivity sale = follow(menu, TosellListActivity.class);
		assertEquals("出让工业用地", text(sale, R.id.textView_TitleBar));
		ListView lv = list(sale);
		assertEquals(5, rows(lv));
		assertEquals("查看更多", footer(sale));
		loadMore(sale);
		assertEquals(6, rows(lv));
		// After the sixth row the footer reads all loaded, and a further loadMore adds nothing.
		assertEquals("已加载全部", footer(sale));
		loadMore(sale);
		assertEquals(6, rows(lv));

		// A pull reloads page one, dropping back to five rows and restoring the 查看更多 footer.
		pull(list(sale));
		idle(2);
		assertEquals(5, rows(list(sale)));
		assertEquals("查看更多", footer(sale));

		String title = rowText(list(sale), 2, R.id.item_tab), place = rowText(list(sale), 2, R.id.item_news_title);
		clickRow(list(sale), 2);
		Intent detail = started(sale, com.sytanix.app.activity.TosellInfoActivity.class);
		// The name extra is the row's tab text and title text joined by two spaces.
		assertEquals(title + "  " + place, detail.getStringExtra("name"));
		assertEquals("出让用地[工业]", detail.getStringExtra("title"));
		assertEquals(109, detail.getIntExtra("id", 0));
	}

	@Test
	public void emptyListSaysThereIsNothing() {
		LoginActivityTest.login();
		CollectListActivity collect = open(CollectListActivity.class, (Bundle) null);
		// An empty favourites list shows 暂无数据, and tapping its footer starts nothing.
		assertEquals(0, rows(list(collect)));
		assertEquals("暂无数据", footer(collect));
		loadMore(collect);
		assertTrue(shadowOf(collect).getNextStartedActivity() == null);
	}

	@Test
	public void pppListOpensTheProjectDetail() throws Exception {
		PppListActivity ppp = fromOtherMenu("onClickZPppxm", PppListActivity.class);
		assertEquals("PPP项目", text(ppp, R.id.textView_TitleBar));
		assertEquals(5, rows(list(ppp)));
		loadMore(ppp);
		assertEquals(6, rows(list(ppp)));
		// Index 5 exists only after loadMore, so this opens the sixth project.
		clickRow(list(ppp), 5);
		PppInfoActivity info = follow(ppp, PppInfoActivity.class);
		assertEquals("巴南区公租房PPP项目", text(info, R.id.textView_TitleBar));
		assertEquals("巴南区公租房PPP项目", text(info, R.id.title));
		assertEquals("保障性安居工程", text(info, R.id.type));
		assertEquals("巴南区", text(info, R.id.localhost));
		assertEquals("阅读量(41)", text(info, R.id.pageviews));
		android.widget.LinearLayout imgs = (android.widget.LinearLayout) info.findViewById(R.id.imgs);
		// PPP pictures load through the imgs path, not the img1 path the sale detail uses.
		assertTrue(shadowOf((android.webkit.WebView) imgs.getChildAt(0)).getLastLoadedUrl().endsWith("/app/imgs?imgs=p12.png"));
	}

	@Test
	public void transferListOpensTheTransferDetail() throws Exception {
		TransferListActivity list = fromOtherMenu("onClickZrdk", TransferListActivity.class);
		assertEquals("江北区大石坝转让地块", rowText(list(list), 0, R.id.item_tab));
		clickRow(list(list), 1);
		TransferInfoActivity info = follow(list, TransferInfoActivity.class);
		assertEquals("转让地块[工业]", text(info, R.id.textView_TitleBar));
		assertEquals("工业用地", text(info, R.id.type));
		assertEquals("41年", text(info, R.id.useAge));
		assertEquals("含现有厂房两栋", text(info, R.id.remark));
		assertEquals(android.view.View.VISIBLE, info.findViewById(R.id.ll_output).getVisibility());
	}

	@Test
	public void readyListOpensTheParcelDetail() throws Exception {
		ReadyListActivity list = fromOtherMenu("onClickYggdk", ReadyListActivity.class);
		loadMore(list);
		assertEquals(6, rows(list(list)));
		clickRow(list(list), 0);
		ReadyInfoActivity info = follow(list, ReadyInfoActivity.class);
		assertEquals("预公告地块", text(info, R.id.textView_TitleBar));
		assertEquals("阅读量(10)", text(info, R.id.pageviews));
		assertEquals("赞(1)", text(info, R.id.pointPraise));
	}

	@Test
	public void resultListOpensTheDealDetail() throws Exception {
		ResultListActivity list = fromOtherMenu("onClickCjxx", ResultListActivity.class);
		assertEquals("成交信息", text(list, R.id.textView_TitleBar));
		clickRow(list(list), 1);
		ResultInfoActivity info = follow(list, ResultInfoActivity.class);
		assertEquals("成交结果[工业]", text(info, R.id.textView_TitleBar));
		assertEquals("工业用地", text(info, R.id.type));
		// The capacity label follows the item's land type even on the same screen class: 容积率 for
		// 工业用地, 建筑面积 for 商住用地.
		assertEquals("容积率", text(info, R.id.tv_capacityArea));
		clickRow(list(list), 0);
		info = follow(list, ResultInfoActivity.class);
		assertEquals("商住用地", text(info, R.id.type));
		assertEquals("建筑面积", text(info, R.id.tv_capacityArea));
	}
}
