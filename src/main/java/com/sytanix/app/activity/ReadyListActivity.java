/*
 * Lists pre-announced plots page by page from the server and opens ReadyInfoActivity for a tapped
 * row. getData fetches the page in pageNumber, appends it to the data list that initList's adapter
 * shows, and decides from pageSize whether load-more stays on. onRefresh and onLoadMore post that
 * work 2000 ms later on xlistviewHandler and then call onLoad to stop the progress indicators.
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
 * 更多预公告地块列表
 */
public class ReadyListActivity extends BaseActivity implements XListView.IXListViewListener{
	private int pageNumber = 1;
	private List<HashMap<String, Object>> data;			//数据
	/**
	 * Here the tab key holds the plot's title and title holds its location; they fill item_tab and
	 * item_news_title in that order.
	 */
	private String[] from = { "tab","title" };			//数据属性
	private int[] to = { R.id.item_tab,R.id.item_news_title };		//数据元素ID
	private XListView lv;
	private MySimpleAdapter adapter;
	/**
	 * Screen title taken from the launching Intent's name extra.
	 */
	private String name;
	
	private Handler xlistviewHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);
		name  = this.getIntent().getExtras().getString("name");
		TextView title = (TextView)findViewById(R.id.textView_TitleBar);
		title.setText(name);
		lv = (XListView)findViewById(R.id.news_list);
		data = new ArrayList<HashMap<String, Object>>();
		getData();//获取数据
		initList();//初始化数据列表
	}
	
	
	/**
	 * 获取数据
	 */
	public void getData() {
		try {
			HttpUtil hu = new HttpUtil();
			// Every page, the first included, is fetched over the network with page as a query
			// parameter.
			String strjson = hu.getJson(PublicStatic.getProperties("portUrl") + "/app/infoready/query?page=" + pageNumber);
			JSONObject jos = new JSONObject(strjson);
			JSONArray jas = jos.getJSONArray("list");
			for (int i = 0; i < jas.length(); i++) {
				JSONObject jo = (JSONObject)jas.opt(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", jo.getInt("id"));
				map.put("tab", jo.getString("title"));//标题
				map.put("title",jo.getString("localhost"));
				data.add(map);
			}
			// With pageSize 2, page 1 enables load-more and sets pageNumber to 2; after page 2 the
			// two are equal and load-more is turned off.
			if (jos.getInt("pageSize")==0) {//当没有数据时
				lv.setPullLoadEnable(false, false);
			}else if(jos.getInt("pageSize")== pageNumber){//当数据全部加载完成时
				lv.setPullLoadEnable(false, true);
			}else{//加载下一页数据
				lv.setPullLoadEnable(true, true);
				pageNumber++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化数据列表
	 */
	private void initList() {
		adapter = new MySimpleAdapter(this, data, R.layout.item_news, from,
				to);
		lv.setAdapter(adapter);
		onLoad();
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ReadyListActivity.this,ReadyInfoActivity.class);
				Bundle b = new Bundle();
				// position-1 maps list rows to data, so the first data row is expected at position
				// 1; the name extra joins title and location with two spaces.
				b.putInt("id",(Integer) data.get(position-1).get("id"));
				b.putString("name",data.get(position-1).get("tab") +"  "+ data.get(position-1).get("title"));
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	/**
	 * Ends both progress indicators and stamps the current time as the last refresh.
	 */
	public void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
	}
	
	
	@Override
	public void onRefresh() {//刷新监听
		// Reset before the delayed task so getData refetches page 1 into the cleared list.
		pageNumber = 1;
		xlistviewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				data.clear();//清空原有数据
				getData();//获取数据
				adapter = new MySimpleAdapter(ReadyListActivity.this,
						data, R.layout.item_news, from, to);
				lv.setAdapter(adapter);
				onLoad();//界面重新加载
				
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {//加载更多
		xlistviewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
				// The new page was appended to the list this adapter already holds, so a notify is
				// enough.
				adapter.notifyDataSetChanged();//通知界面刷新
				onLoad();//界面重新加载
			}
		}, 2000);
	}
	
	/**
	 * 返回点击事件
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}
	
	/**
	 * 返回首页点击事件
	 * @param view
	 */
	public void index(View view) {
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		this.finish();
	}
}
