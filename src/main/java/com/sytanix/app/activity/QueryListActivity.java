/*
 * Shows search results as a paged, pull-to-refresh list and opens a detail screen for a tapped
 * row. getData fills the shared data list that initList's adapter displays. The first page is
 * parsed from the "result" extra, and later pages come from the search endpoint with the same
 * filter extras. onRefresh and onLoadMore post delayed work that calls getData and then onLoad.
 */
package com.sytanix.app.activity;

import android.content.Context;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询列表信息
 */
public class QueryListActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Page the next getData call reads; it starts at 1 and advances only while the server reports
	 * more pages.
	 */
	private int pageNumber = 1;
	private List<HashMap<String, Object>> data;			//数据
	/**
	 * Paired by index with the view IDs in to: tab1 (the result's title) goes to item_tab, title
	 * (its location) to item_news_title.
	 */
	private String[] from = { "tab1","title" };			//数据属性
	private int[] to = { R.id.item_tab,R.id.item_news_title };		//数据元素ID
	private XListView lv;
	private MySimpleAdapter adapter;
	
	private Handler xlistviewHandler = new Handler();
	/**
	 * Extras from the launching Intent; getData reads page 1's JSON and every later request's
	 * filters from it, so it must be set before getData runs.
	 */
	private Bundle b = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);
		
		TextView title = (TextView)findViewById(R.id.textView_TitleBar);
		title.setText("搜索结果");
		b = this.getIntent().getExtras();
		lv = (XListView)findViewById(R.id.news_list);
		data = new ArrayList<HashMap<String, Object>>();
		
		// getData runs before initList, so the adapter is built over a list already holding the
		// first page.
		getData();//获取初始数据
		initList();//初始化数据列表
	}
	
	
	/**
	 * 获取数据
	 */
	public void getData() {
		try {
			JSONObject jos ;
			if(pageNumber == 1){
				// Page 1, also after onRefresh resets pageNumber, is parsed from the passed-in
				// JSON rather than fetched again.
				jos = new JSONObject(b.getString("result"));
			}else{
				Map<String,String> params = new HashMap<String,String>();
				params.put("page", pageNumber+"");
				params.put("type", b.getString("type"));
				params.put("tab", b.getString("tab"));
				params.put("sdate", b.getString("sdate"));
				params.put("edate", b.getString("edate"));
				params.put("qy", b.getString("qy"));
				params.put("qwhm", b.getString("qwhm"));
				params.put("state", b.getString("state"));
				HttpUtil hu = new HttpUtil();
				String strjson = hu.sendPostRequest(PublicStatic.getProperties("portUrl")+"app/info/search", params);
				jos = new JSONObject(strjson);
			}
			JSONArray jas = jos.getJSONArray("list");
			for (int i = 0; i < jas.length(); i++) {
				JSONObject jo = (JSONObject)jas.opt(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("tab", jo.getInt("tab"));
				map.put("id", jo.getInt("id"));
				map.put("type","["+jo.getString("type")+"]");
				map.put("tab1", jo.getString("title"));//标题
				map.put("title",jo.getString("localhost"));
				data.add(map);
			}
			// pageSize acts as a page count: with pageSize 3, loading page 1 enables load-more and
			// moves pageNumber to 2, and after page 3 it equals pageNumber so load-more is turned
			// off.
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
				// The data index is position-1, so the first data row is expected at list position
				// 1.
				startActivity(detailIntent(QueryListActivity.this, data.get(position-1)));
			}
		});
	}

	/**
	 * 列表项对应的详情界面（搜索结果与我的收藏共用）：item 含 tab、id、type、tab1（标题）、title（位置）
	 */
	public static Intent detailIntent(Context context, HashMap<String, Object> item) {
		Intent intent=null;
		String title =  (String) item.get("type");
		
		String name = "";
		switch((Integer)item.get("tab")){
			case 1:
				title = "出让用地"+title.replace("出让 ", "");
				name = item.get("tab1")+"  ";
				intent=new Intent(context,TosellInfoActivity.class);
				break;
			case 2:
				intent=new Intent(context,PppInfoActivity.class);
				break;
			case 3:
				name = item.get("tab1")+"  ";
				title = "转让地块"+title.replace("转让 ", "");
				intent=new Intent(context,TransferInfoActivity.class);
				break;
			case 4:
				name = item.get("tab1")+"  ";
				title = "预公告地块"+title.replace("[预公告]", "");
				intent=new Intent(context,ReadyInfoActivity.class);
				break;
			default:
				title = "成交结果"+title.replace("成交 ", "");
				intent=new Intent(context,ResultInfoActivity.class);
		}
		Bundle b = new Bundle();
		b.putInt("id",(Integer) item.get("id"));
		b.putString("name",name+item.get("title"));
		b.putString("title",title);
		intent.putExtras(b);
		return intent;
	}

	/**
	 * Ends both the refresh and the load-more indicators and stamps the current time as the last
	 * refresh.
	 */
	public void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
	}
	
	
	@Override
	public void onRefresh() {//刷新监听
		pageNumber = 1;
		// Runs 2000 ms later on the handler; a fresh adapter is set because the list is cleared
		// and rebuilt from page 1.
		xlistviewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				data.clear();//清空原有数据
				getData();//获取数据
				adapter = new MySimpleAdapter(QueryListActivity.this,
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
				// Appends the next page to the list the adapter already holds, so
				// notifyDataSetChanged is enough to show it.
				getData();
				adapter.notifyDataSetChanged();//通知界面刷新
				onLoad();//界面重新加载
			}
		}, 2000);
	}
	
	/**
	 * 返回点击事件
	 * @param view
	 */
	public void back(View view){
		this.finish();
	}
	
	/**
	 * 返回首页点击事件
	 * @param view
	 */
	public void index(View view){
		Intent intent = new Intent(this,MenuActivity.class);
		startActivity(intent);
		this.finish();
	}
}
