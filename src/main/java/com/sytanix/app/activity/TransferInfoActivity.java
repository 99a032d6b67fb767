/*
 * Shows the details of one transfer record. The record is fetched as JSON from the server using
 * the id passed in the launching intent, and its fields fill the labels. The same JSON sets up two
 * click handlers: one posts a single like, and the other toggles the record in or out of the
 * collection, choosing the endpoint from isSc. A comma-separated image list becomes one WebView
 * per image. Each WebView exposes DemoJavaScriptInterface as "imgs" so its page can open
 * ImgShowActivity with the whole list. The static returnBitMap and getPictureFromCache decode
 * bitmaps from a URL or from the WebView cache folders.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.app.R;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.util.HttpUtil;
import com.sytanix.app.view.AlwaysMarqueeTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransferInfoActivity extends BaseActivity {

	/**
	 * Raw comma-separated image string from the detail JSON, kept whole so clickOnImg can hand
	 * every image to the viewer, not just the one tapped.
	 */
	private String imgs;
	private int id;
	/**
	 * Set from the JSON, then changed only by the collection click handler, and only after the
	 * server answers "1"; isSc decides which endpoint the next tap calls.
	 */
	private int sc;
	private boolean isSc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_transfer);
		
		((AlwaysMarqueeTextView) findViewById(R.id.textView_TitleBar)).setText(getIntent().getExtras().getString("title"));
		((TextView) findViewById(R.id.title)).setText(getIntent().getExtras().getString("name"));
		// The intent must carry extras "title", "name" and "id", as TransferListActivity supplies;
		// getExtras() returning null would throw here.
		id = getIntent().getExtras().getInt("id");

		LinearLayout webll = (LinearLayout)findViewById(R.id.imgs);//图片
		JSONObject jos = null;
		try {
			// The request runs synchronously inside onCreate; a failed request, bad JSON or
			// missing key jumps to the outer catch, so every label and listener after that point
			// stays unset.
			String strjson = new HttpUtil().getJson(PublicStatic.getProperties("portUrl")+"/app/infotransfer/detail/"+id);
			jos = new JSONObject(strjson);
			// Only type 2 reveals these three hidden rows and relabels the density and output
			// titles; any other type keeps the layout defaults.
			if(jos.getInt("type") == 2){
				((TextView) findViewById(R.id.type)).setText("工业用地");
				findViewById(R.id.ll_cyType).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_density).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_output).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.title_density)).setText("投资强度");
				((TextView) findViewById(R.id.title_output)).setText("产出强度");
			}
			((TextView) findViewById(R.id.cyType)).setText(jos.getString("cyType"));
			((TextView) findViewById(R.id.localhost)).setText(jos.getString("localhost"));
			((TextView) findViewById(R.id.purpose)).setText(jos.getString("purpose"));
			((TextView) findViewById(R.id.useAge)).setText(jos.getString("useAge"));
			((TextView) findViewById(R.id.area)).setText(jos.getString("area")+"㎡");
			((TextView) findViewById(R.id.capacityArea)).setText(jos.getString("capacityArea")+"㎡");
			((TextView) findViewById(R.id.density)).setText(jos.getString("density")+"万元/公顷");
			((TextView) findViewById(R.id.output)).setText(jos.getString("output")+"万元/公顷");
			((TextView) findViewById(R.id.money)).setText(jos.getString("money")+"万元");
			((TextView) findViewById(R.id.earnestMoney)).setText(jos.getString("earnestMoney")+"万元");
			((TextView) findViewById(R.id.deadline)).setText(jos.getString("deadline"));
			// The remark row stays hidden unless the text has non-whitespace content, so a remark
			// of "  " shows nothing.
			if(jos.getString("remark")!=null && !"".equals(jos.getString("remark").trim())){
				findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.remark)).setText(jos.getString("remark"));
			}
			((TextView) findViewById(R.id.pageviews)).setText("阅读量("+jos.getString("pageviews")+")");
			
			// Captured once at load time; a successful like shows dz+1 from this value rather than
			// a fresh count, e.g. 7 becomes "已赞(8)".
			final int dz = jos.getInt("pointPraise");
			((TextView) findViewById(R.id.pointPraise)).setText("赞("+dz+")");
			
			findViewById(R.id.info_dz).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Success means the body is exactly "1"; any other reply leaves the button
						// enabled so the like can be tried again.
						if("1".equals(new HttpUtil().getJson(PublicStatic.getProperties("portUrl")+"/app/infodz/transfer/"+id))){
							((TextView) findViewById(R.id.pointPraise)).setText("已赞("+(dz+1)+")");
							Toast t = Toast.makeText(TransferInfoActivity.this, "赞 +1", Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.setDuration(20);
							t.show();
							findViewById(R.id.info_dz).setEnabled(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			sc = jos.getInt("sc");
			isSc = jos.getInt("isSc") == 1;
			if(isSc){
				((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc1));
				((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc1);
			}else{
				((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc));
				((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc);
			}
			((TextView) findViewById(R.id.sc_num)).setText((isSc ? "已" : "")+"收藏");
			
			findViewById(R.id.info_sc).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A null static login id means nobody is signed in: the login screen opens
						// and the collection state is untouched, so the user must tap again
						// afterwards.
						if(LoginActivity.id == null){
							startActivity(new Intent(TransferInfoActivity.this, LoginActivity.class));
						}else{
							if(isSc){
								// Flag, counter, text, colour and icon change only after a "1"
								// reply, so a failed call leaves everything as it was.
								if("1".equals(new HttpUtil().getJson(PublicStatic.getProperties("portUrl")+"/app/removecollect/3/"+id))){
									sc = sc - 1;
									isSc = false;
									((TextView) findViewById(R.id.sc_num)).setText("收藏");
									((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc));
									((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc);
									Toast t = Toast.makeText(TransferInfoActivity.this, "已成功移出我的收藏...", Toast.LENGTH_LONG);
									t.setGravity(Gravity.CENTER, 0, 0);
									t.setDuration(20);
									t.show();
								}
							}else{
								if("1".equals(new HttpUtil().getJson(PublicStatic.getProperties("portUrl")+"/app/infocollect/3/"+id))){
									sc = sc + 1;
									isSc = true;
									((TextView) findViewById(R.id.sc_num)).setText("已收藏");
									((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc1));
									((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc1);
									Toast t = Toast.makeText(TransferInfoActivity.this, "已成功加入我的收藏...", Toast.LENGTH_LONG);
									t.setGravity(Gravity.CENTER, 0, 0);
									t.setDuration(20);
									t.show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			imgs = jos.getString("imgs");
			// A blank string gives no WebViews; "a.jpg,b.jpg" gives two, added in order, each
			// loading one name as the img query parameter.
			if(imgs.trim().length() > 0) {
				String[] imgurls = imgs.split(",");
				for(int i = 0; i < imgurls.length; i++) {
					WebView web = new WebView(this);//获取webview
					LinearLayout.LayoutParams villp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					web.getSettings().setJavaScriptEnabled(true);//支持js
					web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置支持离线加载
					web.getSettings().setDomStorageEnabled(true);//打开本地缓存
					web.getSettings().setDatabaseEnabled(true);
					// Every WebView shares this cache folder under the app files directory, the
					// same folder getPictureFromCache reads first.
					String cacheDirPath = getFilesDir().getAbsolutePath() + "/web";//缓存位置
					web.getSettings().setDatabasePath(cacheDirPath);
			        web.getSettings().setAppCachePath(cacheDirPath);
			        web.getSettings().setAppCacheEnabled(true);
			        webll.addView(web, villp);
					// Registered before loadUrl so the page's scripts can call imgs.clickOnImg()
					// once loaded.
					web.addJavascriptInterface(new DemoJavaScriptInterface(), "imgs");//添加js监听 这样html就能调用客户端
					web.loadUrl(PublicStatic.getProperties("portUrl")+"app/img1"+"?img="+imgurls[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 图片web点击事件
	 * 打开一个新的页面
	 */
	final class DemoJavaScriptInterface{
		/**
		 * The annotation is required for the method to be visible to page JavaScript on newer
		 * Android versions; the WebView calls it from its own thread.
		 */
		@JavascriptInterface
		public void clickOnImg(){
			Intent intent = new Intent(TransferInfoActivity.this, ImgShowActivity.class);
			Bundle b = new Bundle();
			b.putString("imgs", imgs);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
	
	/**
	 * Closes only this screen, while index below opens the menu and then closes this one.
	 */
	public void back(View view){
		finish();
	}
	
	public void index(View view){
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 根据 url(带参数的),从网络上直接获取图片
	 */
	public static final Bitmap returnBitMap(String url) {
		// Blocks the caller while downloading; returns null for a malformed URL, an I/O error, or
		// data BitmapFactory cannot decode, and the finally block disconnects even when decoding
		// throws.
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			try {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} finally {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 从webview的缓存目录中读取图片
	 * 
	 * note: 对于网络图片,请使用returnBitMap(String url)方法
	 * 
	 * @return
	 */
	private List<Bitmap> getPictureFromCache(){
		// Decodes every file in the app-files "web" folder, then the cache "webviewCache" folder;
		// non-image files add null entries, and any exception stops the scan and returns what was
		// collected so far.
		List<Bitmap> bits = new ArrayList<Bitmap>();
		try {
			File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/web");
	        if (appCacheDir.exists()) {
	        	if(appCacheDir.isFile()){
	        		bits.add(BitmapFactory.decodeStream(new FileInputStream(appCacheDir)));
	        	}else if(appCacheDir.isDirectory()){
	        		File[] files = appCacheDir.listFiles();
	        		for (int i = 0; i < files.length; i++) {
	        			bits.add(BitmapFactory.decodeStream(new FileInputStream(files[i])));
					}
	        	}
	        }
	        
	        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
	        if (webviewCacheDir.exists()) {
	        	if(webviewCacheDir.isFile()){
	        		bits.add(BitmapFactory.decodeStream(new FileInputStream(webviewCacheDir)));
	        	}else if(webviewCacheDir.isDirectory()){
	        		File[] files = webviewCacheDir.listFiles();
	        		for (int i = 0; i < files.length; i++) {
	        			bits.add(BitmapFactory.decodeStream(new FileInputStream(files[i])));
					}
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return bits;
	}
}
