/*
 * Shows a paged list of transfer records from the query endpoint, supporting pull-to-refresh and
 * load-more through XListView. getData appends one page to data and moves pageNumber forward only
 * when more pages remain. onRefresh starts again from page 1 with a new adapter, while onLoadMore
 * appends to the same list. Tapping a row opens TransferInfoActivity with the row's id, name and
 * title.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class TransferListActivity extends BaseActivity implements IXListViewListener {
	private List<HashMap<String, Object>> data;
	private XListView lv;
	private MySimpleAdapter adapter;

	/**
	 * Next page to request; getData advances it and onRefresh resets it to 1.
	 */
	private int pageNumber = 1;
	/**
	 * Row key "tab" fills item_tab and "title" fills item_news_title.
	 */
	private String[] from = {"tab","title"}; 
    private int[] to = {R.id.item_tab,R.id.item_news_title};
    private String name;
    private Handler xlistviewHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);
		name = getIntent().getExtras().getString("name");
		((TextView) findViewById(R.id.textView_TitleBar)).setText(name);
		
		lv = (XListView) findViewById(R.id.news_list);
		data = new ArrayList<HashMap<String,Object>>();
		// Data is fetched before initList so the first adapter already holds page one.
		getData();
		initList();
	}

	public void getData() {
		try {
			String strjson = new HttpUtil().getJson(PublicStatic.getProperties("portUrl")+"/app/infotransfer/query?page="+pageNumber);
			JSONObject jos = new JSONObject(strjson);
			JSONArray jas = jos.getJSONArray("list");

			for (int i = 0; i < jas.length(); i++) {
				JSONObject jo = (JSONObject) jas.opt(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", jo.getInt("id"));
				// "tab" holds the JSON title and "title" holds localhost; the bracketed type is
				// used later in the detail screen's title.
				map.put("type", "["+jo.getString("type")+"]");
				map.put("tab", jo.getString("title"));
				map.put("title", jo.getString("localhost"));
				data.add(map);
			}
			// pageSize is compared with the page just loaded: 0 disables loading more; equal means
			// last page; otherwise loading stays on and pageNumber advances. E.g. pageSize 3:
			// pages 1 and 2 advance the number, page 3 stops.
			if(jos.getInt("pageSize") == 0) {
				lv.setPullLoadEnable(false,false);
			} else if(jos.getInt("pageSize") == pageNumber) {
				lv.setPullLoadEnable(false,true);
			} else {
				lv.setPullLoadEnable(true,true);
				pageNumber++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private void initList(){
    	adapter = new MySimpleAdapter(this, data, R.layout.item_news, from, to);
    	lv.setAdapter(adapter);
    	onLoad();
    	lv.setXListViewListener(this);
    	lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TransferListActivity.this,TransferInfoActivity.class);
				Bundle b = new Bundle();
				// Data indexes are one less than list positions, so position 1 reads data[0].
				b.putInt("id", (Integer)data.get(position-1).get("id"));
				b.putString("name", data.get(position-1).get("tab") + "  "+data.get(position-1).get("title"));
				b.putString("title", "转让地块" + data.get(position-1).get("type"));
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
		// The reset is immediate, but the clear and fetch run 2000 ms later on the main thread, so
		// old rows stay visible until then.
		pageNumber = 1;
		xlistviewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	data.clear();
            	getData();
            	// A new adapter is built instead of notifying, because data was cleared and
            	// refilled.
            	adapter = new MySimpleAdapter(TransferListActivity.this, data, R.layout.item_news, from, to);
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
            	// The same data list was appended to, so notifying the existing adapter shows the
            	// new rows.
            	adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
	}
	
	public void back(View view){
		finish();
	}
	
	public void index(View view){
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}
}
