/*
 * Shows a paged list of transaction results with pull-to-refresh and load-more, and opens the
 * detail screen for a tapped row. getData fetches the page given by pageNumber, appends its rows
 * to data, then uses the reply's pageSize to decide whether more pages exist, advancing pageNumber
 * only when they do. onRefresh resets to page 1 and rebuilds the adapter, while onLoadMore appends
 * and notifies the existing adapter. Both run after a two-second delay on the handler and end with
 * onLoad.
 */
package com.sytanix.app.activity;

import android.app.Activity;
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

public class ResultListActivity extends Activity implements XListView.IXListViewListener {
	private XListView lv;
	private List<HashMap<String, Object>> data;
	private MySimpleAdapter adapter;
	/**
	 * Next page to request; it starts at 1, onRefresh resets it and only getData advances it.
	 */
	private int pageNumber = 1;
	private String[] from = new String[] { "title" };
	private int[] to = new int[] { R.id.item_news_title };

	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);

		Bundle extras = getIntent().getExtras();
		name = extras.getString("name");
		TextView titleTextView = (TextView) findViewById(R.id.textView_TitleBar);
		titleTextView.setText(name);

		lv = (XListView) findViewById(R.id.news_list);

		data = new ArrayList<HashMap<String, Object>>();
		// 获取数据
		getData();
		// 设置ListView
		initList();
	}

	public void getData() {
		try {
			HttpUtil httpUtils = new HttpUtil();
			String strjson = httpUtils
					.getJson(PublicStatic.getProperties("portUrl") + "/app/inforesult/query?page=" + pageNumber);
			JSONObject jos = new JSONObject(strjson);
			JSONArray jas = jos.getJSONArray("list");
			for (int i = 0; i < jas.length(); i++) {
				JSONObject jo = (JSONObject) jas.opt(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", jo.getInt("id"));
				// The type is stored already wrapped in brackets, because the detail screen's
				// title appends it directly after "成交结果".
				map.put("type", "[" + jo.getString("type") + "]");
				map.put("title", jo.getString("title"));
				data.add(map);
			}

			// pageSize is compared with the current page: 0 turns off load-more, an equal value
			// marks the last page, and otherwise load-more stays on and pageNumber advances, e.g.
			// with pageSize 3, pages 1 and 2 advance and page 3 stops.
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

	private Handler xlistviewHandler = new Handler();

	private void initList() {
		adapter = new MySimpleAdapter(this, data, R.layout.item_news, from, to);
		lv.setAdapter(adapter);

		// Called once at setup so the list's refresh-time label is filled before any pull.
		onLoad();
		lv.setXListViewListener(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ResultListActivity.this, ResultInfoActivity.class);
				Bundle b = new Bundle();
				// List positions run one higher than data indexes, so position 1 maps to data[0];
				// these extras are the keys ResultInfoActivity reads.
				b.putInt("id", (Integer) data.get(position - 1).get("id"));
				b.putString("name", (String) data.get(position - 1).get("title"));
				b.putString("title", "成交结果" + data.get(position - 1).get("type"));
				intent.putExtras(b);
				startActivity(intent);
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
		// Reset before the delay so that the reload fetches page 1; data is cleared only inside
		// the runnable, so the old rows stay visible during the wait.
		pageNumber = 1;
		xlistviewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				data.clear();
				getData();
				adapter = new MySimpleAdapter(ResultListActivity.this, data, R.layout.item_news, from, to);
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
				// Requests whatever page getData last advanced to and appends it to the same list,
				// so notifying the existing adapter is enough.
				getData();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	public void back(View v) {
		this.finish();
	}

	public void index(View v) {
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		this.finish();
	}
}
