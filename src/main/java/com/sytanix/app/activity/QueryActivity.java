/*
 * Search form built from three spinners, two date fields, and two text fields. Both date fields
 * open one shared date picker, and the date field records which field opened it so onDateSet knows
 * which label to fill. onClickQuery posts the selections to the search endpoint. It shows a toast
 * when the reply is exactly the empty-result string, and otherwise starts QueryListActivity with
 * the reply and every criterion. onClickCz clears the form by re-inflating the layout and
 * re-attaching the date listeners.
 */
package com.sytanix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sytanix.app.R;
import com.sytanix.app.common.PublicStatic;
import com.sytanix.app.ui.MenuActivity;
import com.sytanix.app.util.HttpUtil;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class QueryActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener{
	
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	
	private DatePickerDialog datePickerDialog;
	
	/**
	 * 0 means the start field opened the picker. Any other value makes onDateSet fill the end
	 * field.
	 */
	private int date;
		
	/**
	 * Captured when the activity is constructed, so the picker first shows that day.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
	    ((TextView)findViewById(R.id.textView_TitleBar)).setText("搜索查询");
		// Calendar.MONTH is zero-based and is passed through unchanged.
		datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH), true);
        
		findViewById(R.id.start_date).setOnClickListener(new View.OnClickListener() {
		
        	public void onClick(View v) {
        		date=0;
				datePickerDialog.setVibrate(true);
				datePickerDialog.setYearRange(1990, 2036);
				// The same dialog instance serves both fields. Only the date value set just before
				// show tells them apart.
				datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			}
		});
		findViewById(R.id.end_date).setOnClickListener(new View.OnClickListener() {
		
        	public void onClick(View v) {
        		date=1;
				datePickerDialog.setVibrate(true);
				datePickerDialog.setYearRange(1990, 2036);
				datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			}
		});
		
	}	
	
	public void onClickQuery(View view){
		try{
			Map<String, String> params = new HashMap<String, String>();

			// The selected item's text is sent, not its index. An empty spinner throws here and is
			// caught below.
			String state = ((Spinner) findViewById(R.id.query_state)).getSelectedItem().toString();
			String type = ((Spinner) findViewById(R.id.query_type)).getSelectedItem().toString();
			String tab = ((Spinner) findViewById(R.id.query_tab)).getSelectedItem().toString();
			// The date labels' current text is sent as is. Before a date is picked, this is
			// whatever the layout shows.
			String sdate =  ((TextView) findViewById(R.id.start_date)).getText().toString();
			String edate =  ((TextView) findViewById(R.id.end_date)).getText().toString();
			String qy =  ((EditText) findViewById(R.id.query_qy)).getText().toString();
			String qwhm =  ((EditText) findViewById(R.id.query_qwmh)).getText().toString();
			 
            params.put("state", state);
            params.put("type", type);
            params.put("tab", tab);
            params.put("sdate", sdate);
            params.put("edate", edate);
            params.put("qy", qy);
            params.put("qwhm", qwhm);
            
            String result = new HttpUtil().sendPostRequest(PublicStatic.getProperties("portUrl") + "app/info/search", params);
            // The reply is compared as an exact string, so an empty reply with any other spacing
            // or quoting goes to the list screen.
            if("{pageSize:0,list:[]}".equals(result)){
        		Toast t=Toast.makeText(this, "未检索到相关信息...",Toast.LENGTH_LONG);
    			t.setGravity(Gravity.CENTER, 0, 0);
    			t.show();
	        }else{
	        	// The raw reply and all criteria are forwarded under the same keys used as POST
	        	// parameters.
	        	Intent intent = new Intent(this,QueryListActivity.class);
	        	Bundle b = new Bundle();
	        	b.putString("result", result);
	        	b.putString("state", state);
	        	b.putString("type", type);
	        	b.putString("tab", tab);
	        	b.putString("sdate", sdate);
	        	b.putString("edate", edate);
	        	b.putString("qy", qy);
	        	b.putString("qwhm", qwhm);
	        	intent.putExtras(b);
	            startActivity(intent);        	
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onClickCz(View view){
    	// Re-inflating replaces every view, which resets the spinners, texts and date labels to
    	// layout defaults. The click listeners must be attached again because the old ones
    	// belonged to the discarded views. datePickerDialog and date are kept.
    	setContentView(R.layout.activity_query);
	    ((TextView)findViewById(R.id.textView_TitleBar)).setText("搜索查询");
        
		findViewById(R.id.start_date).setOnClickListener(new View.OnClickListener() {
		
        	public void onClick(View v) {
        		date=0;
				datePickerDialog.setVibrate(true);
				datePickerDialog.setYearRange(1990, 2036);
				datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			}
		});
		findViewById(R.id.end_date).setOnClickListener(new View.OnClickListener() {
		
        	public void onClick(View v) {
        		date=1;
				datePickerDialog.setVibrate(true);
				datePickerDialog.setYearRange(1990, 2036);
				datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			}
		});
		
    }
	
	public void back( View view ){
	    finish();
	}
	
	public void index( View view ){
		Intent intent=new Intent(this,MenuActivity.class);
		startActivity(intent);
		finish();	
	}
	
	/**
	 * No-op, required by TimePickerDialog.OnTimeSetListener.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		// The month is shifted by one and zero-padded, and the day is padded. For example, month
		// index 0 and day 5 give "-01-05" after the year.
		if(this.date==0)
			((TextView) findViewById(R.id.start_date)).setText(year+"-"+String.format("%02d", (month+1))+"-"+String.format("%02d", day));			
		else
			((TextView) findViewById(R.id.end_date)).setText(year+"-"+String.format("%02d", (month+1))+"-"+String.format("%02d", day));			
	}
	
}
