/*
 * Shows the logged-in user's favourites in an XListView, one server page at a time. getData
 * appends a page to the shared data list and sets the footer state and the next page number.
 * onRefresh resets to page 1 and rebuilds the adapter, while onLoadMore appends and notifies the
 * existing adapter. Both run after a 2 second delay on the main thread and end with onLoad, which
 * closes the header or footer the XListView opened.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sytanix.app.R;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.util.HttpUtil;
import com.sytanix.app.view.MySimpleAdapter;
import com.sytanix.app.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏（当前登录用户的收藏，分页）
 */
public class CollectListActivity extends BaseActivity implements XListView.IXListViewListener {
	private int pageNumber = 1;
	private List<HashMap<String, Object>> data;
	// tab1 为标题，title 为位置
	private String[] from = { "tab1", "title" };
	private int[] to = { R.id.item_tab, R.id.item_news_title };
	private XListView lv;
	private MySimpleAdapter adapter;
	private Handler xlistviewHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);
		((TextView) findViewById(R.id.textView_TitleBar)).setText("我的收藏");
		lv = (XListView) findViewById(R.id.news_list);
		data = new ArrayList<HashMap<String, Object>>();
		getData();
		initList();
	}

	/**
	 * 获取数据
	 */
	public void getData() {
		try {
			// No user appears in the address; the server relies on the session cookie HttpUtil
			// keeps from login.
			String strjson = new HttpUtil().getJson(PublicStatic.getProperties("portUrl") + "app/collect/query?page=" + pageNumber);
			JSONObject jos = new JSONObject(strjson);
			JSONArray jas = jos.getJSONArray("list");
			for (int i = 0; i < jas.length(); i++) {
				JSONObject jo = (JSONObject) jas.opt(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("tab", jo.getInt("tab"));
				map.put("id", jo.getInt("id"));
				// The type is wrapped in brackets, so "news" becomes "[news]". tab and id stay in
				// the map for the detail screen chosen on click.
				map.put("type", "[" + jo.getString("type") + "]");
				map.put("tab1", jo.getString("title"));
				map.put("title", jo.getString("localhost"));
				data.add(map);
			}
			// pageSize is compared with the page just loaded, so it acts as the page count. With
			// pageSize 3, page 1 enables loading and moves pageNumber to 2, and after page 3 the
			// footer shows the end.
			if (jos.getInt("pageSize") == 0) {// 没有数据
				lv.setPullLoadEnable(false, false);
			} else if (jos.getInt("pageSize") == pageNumber) {// 已全部加载
				lv.setPullLoadEnable(false, true);
			} else {// 还有下一页
				lv.setPullLoadEnable(true, true);
				pageNumber++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initList() {
		adapter = new MySimpleAdapter(this, data, R.layout.item_news, from, to);
		lv.setAdapter(adapter);
		onLoad();
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第一行是下拉头部，数据下标为 position-1；详情界面按 tab 选择，与搜索结果相同
				startActivity(QueryListActivity.detailIntent(CollectListActivity.this, data.get(position - 1)));
			}
		});
	}

	// 结束刷新和加载，更新刷新时间
	public void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		xlistviewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				data.clear();
				getData();
				adapter = new MySimpleAdapter(CollectListActivity.this, data, R.layout.item_news, from, to);
				lv.setAdapter(adapter);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		xlistviewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	public void back(View view) {
		finish();
	}

	public void index(View view) {
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}
}
