/*
 * Builds the home menu in code, sizing every tile from the screen's pixel width and height, and
 * wires each tile to a list, a sub-menu or the login screen. onCreate first forwards to a detail
 * screen when MessageReceiver.tab is set. It then lays out the tiles and the bottom image, and
 * last it reports a first launch to the server. The static LoginActivity.id decides where the
 * fourth tile leads, and a double back press clears it and exits.
 */
package com.sytanix.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.sytanix.app.R;
import com.sytanix.app.activity.BaseActivity;
import com.sytanix.app.activity.LoginActivity;
import com.sytanix.app.activity.PppInfoActivity;
import com.sytanix.app.activity.ReadyInfoActivity;
import com.sytanix.app.activity.ResultInfoActivity;
import com.sytanix.app.activity.TosellInfoActivity;
import com.sytanix.app.activity.TosellListActivity;
import com.sytanix.app.activity.TransferInfoActivity;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.receiver.MessageReceiver;
import com.sytanix.app.util.HttpUtil;
import com.sytanix.app.widget.MyToast;

import java.util.HashMap;
import java.util.Map;

public class MenuActivity extends BaseActivity {
	/**
	 * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// 自动跳转
		if (MessageReceiver.tab != 0) {
			Intent intent = new Intent();
			switch (MessageReceiver.tab) {
			case 1:
				intent.setClass(MenuActivity.this, TosellInfoActivity.class);
				break;
			case 2:
				intent.setClass(MenuActivity.this, PppInfoActivity.class);
				break;
			case 3:
				intent.setClass(MenuActivity.this, TransferInfoActivity.class);
				break;
			case 4:
				intent.setClass(MenuActivity.this, ReadyInfoActivity.class);
				break;
			default:
				intent.setClass(MenuActivity.this, ResultInfoActivity.class);
				break;
			}
			// Cleared before the screen starts, so a later onCreate of this menu does not jump
			// again for the same message.
			MessageReceiver.tab = 0;
			Bundle b = new Bundle();
			b.putInt("id", MessageReceiver.id);
			b.putString("name", MessageReceiver.name);
			b.putString("title", MessageReceiver.title);
			intent.putExtras(b);
			startActivity(intent);
		}

		// 获取屏幕宽高和根布局
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels, height = dm.heightPixels;
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu);

		// 头
		LinearLayout head = new LinearLayout(this);
		// The header strip takes a tenth of the height (192 at height 1920) and gets no child
		// views.
		LayoutParams ll_head = new LayoutParams(LayoutParams.MATCH_PARENT,
				height / 10);
		head.setGravity(Gravity.CENTER);
		menu.addView(head, ll_head);

		// 创建一个布局对象
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The outer column is 0.6 of the height plus 12, covering the 6-pixel top margin and the
		// extra 6 of the lower row. At height 1920 that gives 1152 + 12 = 1164, which equals the
		// 384 top tile plus the 6 margin plus the 774 row.
		LayoutParams llParams = new LayoutParams(width - 60, height / 2 / 5 * 6
				+ 12);

		// 出让商住用地按钮
		LinearLayout menu1 = new LinearLayout(this);
		// The top tile is a fifth of the height, computed with integer division at each step: 1920
		// / 2 / 3 / 5 * 6 gives 384.
		LayoutParams llParams1 = new LayoutParams(width - 60,
				height / 2 / 3 / 5 * 6);
		menu1.setBackgroundResource(R.color.menu1);
		menu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this,
						TosellListActivity.class);
				Bundle b = new Bundle();
				b.putInt("type", 1);
				b.putString("name", "出让商住用地");
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		LinearLayout llm1 = new LinearLayout(this);
		LayoutParams llp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		llm1.setBackgroundResource(R.drawable.btn_red_bg);
		llm1.setGravity(Gravity.CENTER);
		ImageView iv1 = new ImageView(MenuActivity.this);
		iv1.setBackgroundResource(R.drawable.menu_crszyd);
		llm1.addView(iv1);
		menu1.addView(llm1, llp1);
		layout.addView(menu1, llParams1);

		// 创建一个水平布局对象
		LinearLayout layout1 = new LinearLayout(this);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams llParams2 = new LayoutParams(width - 60, height / 3 / 5
				* 6 + 6);
		llParams2.topMargin = 6;
		layout.addView(layout1, llParams2);

		// 出让工业用地及按钮
		LinearLayout menu2 = new LinearLayout(this);
		// The left tile of the lower row leaves room for the right column's 6-pixel left margin:
		// at width 1080, 1020 / 2 - 6 = 504, and 504 + 6 + 510 = 1020.
		LayoutParams llParams3 = new LayoutParams((width - 60) / 2 - 6,
				height / 3 / 5 * 6 + 6);
		menu2.setBackgroundResource(R.color.menu2);
		menu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this,
						TosellListActivity.class);
				Bundle b = new Bundle();
				b.putInt("type", 2);
				b.putString("name", "出让工业用地");
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		LinearLayout llm2 = new LinearLayout(this);
		llm2.setBackgroundResource(R.drawable.btn_red_bg);
		LayoutParams llp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		menu2.addView(llm2, llp2);
		llm2.setGravity(Gravity.CENTER);
		ImageView iv2 = new ImageView(MenuActivity.this);
		iv2.setBackgroundResource(R.drawable.menu_crgyyd);
		llm2.addView(iv2);
		layout1.addView(menu2, llParams3);

		// 创建一个垂直布局对象
		LinearLayout layout2 = new LinearLayout(this);
		layout2.setOrientation(LinearLayout.VERTICAL);
		LayoutParams llParams4 = new LayoutParams((width - 60) / 2,
				height / 3 / 5 * 6 + 6);
		llParams4.leftMargin = 6;
		layout1.addView(layout2, llParams4);

		// 其它信息
		LinearLayout menu3 = new LinearLayout(this);
		// The right column splits the row about two to one. At height 1920 this tile is 1920 * 2 /
		// 9 / 5 * 6 = 510 and the one below is 252 + 6 = 258, so 510 + 6 margin + 258 = 774, the
		// row height.
		LayoutParams llParams5 = new LayoutParams((width - 60) / 2, height * 2
				/ 9 / 5 * 6);
		menu3.setBackgroundResource(R.color.menu3);
		menu3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this,
						MenuOtherActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout llm3 = new LinearLayout(this);
		llm3.setBackgroundResource(R.drawable.btn_red_bg);
		LayoutParams llp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		menu3.addView(llm3, llp3);
		llm3.setGravity(Gravity.CENTER);
		ImageView iv3 = new ImageView(MenuActivity.this);
		iv3.setBackgroundResource(R.drawable.menu_qtxx);
		llm3.addView(iv3);
		layout2.addView(menu3, llParams5);

		// 我的
		LinearLayout menu4 = new LinearLayout(this);
		LayoutParams llParams6 = new LayoutParams((width - 60) / 2, height / 9
				/ 5 * 6 + 6);
		menu4.setBackgroundResource(R.color.menu4);
		llParams6.topMargin = 6;
		menu4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LoginService sets LoginActivity.id on a successful login and the double back
				// press clears it, so a null id sends the user to log in first.
				if (LoginActivity.id == null) {
					startActivity(new Intent(MenuActivity.this,
							LoginActivity.class));
				} else {
					startActivity(new Intent(MenuActivity.this,
							MenuMyActivity.class));
				}

			}
		});
		LinearLayout llm4 = new LinearLayout(this);
		llm4.setBackgroundResource(R.drawable.btn_red_bg);
		LayoutParams llp4 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		menu4.addView(llm4, llp4);
		llm4.setGravity(Gravity.CENTER);
		ImageView iv4 = new ImageView(MenuActivity.this);
		iv4.setBackgroundResource(R.drawable.menu_wd);
		llm4.addView(iv4);
		layout2.addView(menu4, llParams6);

		// 把布局对象添加到根布局
		menu.addView(layout, llParams);

		// 图标
		LinearLayout vill = new LinearLayout(this);
		LayoutParams villp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		vill.setGravity(Gravity.BOTTOM);
		ImageView iv = new ImageView(MenuActivity.this);
		LayoutParams vlp = null;
		//判断是否超框
		if ((width - 100) / (height / 16 * 3) > 3) {
			vlp = new LayoutParams((height / 16 * 3 - 50) * 429 / 108,
					height / 16 * 3 - 50);
		} else {
			vlp = new LayoutParams(width - 100, (width - 100) * 108 / 429);
		}
		vlp.bottomMargin = 20;
		vlp.leftMargin = 50;
		iv.setBackgroundResource(R.drawable.index);
		vill.addView(iv, vlp);
		menu.addView(vill, villp);

		// 首次启动记录
		SharedPreferences settings = getSharedPreferences(
				"jyzx_cqgtfw_app", MODE_PRIVATE);
		// The flag defaults to true and is cleared only when the server answers "1", so a failed
		// or rejected report is retried on the next onCreate.
		if (settings.getBoolean("FIRST", true)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "1");
			params.put("uid", Build.SERIAL);
			try {
				HttpUtil hu = new HttpUtil();
				String result = hu.sendGetRequest(PublicStatic.getProperties("portUrl")+"app/add", params);
				if ("1".equals(result)) {
					settings.edit().putBoolean("FIRST", false).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Presses more than 2000 ms apart only show the prompt and restart the window. A
			// second press within the window logs out by clearing LoginActivity.id and closes this
			// screen.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MyToast.createToast(MenuActivity.this,
						"再按一次退出程序！", 1000);
				exitTime = System.currentTimeMillis();
			} else {
				LoginActivity.id = null;
				this.finish();
			}
			// Returning true consumes the back key, so the default handling does not also finish
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
