/*
 * Tests the sale, transfer, ready and result detail screens by opening each with an id, name and
 * title bundle from extras, then clicking and checking the text shown. Counts kept by the server
 * carry over between openings within a test. Reopening id 101 shows its read count one higher, and
 * a screen opened before another one favourites the same item keeps its old state. Favourites need
 * the session that LoginActivityTest.login leaves behind. The picture test reaches ImgShowActivity
 * through the JavaScript bridge the detail page registers on its WebView.
 */
package com.sytanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytanix.app.activity.CollectListActivity;
import com.sytanix.app.activity.ImgShowActivity;
import com.sytanix.app.activity.LoginActivity;
import com.sytanix.app.activity.ReadyInfoActivity;
import com.sytanix.app.activity.ResultInfoActivity;
import com.sytanix.app.activity.TosellInfoActivity;
import com.sytanix.app.activity.TransferInfoActivity;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * 详情（任务 3、5、6、7）的点赞、收藏，以及图片查看（任务 18）
 */
public class DetailTest extends AppTest {

	/**
	 * Builds the three extras every detail screen is opened with; the title string becomes the
	 * title bar text, as the first assertion of saleDetailShowsItsFieldsAndPictures checks.
	 */
	static Bundle extras(int id, String name, String title) {
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putString("name", name);
		b.putString("title", title);
		return b;
	}

	/**
	 * Each call opens a new TosellInfoActivity, so calling it twice gives two separate screens and
	 * counts a second read of that id.
	 */
	static TosellInfoActivity sale(int id) {
		return open(TosellInfoActivity.class, extras(id, "地块", "出让用地[商住]"));
	}

