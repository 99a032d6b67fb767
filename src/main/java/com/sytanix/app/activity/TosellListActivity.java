/*
 * Shows a paged, pull-to-refresh list of land-sale items of one type and opens TosellInfoActivity
 * for a tapped row. getData fetches the page held in pageNumber, appends its rows to the shared
 * data list and uses the reply's pageSize to set the XListView load-more state and move to the
 * next page. onRefresh and onLoadMore run after a delay on the main Handler: refresh resets the
 * page and rebuilds the adapter, load-more appends and notifies it, and both end with onLoad.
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

public class TosellListActivity extends BaseActivity implements XListView.IXListViewListener {
    private List<HashMap<String, Object>> data;
    private MySimpleAdapter               adapter;
    private XListView                     lv;
    private String                        name;
    private int                           type;
    /**
     * Next page to request, starting at 1; getData increments it only while more pages remain.
     */
    private int                           pageNumber = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_info_list);

	type = getIntent().getExtras().getInt("type");// 获取资讯类型

	name = getIntent().getExtras().getString("name");

	TextView head = (TextView) findViewById(R.id.textView_TitleBar);// 标题显示
	head.setText(name);
	lv = (XListView) findViewById(R.id.news_list);

	data = new ArrayList<HashMap<String, Object>>();// 列表数据集合

	getData();
	initList();
    }

    public void getData() {
	// 获取列表
	try {
	    HttpUtil httpUtil = new HttpUtil();
	    String strjson = httpUtil.getJson(PublicStatic.getProperties("portUrl") + "/app/infotosell/query?type=" + type + "&page=" + pageNumber);
	    // pageSize acts as the page count: 0 turns load-more off entirely, a value equal to
	    // pageNumber marks the last page, and anything else keeps load-more on and advances
	    // pageNumber. Example: pageSize 3 with pageNumber 1 enables load-more and moves to page 2.
	    JSONObject jos = new JSONObject(strjson);
	    // 当前页的所有条目
	    JSONArray jas = jos.getJSONArray("list");
	    for (int i = 0; i < jas.length(); i++) {
		JSONObject jo = (JSONObject) jas.opt(i);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", jo.getInt("id"));
		// The server's title is stored under tab and its localhost under title, matching the from
		// and to arrays the adapter binds.
		map.put("tab", jo.getString("title"));
		map.put("title", jo.getString("localhost"));
		data.add(map);
	    }
	    // 最后一页
	    if (jos.getInt("pageSize") == 0) {
		lv.setPullLoadEnable(false, false);
	    } else if (jos.getInt("pageSize") == pageNumber) {
		lv.setPullLoadEnable(false, true);
	    } else {
		lv.setPullLoadEnable(true, true);
		pageNumber++;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private String[]                      from       = { "tab", "title" };
    private int[]                         to         = { R.id.item_tab, R.id.item_news_title };
    /**
     * Created during construction on the main thread, so the runnables posted to it run on the UI
     * thread.
     */
    private Handler                       xlistviewHandler  = new Handler();
    // 创建出让用地列表
    private void initList() {

	adapter = new MySimpleAdapter(this, data, R.layout.item_news, from, to);
	lv.setAdapter(adapter);
	// Called right after setting the adapter to stop any refresh or load state and stamp the
	// refresh time.
	onLoad();
	lv.setXListViewListener(this);
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表项点击事件
		Intent intent = new Intent(TosellListActivity.this, TosellInfoActivity.class);
		Bundle b = new Bundle();
		// List positions are one ahead of data, so the first data row is at position 1; type 1
		// picks one label for the detail title and every other type the other.
		b.putInt("id", (Integer) data.get(position - 1).get("id"));
		b.putString("name", data.get(position - 1).get("tab") + "  " + data.get(position - 1).get("title"));
		b.putString("title", "出让用地[" + (type == 1 ? "商住" : "工业") + "]");
		intent.putExtras(b);
		startActivity(intent);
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
	// Rows are cleared only inside the delayed runnable, so the old list stays on screen during
	// the 2000 ms wait.
	xlistviewHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		data.clear();
		getData();
		adapter = new MySimpleAdapter(TosellListActivity.this, data, R.layout.item_news, from, to);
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
		// Appends to the same data list the adapter already holds, so notifying is enough here,
		// unlike refresh, which builds a new adapter.
		getData();
		adapter.notifyDataSetChanged();
		onLoad();
	    }
	}, 2000);
    }
    // 返回
    public void back(View view) {
	finish();
    }

    // 返回主页
    public void index(View view) {
	Intent intent = new Intent(this, MenuActivity.class);
	startActivity(intent);
	finish();
    }
}
