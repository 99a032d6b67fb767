/*
 * Lists the documents of one column, whose id and title arrive as intent extras, and hands a
 * tapped document's download address to the system. Paging works as on the other XListView
 * screens: getData appends a page and sets the footer, onRefresh restarts at page 1 with a new
 * adapter, and onLoadMore appends to the current one. Each runs after 2 seconds and ends with
 * onLoad.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.sytanix.app.view.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资料下载：栏目的资料列表，点击交给系统打开下载地址
 */
public class FileListActivity extends BaseActivity implements IXListViewListener {
	private XListView lv;
	private List<HashMap<String, Object>> data;
	private MySimpleAdapter adapter;
	private int pageNumber = 1;
	private int columnId;
	private String[] from = { "title" };
	private int[] to = { R.id.item_news_title };
	private Handler xlistviewHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);
		Bundle b = getIntent().getExtras();
		// Callers must supply extras, since getExtras() is used without a null check. A missing
		// columnId reads as 0.
		columnId = b.getInt("columnId");
		((TextView) findViewById(R.id.textView_TitleBar)).setText(b.getString("name"));
		lv = (XListView) findViewById(R.id.news_list);
		data = new ArrayList<HashMap<String, Object>>();
		getData();
		initList();
	}

	public void getData() {
		try {
			String strjson = new HttpUtil().getJson(PublicStatic.getProperties("portUrl") + "/app/info/query?columnId=" + columnId + "&page=" + pageNumber);
			JSONObject jos = new JSONObject(strjson);
			JSONArray jas = jos.getJSONArray("list");
			for (int i = 0; i < jas.length(); i++) {
				JSONObject jo = (JSONObject) jas.opt(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", jo.getInt("id"));
				map.put("title", jo.getString("title"));
				data.add(map);
			}
			// pageSize is the total page count. 0 means no data, and a value equal to pageNumber
			// means the last page is in; otherwise pageNumber advances. For example, pageSize 2
			// gives two loads, page 1 and then page 2.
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

	private void initList() {
		adapter = new MySimpleAdapter(this, data, R.layout.item_news, from, to);
		lv.setAdapter(adapter);
		onLoad();
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 交给系统下载/打开资料
				Uri uri = Uri.parse(PublicStatic.getProperties("portUrl") + "app/file/" + data.get(position - 1).get("id"));
				try {
					// The try covers the case where no installed app handles the address.
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		// pageNumber is reset at once, but data is cleared only when the delayed task runs.
		xlistviewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				data.clear();
				getData();
				adapter = new MySimpleAdapter(FileListActivity.this, data, R.layout.item_news, from, to);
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