	@Test
	public void saleDetailShowsItsFieldsAndPictures() {
		TosellInfoActivity info = sale(101);
		assertEquals("出让用地[商住]", text(info, R.id.textView_TitleBar));
		assertEquals("渝中区", text(info, R.id.localhost));
		assertEquals("35620㎡", text(info, R.id.area));
		assertEquals("128000万元", text(info, R.id.money));
		assertEquals("阅读量(37)", text(info, R.id.pageviews));
		assertEquals("赞(5)", text(info, R.id.pointPraise));
		assertEquals("收藏", text(info, R.id.sc_num));
		// Item 101 shows the remark row and hides the industry-type row, and item 107 below shows
		// the reverse; both get the same title from sale, so the switch follows the item's data.
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_remark).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.ll_cyType).getVisibility());
		LinearLayout imgs = (LinearLayout) info.findViewById(R.id.imgs);
		assertEquals(2, imgs.getChildCount());
		// The second WebView child loads the second picture, so the pictures are laid out in order
		// with one WebView each.
		assertTrue(shadowOf((WebView) imgs.getChildAt(1)).getLastLoadedUrl().endsWith("app/img1?img=p2.png"));

		TosellInfoActivity industrial = sale(107);
		assertEquals(View.VISIBLE, industrial.findViewById(R.id.ll_cyType).getVisibility());
		assertEquals("容积率", text(industrial, R.id.title_capacityArea));
		assertEquals("电子信息", text(industrial, R.id.cyType));
		assertEquals(View.GONE, industrial.findViewById(R.id.ll_remark).getVisibility());
		// A fresh opening of 101 reads 38 where the first read 37, so each opening counts once.
		assertEquals("阅读量(38)", text(sale(101), R.id.pageviews));
	}

	@Test
	public void likeCountsOnceAndOnlyOnOne() {
		TosellInfoActivity info = sale(102);
		// After a like the label turns to its liked form with the count, and the button is
		// disabled so the same screen cannot like twice.
		click(info, R.id.info_dz);
		assertEquals("已赞(10)", text(info, R.id.pointPraise));
		assertFalse(info.findViewById(R.id.info_dz).isEnabled());
		// A new screen for 102 shows the same count 10 in the plain form, so the liked mark is not
		// carried to a new opening.
		assertEquals("赞(10)", text(sale(102), R.id.pointPraise));

		ResultInfoActivity result = open(ResultInfoActivity.class, extras(501, "地块", "成交结果[商住]"));
		// With the server stopped the like leaves the label in its plain form at 11 and the button
		// enabled, so a failed request neither marks the screen liked nor blocks another try.
		server.stop();
		click(result, R.id.info_dz);
		assertEquals("赞(11)", text(result, R.id.pointPraise));
		assertTrue(result.findViewById(R.id.info_dz).isEnabled());
	}

	@Test
	public void favouriteAsksForLoginWhenLoggedOut() {
		// One screen of each detail kind, all sharing the same favourite button and label ids.
		Activity[] screens = { sale(101), open(TransferInfoActivity.class, extras(301, "地块", "转让地块[商住]")),
				open(ReadyInfoActivity.class, extras(401, "地块", "预公告地块")),
				open(ResultInfoActivity.class, extras(501, "地块", "成交结果[商住]")) };
		// While logged out, each favourite tap must start LoginActivity and leave the label
		// unchanged.
		for (Activity a : screens) {
			click(a, R.id.info_sc);
			started(a, LoginActivity.class);
			assertEquals("收藏", text(a, R.id.sc_num));
		}
	}

	@Test
	public void favouritesAddedAndRemovedShowInMyFavourites() {
		// Favouriting needs the session cookie that login sets.
		LoginActivityTest.login();
		Activity[] screens = { sale(101), open(TransferInfoActivity.class, extras(301, "地块", "转让地块[商住]")),
				open(ReadyInfoActivity.class, extras(401, "地块", "预公告地块")),
				open(ResultInfoActivity.class, extras(501, "地块", "成交结果[商住]")) };
		for (Activity a : screens) {
			click(a, R.id.info_sc);
			assertEquals("已收藏", text(a, R.id.sc_num));
		}
		// A new screen for 101 opens already marked, so the favourite state comes from the server
		// on opening.
		assertEquals("已收藏", text(sale(101), R.id.sc_num));
		CollectListActivity collect = open(CollectListActivity.class, (Bundle) null);
		ListView lv = ListTest.list(collect);
		// Four favourites fit on one page, so the footer already reads 已加载全部.
		assertEquals(4, rows(lv));
		assertEquals("已加载全部", ListTest.footer(collect));
		// Rows come back in the reverse of the order the items were added, so row 0 is the result
		// item and row 3 the sale item.
		Class<?>[] byTab = { ResultInfoActivity.class, ReadyInfoActivity.class, TransferInfoActivity.class, TosellInfoActivity.class };
		for (int row = 0; row < 4; row++) {
			clickRow(lv, row);
			started(collect, byTab[row]);
		}

		// A second tap on a favourited screen removes the favourite: the label reverts and the
		// list drops to three rows.
		click(screens[0], R.id.info_sc);
		assertEquals("收藏", text(screens[0], R.id.sc_num));
		assertEquals(3, rows(ListTest.list(open(CollectListActivity.class, (Bundle) null))));

		// 另一处已收藏后，本界面的收藏请求得到 "0"，状态不变
		TosellInfoActivity stale = sale(102);
		// stale is opened before the other screen for 102 favourites, so stale still shows the
		// plain label when its own tap is sent.
		click(sale(102), R.id.info_sc);
		click(stale, R.id.info_sc);
		assertEquals("收藏", text(stale, R.id.sc_num));
	}

	@Test
	public void pictureTapOpensTheViewer() throws Exception {
		TosellInfoActivity info = sale(101);
		WebView web = (WebView) ((LinearLayout) info.findViewById(R.id.imgs)).getChildAt(0);
		// The page's bridge is registered under the name imgs; calling its clickOnImg by
		// reflection does what a tap inside the page would trigger, since the shadowed WebView
		// runs no script.
		Object js = shadowOf(web).getJavascriptInterface("imgs");
		Method m = js.getClass().getMethod("clickOnImg");
		// setAccessible lets invoke succeed even when the bridge's class is not public.
		m.setAccessible(true);
		m.invoke(js);
		ImgShowActivity show = follow(info, ImgShowActivity.class);
		assertEquals("图片", text(show, R.id.textView_TitleBar));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) show.findViewById(R.id.viewpager);
		// Item 101 has two pictures, so two pages; the tab label is the 1-based page over the
		// count, so index 1 shows 2/2.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("1/2", text(show, R.id.tab));
		pager.setCurrentItem(1);
		assertEquals("2/2", text(show, R.id.tab));
		// The pager's last child is taken as the page for the second picture.
		String url = shadowOf((WebView) pager.getChildAt(pager.getChildCount() - 1)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("app/img1?img=p2.png"));
		// Fetching the page address must return markup that points at the stored picture file.
		assertTrue(new com.sytanix.app.util.HttpUtil().getJson(url).contains("/app/pic/p2.png"));
		// Viewing pictures starts no further screen.
		assertNull(shadowOf(show).getNextStartedActivity());
	}
}
