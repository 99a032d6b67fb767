/*
 * Shows the detail page for one land-sale listing: onCreate reads the title, name and id extras,
 * fetches the listing JSON from the portUrl server and fills the text views, then wires the like
 * and collect buttons, which call further endpoints with the same id. The isSc field carries the
 * collect state from the first load into later clicks, so each click picks remove or add from it.
 * Each comma-separated image path gets its own WebView, whose page calls back through the bridge
 * named imgs to open ImgShowActivity. returnBitMap is a standalone static download helper that
 * this class does not call.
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class TosellInfoActivity extends BaseActivity {
    /**
     * Listing id taken from the launching intent; every request URL built in this class ends with
     * it.
     */
    private int      id;
    /**
     * Collect state: set from the detail JSON, then flipped only when the server answers "1" to an
     * add or remove request.
     */
    private boolean  isSc;
    /**
     * Raw comma-separated image list from the detail JSON, kept so the JavaScript bridge can pass
     * the whole list on to ImgShowActivity.
     */
    private String   imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_info_tosell);

	AlwaysMarqueeTextView head = (AlwaysMarqueeTextView) findViewById(R.id.textView_TitleBar);
	head.setText(getIntent().getExtras().getString("title"));

	TextView title = (TextView) findViewById(R.id.title);
	title.setText(getIntent().getExtras().getString("name"));
	// The caller must supply title, name and id as extras, because all three are read from the
	// bundle without a check.
	id = getIntent().getExtras().getInt("id");

	LinearLayout webll = (LinearLayout) findViewById(R.id.imgs);

	// 获取详情
	try {
	    HttpUtil httpUtil = new HttpUtil();
	    // Everything below sits in one try, so any network or JSON error, including a missing key
	    // (getString and getInt throw on absent keys), stops the rest of the page setup and only
	    // prints the trace.
	    String strjson = httpUtil.getJson(PublicStatic.getProperties("portUrl") + "/app/infotosell/detail/" + id);
	    JSONObject jos = new JSONObject(strjson);
	    // Type 2 reveals three extra rows and relabels the capacity, density and output titles;
	    // every other type keeps the layout's default labels.
	    if (jos.getInt("type") == 2) {
		findViewById(R.id.ll_cyType).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_density).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_output).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.title_capacityArea)).setText("容积率");
		((TextView) findViewById(R.id.title_density)).setText("投资强度");
		((TextView) findViewById(R.id.title_output)).setText("产出强度");
	    }
	    ((TextView) findViewById(R.id.cyType)).setText(jos.getString("cyType"));
	    ((TextView) findViewById(R.id.localhost)).setText(jos.getString("localhost"));
	    ((TextView) findViewById(R.id.purpose)).setText(jos.getString("purpose"));
	    ((TextView) findViewById(R.id.area)).setText(jos.getString("area") + "㎡");
	    ((TextView) findViewById(R.id.capacityArea)).setText(jos.getString("capacityArea") + "㎡");
	    ((TextView) findViewById(R.id.density)).setText(jos.getString("density") + "万元/公顷");
	    ((TextView) findViewById(R.id.output)).setText(jos.getString("output") + "万元/公顷");
	    ((TextView) findViewById(R.id.money)).setText(jos.getString("money") + "万元");
	    ((TextView) findViewById(R.id.earnestMoney)).setText(jos.getString("earnestMoney") + "万元");
	    ((TextView) findViewById(R.id.deadline)).setText(jos.getString("deadline"));
	    // The remark row is shown only when the remark text is non-blank after trimming; otherwise
	    // it keeps the visibility the layout gives it.
	    if (jos.getString("remark") != null && !"".equals(jos.getString("remark").trim())) {
		findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.remark)).setText(jos.getString("remark"));
	    }

	    ((TextView) findViewById(R.id.pageviews)).setText("阅读量(" + jos.getString("pageviews") + ")");
	    // Kept final so the click listener can show the count plus one, e.g. 5 becomes 6 after a
	    // successful like; the number is not read back from the server.
	    final int dz = jos.getInt("pointPraise");
	    ((TextView) findViewById(R.id.pointPraise)).setText("赞(" + dz + ")");

	    findViewById(R.id.info_dz).setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    try {
			// 得到点赞返回信息
			HttpUtil httpUtil = new HttpUtil();
			// Only a body of exactly "1" counts as success, and only then is the button disabled,
			// so a failed request leaves it clickable for another try.
			String sr = httpUtil.getJson(PublicStatic.getProperties("portUrl") + "/app/infodz/tosell/" + id);
			if ("1".equals(sr)) {
			    ((TextView) findViewById(R.id.pointPraise)).setText("已赞(" + (dz + 1) + ")");
			    Toast t = Toast.makeText(TosellInfoActivity.this, "赞 +1", Toast.LENGTH_LONG);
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

	    // 是否收藏
	    isSc = (jos.getInt("isSc") == 1);
	    ((TextView) findViewById(R.id.sc_num)).setText((isSc ? "已" : "") + "收藏");
	    if (isSc) {
		((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc1));
		((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc1);
	    } else {
		((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc));
		((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc);
	    }
	    findViewById(R.id.info_sc).setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		    try {
			// A null LoginActivity.id sends the user to the login screen instead of calling either
			// collect endpoint.
			if (LoginActivity.id == null) {
			    startActivity(new Intent(TosellInfoActivity.this, LoginActivity.class));
			} else {
			    // 收藏
			    if (isSc) {
				// 取消收藏
				HttpUtil httpUtil = new HttpUtil();
				// Remove and add share the same id and differ only in path; the label, colour,
				// icon and isSc change only on a "1" reply, so a failed call leaves the UI and
				// state as they were.
				String sr = httpUtil.getJson(PublicStatic.getProperties("portUrl") + "/app/removecollect/1/" + id);
				if ("1".equals(sr)) {
				    isSc = false;
				    ((TextView) findViewById(R.id.sc_num)).setText("收藏");
				    ((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc));
				    ((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc);

				    Toast t = Toast.makeText(TosellInfoActivity.this, "已成功移出我的收藏...", Toast.LENGTH_LONG);
				    t.setGravity(Gravity.CENTER, 0, 0);
				    t.setDuration(20);
				    t.show();
				}
			    } else {
				// 得到收藏返回信息
				HttpUtil httpUtil = new HttpUtil();
				String sr = httpUtil.getJson(PublicStatic.getProperties("portUrl") + "/app/infocollect/1/" + id);
				if ("1".equals(sr)) {
				    isSc = true;
				    ((TextView) findViewById(R.id.sc_num)).setText("已收藏");
				    ((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc1));
				    ((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc1);

				    Toast t = Toast.makeText(TosellInfoActivity.this, "已成功加入我的收藏...", Toast.LENGTH_LONG);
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
	    // A blank imgs string adds no WebViews at all.
	    if (imgs.trim().length() > 0) {
		// Example: "a.jpg,b.jpg" yields two WebViews, one loading the image page with img=a.jpg
		// and the other with img=b.jpg.
		String[] imgurls = imgs.split(",");
		for (int i = 0; i < imgurls.length; i++) {
		    WebView web = new WebView(this);
		    LinearLayout.LayoutParams villp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    web.getSettings().setJavaScriptEnabled(true);
		    web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		    // 设置使用够用H5本地缓存
		    web.getSettings().setDomStorageEnabled(true);
		    web.getSettings().setDatabaseEnabled(true);

		    // All the WebViews share one database and app cache directory under the app's files
		    // dir.
		    String cacheDirPath = getFilesDir().getAbsolutePath() + "/web";
		    web.getSettings().setDatabasePath(cacheDirPath);
		    web.getSettings().setAppCachePath(cacheDirPath);
		    web.getSettings().setAppCacheEnabled(true);

		    webll.addView(web, villp);
		    // The bridge is attached before loadUrl so the loaded page can already reach it under
		    // the name imgs.
		    web.addJavascriptInterface(new DemoJavaScriptInterface(), "imgs");
		    web.loadUrl(PublicStatic.getProperties("portUrl") + "app/img1?img=" + imgurls[i]);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * Its method is called from the page's JavaScript; it hands over the complete imgs list rather
     * than the tapped image, so ImgShowActivity receives every path.
     */
    final class DemoJavaScriptInterface {
	@JavascriptInterface
	public void clickOnImg() {
	    Intent intent = new Intent(TosellInfoActivity.this, ImgShowActivity.class);
	    Bundle b = new Bundle();
	    b.putString("imgs", imgs);
	    intent.putExtras(b);
	    startActivity(intent);
	}
    }
    public void back(View view) {
	finish();
    }

    // 返回主页
    public void index(View view) {
	// Opens the menu and finishes this detail page so it does not stay on the back stack.
	Intent intent = new Intent(this, MenuActivity.class);
	startActivity(intent);
	finish();
    }
    /**
     * Opens a connection, decodes the response stream into a Bitmap and always disconnects in the
     * finally block; returns null when the URL is malformed, the request fails or BitmapFactory
     * cannot decode the data.
     */
    public final static Bitmap returnBitMap(String url) {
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
}
