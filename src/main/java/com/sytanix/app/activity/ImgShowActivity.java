/*
 * Pages through a set of server images. Each comma-separated name in the imgs extra gets its own
 * WebView, created and loading up front. The ViewPager adapter only attaches and detaches those
 * same views, and a page listener keeps the i/n counter in the tab view current.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytanix.app.R;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.ui.MenuActivity;

/**
 * 图片浏览：extra "imgs" 为逗号分隔的图片名，每张一页
 */
public class ImgShowActivity extends BaseActivity {
	private WebView[] pages;
	private TextView tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgs);
		((TextView) findViewById(R.id.textView_TitleBar)).setText("图片");
		tab = (TextView) findViewById(R.id.tab);
		String imgs = getIntent().getStringExtra("imgs");
		// A null or blank extra gives no pages. Names are trimmed, so "a.png, b.png" loads a.png
		// and b.png.
		String[] names = imgs == null || imgs.trim().length() == 0 ? new String[0] : imgs.split(",");
		pages = new WebView[names.length];
		for (int i = 0; i < names.length; i++) {
			pages[i] = new WebView(this);
			pages[i].getSettings().setJavaScriptEnabled(true);
			pages[i].loadUrl(PublicStatic.getProperties("portUrl") + "app/img1?img=" + names[i].trim());
		}
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is identified by its WebView instance, which instantiateItem returns
				// as the key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// 页码 i/n
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		// onPageSelected does not fire for the first page, so the counter is set here; with 3
		// images it shows 1/3.
		showTab(0);
	}

	private void showTab(int position) {
		tab.setText(pages.length == 0 ? "0/0" : (position + 1) + "/" + pages.length);
	}

	public void back(View view) {
		finish();
	}

	public void index(View view) {
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}
}
