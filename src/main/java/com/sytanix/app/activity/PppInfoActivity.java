/*
 * Shows the detail page for one record whose id and name arrive as Intent extras. onCreate fetches
 * the record's JSON from the configured portUrl and copies its fields into the layout's labels. It
 * then embeds a JavaScript-enabled WebView that loads an image page for the record's imgs value,
 * and exposes a bridge object through which that page can open ImgShowActivity with the same imgs
 * string. back closes the screen, and index opens MenuActivity and then finishes. returnBitMap
 * downloads and decodes one image from a URL, and getPictureFromCache tries to decode files found
 * under the WebView's storage folder and a webviewCache folder.
 */
package com.sytanix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class PppInfoActivity extends BaseActivity {

    /**
     * Record id from the "id" extra. Bundle.getInt yields 0 when the key is absent, so a missing
     * extra requests detail 0.
     */
    private int id;
    /**
     * Raw imgs value from the detail JSON, shared by the WebView URL and by clickOnImg, which
     * reads it when the page calls back.
     */
    private String imgs;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ((AlwaysMarqueeTextView) findViewById(R.id.textView_TitleBar)).setText(getIntent().getExtras().getString("name"));
        ((TextView) findViewById(R.id.title)).setText(getIntent().getExtras().getString("name"));

        id = getIntent().getExtras().getInt("id");
        LinearLayout webll = (LinearLayout) findViewById(R.id.imgs);
        try {
            // The request runs synchronously inside onCreate. A network failure, bad JSON, or any
            // key missing (getString throws) jumps to the catch, leaving every label after the
            // failing one at its layout text and no WebView added.
            String strjson = new HttpUtil().getJson(PublicStatic.getProperties("portUrl") + "/app/infoppp/detail/" + id);
            JSONObject jos = new JSONObject(strjson);
            ((TextView) findViewById(R.id.type)).setText(jos.getString("type"));
            ((TextView) findViewById(R.id.area)).setText(jos.getString("area"));
            ((TextView) findViewById(R.id.purpose)).setText(jos.getString("purpose"));
            ((TextView) findViewById(R.id.capacityArea)).setText(jos.getString("capacityArea"));
            ((TextView) findViewById(R.id.localhost)).setText(jos.getString("localhost"));
            ((TextView) findViewById(R.id.way)).setText(jos.getString("way"));
            ((TextView) findViewById(R.id.money)).setText(jos.getString("money"));
            ((TextView) findViewById(R.id.unit)).setText(jos.getString("unit"));
            ((TextView) findViewById(R.id.deadline)).setText(jos.getString("deadline"));
            // The remark label is overwritten only when the trimmed remark is non-empty, so a
            // blank or whitespace-only remark keeps the layout's default text.
            if (!(jos.getString("remark") == null || "".equals(jos.getString("remark").trim()))) {
                ((TextView) findViewById(R.id.remark)).setText(jos.getString("remark"));
            }
            ((TextView) findViewById(R.id.pageviews)).setText("阅读量(" + jos.getString("pageviews") + ")");
            // Stored in the field before the bridge is registered, so clickOnImg forwards the same
            // value the page was loaded with.
            imgs = jos.getString("imgs");
            WebView web = new WebView(this);

            LinearLayout.LayoutParams villp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            web.getSettings().setJavaScriptEnabled(true);
            // LOAD_CACHE_ELSE_NETWORK uses any cached copy even if it has expired, and goes to the
            // network only when nothing is cached.
            web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            web.getSettings().setDomStorageEnabled(true);
            web.getSettings().setDatabaseEnabled(true);
            // One folder under the app's files directory serves as both the database path and the
            // app cache path. getPictureFromCache scans this same folder.
            String cacheDirPath = getFilesDir().getAbsolutePath() + "/web";
            web.getSettings().setDatabasePath(cacheDirPath);
            web.getSettings().setAppCachePath(cacheDirPath);
            web.getSettings().setAppCacheEnabled(true);

            webll.addView(web, villp);
            // The interface is registered before loadUrl because an added JavaScript object only
            // becomes visible to pages loaded after the call. The page reaches it as window.imgs.
            web.addJavascriptInterface(new DemoJavaScriptInterface(), "imgs");
            // The imgs string is appended exactly as received as the value of the imgs query
            // parameter.
            web.loadUrl(PublicStatic.getProperties("portUrl") + "/app/imgs?imgs=" + imgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so it can read the activity's imgs field and use
     * PppInfoActivity.this to start the next screen.
     */
    final class DemoJavaScriptInterface {

        /**
         * Only methods with this annotation are callable from page JavaScript on API 17 and later.
         */
        @JavascriptInterface
        public void clickOnImg() {
            Intent intent = new Intent(PppInfoActivity.this, ImgShowActivity.class);
            Bundle b = new Bundle();
            b.putString("imgs", imgs);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    public void back(View view) {
        finish();
    }

    public void index(View view) {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Static and independent of activity state. It returns null when the URL is malformed, on any
     * IOException, or when BitmapFactory cannot decode the stream. The inner finally disconnects
     * even if decoding throws.
     */
    public static final Bitmap returnBitMap(String url) {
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
     * Checks two locations, the web folder under files and webviewCache under cache. Each location
     * may be a single file or a directory, and only the top-level entries of a directory are read.
     * Non-image files decode to null, so the list can hold nulls. Any exception stops the scan and
     * returns what was collected so far.
     */
    private List<Bitmap> getPictureFromCache() {
        List<Bitmap> bits = new ArrayList<Bitmap>();

        try {
            File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/web");
            if (appCacheDir.exists()) {
                if (appCacheDir.isFile()) {
                    bits.add(BitmapFactory.decodeStream(new FileInputStream(appCacheDir)));
                } else if (appCacheDir.isDirectory()) {
                    File files[] = appCacheDir.listFiles();
                    // listFiles also returns subdirectories. Opening one with FileInputStream
                    // throws and ends the scan through the outer catch.
                    for (int i = 0; i < files.length; i++) {
                        bits.add(BitmapFactory.decodeStream(new FileInputStream(files[i])));
                    }
                }
            }

            File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
            if (webviewCacheDir.exists()) {
                if (webviewCacheDir.isFile()) {
                    bits.add(BitmapFactory.decodeStream(new FileInputStream(webviewCacheDir)));
                } else if (webviewCacheDir.isDirectory()) {
                    File files[] = webviewCacheDir.listFiles();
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
