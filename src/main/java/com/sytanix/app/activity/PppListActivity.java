/*
 * Fills an XListView page by page from a fixed column query. Rows are appended to one shared data
 * list, which is read by the adapter and by the item click handler. getData requests the page in
 * pageNumber and advances it only while the server reports more pages. A refresh resets to page 1,
 * clears the list, and rebinds a new adapter. Load-more appends the next page and notifies the
 * existing adapter. Both run two seconds later on the main-thread Handler and finish with onLoad,
 * which stops the list's indicators.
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
 * Paged list of titles with pull-to-refresh and load-more. Tapping a row opens PppInfoActivity
 * with that row's id.
 */
public class PppListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView lv;
	/**
	 * Each row map holds "id" as an Integer and "title" as a String. Only "title" is bound to
	 * item_news_title through from and to.
	 */
	private List<HashMap<String,Object>> data;
	private MySimpleAdapter adapter;
	/**
	 * Next page to request, starting at 1.
	 */
	private int pageNumber=1;
	private String[] from = { "title"};
	private int[] to = {R.id.item_news_title };
	private String name;
			
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread.
	 */
	private Handler xlistviewHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);
		
		name=getIntent().getExtras().getString("name");
	    ((TextView)findViewById(R.id.textView_TitleBar)).setText(name);
	    		
		lv=(XListView)findViewById(R.id.news_list);
		
		data=new ArrayList<HashMap<String,Object>>();
        // getData runs before initList so the first page is already in data when the adapter is
        // built. lv must already be assigned because getData calls setPullLoadEnable.
        getData();   
        initList();
	}
	public void getData(){
		try{
			// columnId is fixed at 3. A failed request or parse skips to the catch, so pageNumber
			// is not advanced and rows already added stay in data.
			String strjson=new HttpUtil().getJson(PublicStatic.getProperties("portUrl")+"/app/info/query?columnId=3&page="+pageNumber);
			JSONObject jos=new JSONObject(strjson);
			JSONArray jas=jos.getJSONArray("list");
			for(int i=0;i<jas.length();i++){
				JSONObject jo=(JSONObject)jas.opt(i);
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("id", jo.getInt("id"));
				map.put("title", jo.getString("title"));
				data.add(map);
			}			
			// pageSize is compared as a page count. For example, with pageSize 3, page 1 enables
			// load-more and moves to 2, and page 2 moves to 3. Page 3 equals pageSize, so
			// load-more is turned off and pageNumber stays 3. The second flag is false only when
			// pageSize is 0.
			if(jos.getInt("pageSize")==0){
				lv.setPullLoadEnable(false, false);
			}else if(jos.getInt("pageSize")==pageNumber){
				lv.setPullLoadEnable(false, true);
			}else{
				lv.setPullLoadEnable(true, true);
				pageNumber++;			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void initList(){
		// The adapter wraps the same data list, so appended rows appear after
		// notifyDataSetChanged.
		adapter = new MySimpleAdapter(this, data, R.layout.item_news, from, to);
		lv.setAdapter(adapter);
		
		// Called once at setup to reset the header and footer and stamp the first refresh time.
		onLoad();
		lv.setXListViewListener(this);
				
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(PppListActivity.this,PppInfoActivity.class);
				Bundle b=new Bundle();
				// Click positions are one ahead of data indexes, so position 1 maps to data index
				// 0.
				b.putInt("id", (Integer)data.get(position-1).get("id"));
				b.putString("name", (String)data.get(position-1).get("title"));
				intent.putExtras(b);
				startActivity(intent);
			}
			
		});
	}
	public void onLoad() {
	    lv.stopRefresh();
	    lv.stopLoadMore();
	    // The timestamp uses the device's default time zone.
	    lv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));//获取当前时间  
	}

	@Override
	public void onRefresh() {
		// Reset immediately, before the delayed runnable, so the reload always starts from page 1.
		pageNumber=1;
		xlistviewHandler.postDelayed(new Runnable() {
			@Override
            public void run() {
				// Clearing first stops old rows from mixing with the refreshed page 1. A new
				// adapter is then bound to the same list.
				data.clear();
				getData();   
                adapter = new MySimpleAdapter(PppListActivity.this,data,R.layout.item_news,from, to );
                lv.setAdapter(adapter);
                onLoad();
            }
        }, 2000);
	}
	@Override
	public void onLoadMore() {
		// pageNumber is not changed here. getData requests whatever page the last successful call
		// left.
		xlistviewHandler.postDelayed(new Runnable() {
			@Override
            public void run() {
				getData();
                adapter.notifyDataSetChanged();  
                onLoad();
            }
        }, 2000);
	}
	
	public void back( View view ){
	    finish();
	}
	
	public void index( View view ){
		Intent intent=new Intent(this,MenuActivity.class);
		startActivity(intent);
		finish();	
	}
	
}
