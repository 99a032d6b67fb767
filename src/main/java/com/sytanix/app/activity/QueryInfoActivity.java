/*
 * Shows one search result in detail. The "tab" extra chooses one of five layouts and the endpoint
 * segment /app/info/search/{tab}/{id}. The fetched JSON fills the labels, with resultMoney filled
 * only for tab 5 and deadline only for tabs below 5. The praise count is shown, and tapping
 * info_dz shows the count plus one and a toast without sending any request. back closes the
 * screen, and index opens MenuActivity and finishes.
 */
package com.sytanix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.app.R;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.util.HttpUtil;
import com.sytanix.app.view.AlwaysMarqueeTextView;

import org.json.JSONObject;

public class QueryInfoActivity extends Activity {

	/**
	 * From the "tab" extra, 0 when the key is absent.
	 */
	private int tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tab = getIntent().getExtras().getInt("tab");
		// Every value other than 1 to 4, including 0 and 5, uses the result layout.
		switch (tab) {
		case 1:
			setContentView(R.layout.activity_info_tosell);
			break;
		case 2:
			setContentView(R.layout.activity_news_info);
			break;
		case 3:
			setContentView(R.layout.activity_info_transfer);
			break;
		case 4:
			setContentView(R.layout.activity_info_ready);
			break;
		default:
			setContentView(R.layout.activity_info_result);
			break;
		}

		((AlwaysMarqueeTextView) findViewById(R.id.textView_TitleBar)).setText(getIntent().getExtras().getString("name"));
		((TextView) findViewById(R.id.title)).setText(getIntent().getExtras().getString("name"));

		try {
			String strjson = new HttpUtil().getJson(PublicStatic
					.getProperties("portUrl")
					+ "/app/info/search/"
					+ tab
					+ "/"
					+ getIntent().getExtras().getInt("id"));
			JSONObject jos = new JSONObject(strjson);
			((TextView) findViewById(R.id.type)).setText(jos.getString("type"));
			((TextView) findViewById(R.id.area)).setText(jos.getString("area"));
			((TextView) findViewById(R.id.purpose)).setText(jos.getString("purpose"));
			((TextView) findViewById(R.id.capacityArea)).setText(jos.getString("capacityArea"));
			((TextView) findViewById(R.id.localhost)).setText(jos.getString("localhost"));
			((TextView) findViewById(R.id.way)).setText(jos.getString("way"));
			((TextView) findViewById(R.id.money)).setText(jos.getString("money"));
			if(tab==5)
				((TextView) findViewById(R.id.resultMoney)).setText(jos.getString("resultMoney"));
			((TextView) findViewById(R.id.unit)).setText(jos.getString("unit"));
			if(tab<5)
				((TextView) findViewById(R.id.deadline)).setText(jos.getString("deadline"));
			if(!(jos.getString("remark")==null || "".equals(jos.getString("remark").trim()))){
				((TextView) findViewById(R.id.remark)).setText(jos.getString("remark"));
				// 除 tab 2 外，备注行在布局中默认隐藏
				if(tab!=2)
					findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
			}
			
			((TextView) findViewById(R.id.pageviews)).setText("阅读量("
					+ jos.getString("pageviews") + ")");
			// Final so the click listener can capture it. getInt throws if pointPraise is missing
			// or not numeric.
			final int dz=jos.getInt("pointPraise");
			((TextView) findViewById(R.id.pointPraise)).setText("赞(" + dz + ")");
			findViewById(R.id.info_dz).setOnClickListener(new View.OnClickListener() {
			
	        	// Always shows dz+1, so repeated taps never raise the label further.
	        	public void onClick(View v) {
	        		((TextView) findViewById(R.id.pointPraise)).setText("赞(" + (dz+1) + ")");
					Toast t=Toast.makeText(QueryInfoActivity.this, "赞 +1",Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					// Overrides the LENGTH_LONG passed at creation.
					t.setDuration(20);
					t.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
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
	
}
