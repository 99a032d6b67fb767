/*
 * Shows one pre-announced plot's details, fetched by the id in the extras, and lets the user like
 * it, add it to or remove it from favourites, and open its images. onCreate does all loading at
 * once: it fills the text fields from the detail JSON, wires the like and favourite buttons, and
 * adds one WebView per comma-separated image name. The favourite handler and the JavaScript
 * interface share the isSc, id and imgs fields set there. returnBitMap and getPictureFromCache
 * decode bitmaps from a URL and from the web cache folders.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

/**
 * 预公告地块信息
 */
public class ReadyInfoActivity extends BaseActivity{
	/**
	 * Favourite state from the detail JSON, then flipped by each successful add or remove request.
	 */
	private boolean isSc;//是否已收藏
	private int id;//信息id
	/**
	 * Favourite count from the detail JSON, moved up or down together with isSc.
	 */
	private int sc;//收藏量
	/**
	 * Comma-separated image names; each becomes a WebView, and the full string is handed to
	 * ImgShowActivity on an image click.
	 */
	private String imgs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_ready);
		AlwaysMarqueeTextView title = (AlwaysMarqueeTextView)findViewById(R.id.textView_TitleBar);
		title.setText("预公告地块");
		TextView title1 = (TextView)findViewById(R.id.title);
		title1.setText(this.getIntent().getExtras().getString("name"));
		id  = this.getIntent().getExtras().getInt("id");
		LinearLayout webll = (LinearLayout)findViewById(R.id.imgs);
		// A missing key or failed request jumps to the catch below, leaving later fields and the
		// buttons unset.
		try {
			HttpUtil hu = new HttpUtil();
			String strjson = hu.getJson(PublicStatic.getProperties("portUrl")+"/app/infoready/detail/"+id);
			JSONObject jos = new JSONObject(strjson);
			TextView localhost = (TextView)findViewById(R.id.localhost);//地址
			localhost.setText(jos.getString("localhost"));
			TextView purpose = (TextView)findViewById(R.id.purpose);//用途
			purpose.setText(jos.getString("purpose"));
			TextView area = (TextView)findViewById(R.id.area);//面积
			area.setText(jos.getString("area")+"㎡");
			TextView capacityArea = (TextView)findViewById(R.id.capacityArea);//建筑面积
			capacityArea.setText(jos.getString("capacityArea")+"㎡");
			TextView money = (TextView)findViewById(R.id.money);//出让价
			money.setText(jos.getString("money")+"万元");
			TextView deadline = (TextView)findViewById(R.id.deadline);//出让年限
			deadline.setText(jos.getString("deadline"));
			// The remark row is shown only for a non-blank remark; otherwise it keeps the
			// visibility set in the layout.
			if (jos.getString("remark")!=null&&!"".equals(jos.getString("remark").trim())) {
				findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
				TextView remark = (TextView)findViewById(R.id.remark);//备注
				remark.setText(jos.getString("remark"));
			}
			
			TextView pageviews = (TextView)findViewById(R.id.pageviews);//阅读量
			pageviews.setText("阅读量("+jos.getString("pageviews")+")");
			// dz is captured by the click handler, so the liked label is built from the count
			// loaded here: 12 becomes "已赞(13)".
			int dz = jos.getInt("pointPraise");
			final TextView pointPraise = (TextView)findViewById(R.id.pointPraise);//点赞数
			pointPraise.setText("赞("+dz+")");
			
			//点赞
			findViewById(R.id.info_dz).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {//点赞
					try {
						HttpUtil hu = new HttpUtil();
						String json = hu.getJson(PublicStatic.getProperties("portUrl")+"/app/infodz/ready/"+id);
						// Only the reply "1" counts as success; the button is then disabled so
						// this screen cannot send a second like.
						if ("1".equals(json)) {//点赞成功
							pointPraise.setText("已赞("+(dz+1)+")");
							Toast t = Toast.makeText(ReadyInfoActivity.this, "赞 +1", Toast.LENGTH_LONG);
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
			
			sc = jos.getInt("sc");//收藏量
			isSc = jos.getInt("isSc")==1;//是否收藏
			if	(isSc) {
				((TextView)findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc1));
				((ImageView)findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc1);
			}else {
				((TextView)findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc));
				((ImageView)findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc);
			}
			((TextView)findViewById(R.id.sc_num)).setText((isSc?"已":"")+"收藏");//是否收藏
			//收藏
			findViewById(R.id.info_sc).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {//收藏
					try {
						// A null LoginActivity.id means no login, so the user is sent to log in
						// and no request is made; otherwise an existing favourite is removed and a
						// new one is added.
						if (LoginActivity.id == null) {
							startActivity(new Intent(ReadyInfoActivity.this,LoginActivity.class));
						}else if(isSc){
							HttpUtil hu = new HttpUtil();
							String json = hu.getJson(PublicStatic.getProperties("portUrl")+"/app/removecollect/4/"+id);
							// Label, colour and icon change only after the server answers "1",
							// keeping them in step with isSc.
							if ("1".equals(json)) {//取消成功
								sc--;
								isSc = false;
								((TextView)findViewById(R.id.sc_num)).setText("收藏");
								((TextView)findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc));
								((ImageView)findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc);
								Toast t = Toast.makeText(ReadyInfoActivity.this, "已成功移出我的收藏...", Toast.LENGTH_LONG);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.setDuration(20);
								t.show();
							}
						}else{
							HttpUtil hu = new HttpUtil();
							String json = hu.getJson(PublicStatic.getProperties("portUrl")+"/app/infocollect/4/"+id);
							// Same rule as removal: state and icon change only on a "1" reply.
							if ("1".equals(json)) {//收藏
								sc++;
								isSc = true;
								((TextView)findViewById(R.id.sc_num)).setText("已收藏");
								((TextView)findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc1));
								((ImageView)findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc1);
								Toast t = Toast.makeText(ReadyInfoActivity.this, "已成功加入我的收藏...", Toast.LENGTH_LONG);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.setDuration(20);
								t.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			//加载图片
			imgs = jos.getString("imgs");
			// An empty or blank imgs adds no WebViews.
			if(imgs.trim().length()>0){
				
				String[] imgurls = imgs.split(",");
				for (int i=0;i< imgurls.length; i++) {
					WebView web = new WebView(this);
					LinearLayout.LayoutParams villp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					web.getSettings().setJavaScriptEnabled(true);
					//优先使用缓存
				    web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

				    //开启DOM本地存储
				    web.getSettings().setDomStorageEnabled(true);

				    //开启数据库存储API
				    web.getSettings().setDatabaseEnabled(true);

					// Every WebView shares this folder under the app's files directory for its
					// database and application cache.
					String cacheDirPath = getFilesDir().getAbsolutePath() + "/web";

				    //设置数据库缓存路径
				    web.getSettings().setDatabasePath(cacheDirPath);

				    //设置  Application Caches 缓存目录
				    web.getSettings().setAppCachePath(cacheDirPath);

				    //开启Application Cache存储机制
				    web.getSettings().setAppCacheEnabled(true);
				    webll.addView(web,villp);
				    // Exposes DemoJavaScriptInterface to the loaded page as the "imgs" object, so
				    // the page can call clickOnImg.
				    web.addJavascriptInterface(new DemoJavaScriptInterface(), "imgs");
				    // Each image name is sent as the img query parameter of the img1 page, one
				    // page per WebView.
				    web.loadUrl(PublicStatic.getProperties("portUrl")+"app/img1?img="+imgurls[i]);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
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
	
	/** 
     * 解析远程图片 
     * @param url 网址 
     * @return 图片，失败时为null
     */  
    public final static Bitmap returnBitMap(final String url) {  
        // Stays null when the URL is malformed, the connection fails or BitmapFactory cannot
        // decode the stream.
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
                // disconnect runs in finally, so the connection is released even when reading or
                // decoding throws.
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
     * 从缓存获取图片
     * @return 缓存中的图片
     */  
    private List<Bitmap> getPictureFromCache(){
    	// Each file in files/web and then cache/webviewCache is decoded in turn; a file that is
    	// not an image adds a null entry, since decodeStream returns null for it. A path that is a
    	// single file is decoded on its own.
    	List<Bitmap> bits = new ArrayList<Bitmap>(); 
    	try{
    		File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/web");
			if(appCacheDir.exists()){
				if(appCacheDir.isFile()){
					bits.add(BitmapFactory.decodeStream(new FileInputStream(appCacheDir)));
				}else if(appCacheDir.isDirectory()){
					File files[] = appCacheDir.listFiles();
					for(int i=0;i < files.length;i++){
						bits.add(BitmapFactory.decodeStream(new FileInputStream(files[i])));
					}
				}
			}
			File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
			if(webviewCacheDir.exists()){
				if(webviewCacheDir.isFile()){
					bits.add(BitmapFactory.decodeStream(new FileInputStream(webviewCacheDir)));
				}else if(webviewCacheDir.isDirectory()){
					File files[] = webviewCacheDir.listFiles();
					for(int i=0;i < files.length;i++){
						bits.add(BitmapFactory.decodeStream(new FileInputStream(files[i])));
					}
				}
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return bits;
    }
    
    /**
	 * 图片点击的JavaScript接口
	 */
	final class DemoJavaScriptInterface {
		/**
		 * The annotation is required for page JavaScript to call this method on API level 17 and
		 * above.
		 */
		@JavascriptInterface
		public void clickOnImg() {
			Intent intent = new Intent(ReadyInfoActivity.this,ImgShowActivity.class);
			Bundle b = new Bundle();
			// Passes the whole comma-separated imgs string, not just the clicked image.
			b.putString("imgs",imgs);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
}
