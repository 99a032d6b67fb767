/*
 * Loads the whole process-guide list in one request in onCreate and shows each title in a plain
 * ListView, with no paging or refresh. Tapping an entry opens ImgShowActivity with that entry's
 * imgs string.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanix.app.R;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.util.HttpUtil;
import com.sytanix.app.view.MySimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流程指南：条目列表，点击查看该条目的图片
 */
public class LcjznActivity extends BaseActivity {
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lcjzn_list);
		((TextView) findViewById(R.id.textView_TitleBar)).setText("流程指南");
		try {
			// This runs on the main thread, which BaseActivity's thread policy allows.
			JSONObject jos = new JSONObject(new HttpUtil().getJson(PublicStatic.getProperties("portUrl") + "app/lcjzn/query"));
			JSONArray jas = jos.getJSONArray("list");
			for (int i = 0; i < jas.length(); i++) {
				JSONObject jo = jas.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", jo.getInt("id"));
				map.put("title", jo.getString("title"));
				// imgs is kept as the raw comma-separated string that ImgShowActivity splits.
				map.put("imgs", jo.getString("imgs"));
				data.add(map);
			}
		} catch (Exception e) {
			// On any failure, the list stays empty or keeps the entries parsed before the error.
			e.printStackTrace();
		}
		ListView lv = (ListView) findViewById(R.id.lcjzns_list);
		lv.setAdapter(new MySimpleAdapter(this, data, R.layout.item_news, new String[] { "title" },
				new int[] { R.id.item_news_title }));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LcjznActivity.this, ImgShowActivity.class);
				// A plain ListView has no header row, so position indexes data directly, unlike
				// the XListView screens.
				intent.putExtra("imgs", (String) data.get(position).get("imgs"));
				startActivity(intent);
			}
		});
	}

	public void back(View view) {
		finish();
	}

	public void index(View view) {
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}
}
