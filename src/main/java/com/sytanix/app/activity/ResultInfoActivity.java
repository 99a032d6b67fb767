/*
 * Shows the detail of one transaction result fetched by id from the inforesult/detail endpoint,
 * and lets the user like it and toggle it as a favourite. onCreate reads title, name and id from
 * the extras, fills the labels from the JSON reply, then wires the like and favourite buttons.
 * Both buttons call the server with the same id and change the UI only when the reply is "1". The
 * fields id, sc and isSc are shared between onCreate and the click handlers, and isSc decides
 * whether the next favourite click adds or removes.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.app.R;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.util.HttpUtil;
import com.sytanix.app.view.AlwaysMarqueeTextView;

import org.json.JSONObject;

public class ResultInfoActivity extends BaseActivity {

	/**
	 * Read once from the "id" extra; every request URL on this screen ends with it.
	 */
	private int id;
	/**
	 * Favourite count from the reply, moved down or up by one on each confirmed remove or add.
	 */
	private int sc;
	private boolean isSc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_result);

		AlwaysMarqueeTextView title = (AlwaysMarqueeTextView) findViewById(R.id.textView_TitleBar);
		title.setText(getIntent().getExtras().getString("title"));

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getIntent().getExtras().getString("name"));

		id = getIntent().getExtras().getInt("id");
		// Everything after the detail request sits in one try block, so a network or parse failure
		// at any field stops the rest of the screen from being filled and its handlers from being
		// set.
		try {
			HttpUtil httpUtils = new HttpUtil();
			String strjson = httpUtils.getJson(PublicStatic.getProperties("portUrl") + "/app/inforesult/detail/" + id);
			JSONObject jos = new JSONObject(strjson);

			// Type 2 relabels the screen as industrial land and renames the capacity label to plot
			// ratio; other types keep the layout's default text.
			if (jos.getInt("type") == 2) {
				TextView type = (TextView) findViewById(R.id.type);
				type.setText("工业用地");

				TextView tv_capacityArea = (TextView) findViewById(R.id.tv_capacityArea);
				tv_capacityArea.setText("容积率");
			}
			TextView localhost = (TextView) findViewById(R.id.localhost);
			localhost.setText(jos.getString("localhost"));

			TextView purpose = (TextView) findViewById(R.id.purpose);
			purpose.setText(jos.getString("purpose"));

			TextView area = (TextView) findViewById(R.id.area);
			// Area values are shown in square metres and the two money values in units of ten
			// thousand yuan, appended to the raw strings.
			area.setText(jos.getString("area") + "㎡");

			TextView capacityArea = (TextView) findViewById(R.id.capacityArea);
			capacityArea.setText(jos.getString("capacityArea") + "㎡");

			TextView way = (TextView) findViewById(R.id.way);
			way.setText(jos.getString("way"));

			TextView money = (TextView) findViewById(R.id.money);
			money.setText(jos.getString("money") + "万元");

			TextView resultMoney = (TextView) findViewById(R.id.resultMoney);
			resultMoney.setText(jos.getString("resultMoney") + "万元");

			TextView unit = (TextView) findViewById(R.id.unit);
			unit.setText(jos.getString("unit"));

			// The remark row stays hidden unless the remark has non-blank text; e.g. "  " is empty
			// after trim and is skipped.
			if (jos.getString("remark") != null && !"".equals(jos.getString("remark").trim())) {
				findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
				TextView remark = (TextView) findViewById(R.id.remark);
				remark.setText(jos.getString("remark"));
			}

			TextView pageviews = (TextView) findViewById(R.id.pageviews);
			pageviews.setText("阅读量(" + jos.getString("pageviews") + ")");

			// dz is final so the click handler can capture it; the liked label shows dz + 1 from
			// this snapshot, e.g. 7 becomes "已赞(8)", not a fresh count from the server.
			final int dz = jos.getInt("pointPraise");
			TextView pointPraise = (TextView) findViewById(R.id.pointPraise);
			pointPraise.setText("赞(" + dz + ")");
			findViewById(R.id.info_dz).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						HttpUtil httpUtils = new HttpUtil();
						String str = httpUtils
								.getJson(PublicStatic.getProperties("portUrl") + "/app/infodz/result/" + id);
						if ("1".equals(str)) {
							TextView pointPraise = (TextView) findViewById(R.id.pointPraise);
							pointPraise.setText("已赞(" + (dz + 1) + ")");

							Toast t = Toast.makeText(ResultInfoActivity.this, "赞 +1", Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.setDuration(20);
							t.show();

							// Disabling the button after a confirmed like blocks further likes
							// during this visit; a failed reply leaves it enabled for another try.
							findViewById(R.id.info_dz).setEnabled(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			sc = jos.getInt("sc");
			// A value of 1 marks the item as already favourited; any other value counts as not
			// favourited.
			isSc = jos.getInt("isSc") == 1;
			// 收藏按钮
			if (isSc) {
				((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc1));
				((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc1);
			} else {
				((TextView) findViewById(R.id.sc_num)).setTextColor(getResources().getColor(R.color.info_sc));
				((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc);
			}
			TextView sc_num = (TextView) findViewById(R.id.sc_num);
			sc_num.setText((isSc ? "已" : "") + "收藏");
			findViewById(R.id.info_sc).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Without a logged-in id, a click only opens the login screen and leaves
						// the favourite state untouched.
						if (LoginActivity.id == null) {
							startActivity(new Intent(ResultInfoActivity.this, LoginActivity.class));
						} else {
							if (isSc) {// 已收藏 的情况下点击，执行删除操作
								HttpUtil httpUtils = new HttpUtil();
								String str = httpUtils.getJson(
										PublicStatic.getProperties("portUrl") + "/app/removecollect/5/" + id);
								if ("1".equals(str)) {
									// State changes only after the server answers "1", so isSc and
									// the label stay in step with the last confirmed reply.
									sc = sc - 1;
									isSc = false;
									((TextView) findViewById(R.id.sc_num)).setText("收藏");
									((TextView) findViewById(R.id.sc_num))
											.setTextColor(getResources().getColor(R.color.info_sc));
									((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc);

									Toast t = Toast.makeText(ResultInfoActivity.this, "已成功移出我的收藏...",
											Toast.LENGTH_LONG);
									t.setGravity(Gravity.CENTER, 0, 0);
									t.setDuration(20);
									t.show();
								}
							} else {// 未收藏的情况下点击，执行收藏操作
								HttpUtil httpUtils = new HttpUtil();
								String str = httpUtils
										.getJson(PublicStatic.getProperties("portUrl") + "/app/infocollect/5/" + id);
								if ("1".equals(str)) {
									sc = sc + 1;
									isSc = true;
									((TextView) findViewById(R.id.sc_num)).setText("已收藏");
									((TextView) findViewById(R.id.sc_num))
											.setTextColor(getResources().getColor(R.color.info_sc1));
									((ImageView) findViewById(R.id.sc_img)).setImageResource(R.drawable.info_sc1);

									Toast t = Toast.makeText(ResultInfoActivity.this, "已成功加入我的收藏...",
											Toast.LENGTH_LONG);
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

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * Opens the main menu and closes this screen, so going back from the menu does not return
	 * here.
	 */
	public void index(View v) {
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		this.finish();
	}

}
