/*
 * Lets the user pick a class start-date filter, either one of four fixed ranges or a custom
 * begin/end pair, and hands the choice back to the launching screen with result code 200 before
 * finishing. The incoming "time" extra preselects a radio button. The shared field time is then
 * rewritten by the radio group listener and read by the confirm button. Custom dates exist only as
 * "yyyy-MM-dd" text on the two date buttons, which are clickable only while time is 5.
 */
package com.allatia.showclass.Activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.allatia.showclass.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClassTimeActivity extends AbActivity{
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	private RadioGroup radiogroup_classtime;
	private RadioButton two_day_rb,one_week_rb,two_week_rb,one_month_rb,custom_time_rb;
	private Button class_time_btn,min_time,max_time;
	/**
	 * Choice code: 1 two days, 2 one week, 3 two weeks, 4 one month, 5 custom range; with any
	 * other value, such as the default 0, confirm does nothing.
	 */
	private int time = 0;
	private String class_time;
	private String dateLimit;
	private int year1;
	private int year2;
	private int month1;
	private int month2;
	private int day1;
	private int day2;
	private Calendar calendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.class_times);
		// The caller must put an int "time" extra; if the intent has no extras at all this throws,
		// and if only that key is missing time stays 0.
		time = getIntent().getExtras().getInt("time");
		init();
	}
	private void init(){
		radiogroup_classtime = (RadioGroup)findViewById(R.id.radiogroup_classtime);
		two_day_rb = (RadioButton)findViewById(R.id.two_day_rb);
		one_week_rb = (RadioButton)findViewById(R.id.one_week_rb);
		two_week_rb = (RadioButton)findViewById(R.id.two_week_rb);
		one_month_rb = (RadioButton)findViewById(R.id.one_month_rb);
		custom_time_rb = (RadioButton)findViewById(R.id.custom_time_rb);
		min_time = (Button)findViewById(R.id.min_time);
		max_time = (Button)findViewById(R.id.max_time);
		// Captured once, so both date pickers always open on today's date, not on the date a
		// button currently shows.
		calendar = Calendar.getInstance();
		// Both buttons start with today's date in this format; confirm later reads year, month and
		// day from fixed character positions, so the format must stay the same.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = simpleDateFormat.format(System.currentTimeMillis());
		min_time.setText(date);
		max_time.setText(date);
		min_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(ClassTimeActivity.this, 
						new DatePickerDialog.OnDateSetListener() {
								
							@Override
							public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth){
									// monthOfYear is zero-based, so month index 2 becomes "3" and
									// is padded to "03"; day 5 is padded to "05", keeping the
									// fixed positions that confirm parses.
									String timetemp = String.valueOf(monthOfYear+1);
									if(timetemp.length() == 1){
										  timetemp = "0"+timetemp;
									}
									String daytemp = String.valueOf(dayOfMonth);
									if(daytemp.length() == 1){
										  daytemp = "0"+daytemp;
									}
									 min_time.setText(year + "-" + timetemp + "-" + daytemp);
									}
							}, 
							calendar.get(Calendar.YEAR), 
							calendar.get(Calendar.MONTH), 
							calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		max_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(ClassTimeActivity.this, 
						new DatePickerDialog.OnDateSetListener() {
								
							@Override
							public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth){
									String timetemp = String.valueOf(monthOfYear+1);
									if(timetemp.length() == 1){
										timetemp = "0"+timetemp;
									}
									String daytemp = String.valueOf(dayOfMonth);
									if(daytemp.length() == 1){
										daytemp = "0"+daytemp;
									}
									 max_time.setText(year + "-" + timetemp + "-" + daytemp);
									}
							}, 
							calendar.get(Calendar.YEAR), 
							calendar.get(Calendar.MONTH), 
							calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		// Sets the initial clickability from the passed-in code, before the radio listener exists.
		if(time == 5){
			min_time.setClickable(true);
			max_time.setClickable(true);
		}else{
			min_time.setClickable(false);
			max_time.setClickable(false);
		}
		// Registered before the preselection below, so checking a button there fires this listener
		// as well.
		radiogroup_classtime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.two_day_rb){
					time = 1;
				}else if(checkedId == R.id.one_week_rb){
					time = 2;
				}else if(checkedId == R.id.two_week_rb){
					time = 3;
				}else if(checkedId == R.id.one_month_rb){
					time = 4;
				}else if(checkedId == R.id.custom_time_rb){
					time = 5;
				}
				if(time == 5){
					min_time.setClickable(true);
					max_time.setClickable(true);
				}else{
					min_time.setClickable(false);
					max_time.setClickable(false);
				}
			}
		});
		// An unknown code checks no button and leaves the picked range empty.
		if(time == 1){
			two_day_rb.setChecked(true);
		}else if(time == 2){
			one_week_rb.setChecked(true);
		}else if(time == 3){
			two_week_rb.setChecked(true);
		}else if(time == 4){
			one_month_rb.setChecked(true);
		}else if(time == 5){
			custom_time_rb.setChecked(true);
		}
		class_time_btn = (Button)findViewById(R.id.class_time_btn);
		class_time_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each fixed range returns its code, the display text and a dateLimit key; the
				// custom branch sends beginDate and endDate instead of dateLimit.
				if(time == 1){
					class_time = "开课日期: 两天内开课";
					dateLimit = "twodays";
					// The launching intent is reused, so its original extras go back to the caller
					// together with the new ones.
					Intent intent = getIntent();
					intent.putExtra("time", time);
					intent.putExtra("class_time", class_time);
					intent.putExtra("dateLimit", dateLimit);
					setResult(200, intent);
					finish();
				}else if(time == 2){
					class_time = "开课日期: 一周内开课";
					dateLimit = "oneweek";
					Intent intent = getIntent();
					intent.putExtra("time", time);
					intent.putExtra("class_time", class_time);
					intent.putExtra("dateLimit", dateLimit);
					setResult(200, intent);
					finish();
				}else if(time == 3){
					class_time = "开课日期: 两周内开课";
					dateLimit = "twoweek";
					Intent intent = getIntent();
					intent.putExtra("time", time);
					intent.putExtra("class_time", class_time);
					intent.putExtra("dateLimit", dateLimit);
					setResult(200, intent);
					finish();
				}else if(time == 4){
					class_time = "开课日期: 一月内开课";
					dateLimit = "onemonth";
					Intent intent = getIntent();
					intent.putExtra("time", time);
					intent.putExtra("class_time", class_time);
					intent.putExtra("dateLimit", dateLimit);
					setResult(200, intent);
					finish();
				}else if(time == 5){
					// Characters 0–4 hold the year, 5–7 the month and 8–10 the day of each
					// button's text.
					String bt = min_time.getText().toString();
					String et = max_time.getText().toString();
					year1 = Integer.parseInt(bt.substring(0, 4));
					Log.i("qweqwe", String.valueOf(year1));
					year2 = Integer.parseInt(et.substring(0, 4));
					month1 = Integer.parseInt(bt.substring(5, 7));
					month2 = Integer.parseInt(et.substring(5,7));
					Log.i("qweqwe", String.valueOf(month1));
					day1 = Integer.parseInt(bt.substring(8, 10));
					Log.i("qweqwe", String.valueOf(day1));
					day2 = Integer.parseInt(et.substring(8, 10));
					// Compares year, then month, then day. For example, begin month 3 day 10
					// against end month 3 day 9 of the same year is rejected, while equal begin
					// and end dates are accepted.
					if(year1 > year2){
						Toast.makeText(ClassTimeActivity.this, "错误的开课日期", 300).show();
					}else if(year1 == year2 && month1 > month2){
						Toast.makeText(ClassTimeActivity.this, "错误的开课日期", 300).show();
					}else if(year1 == year2 && month1 == month2 && day1 > day2){
						Toast.makeText(ClassTimeActivity.this, "错误的开课日期", 300).show();
					}else{
						class_time = "开课日期: "+bt+" - "+et;	
						Intent i = getIntent();
						i.putExtra("class_time",class_time);
						i.putExtra("time", time);
						i.putExtra("beginDate", bt);
						i.putExtra("endDate", et);
						setResult(200, i);
						finish();
					}
				}
			}
		});
		
		actionbar_name_textview = (TextView)this.findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("开课日期");
		backImageView = (ImageView)this.findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no data.
				finish();
			}
		});
	}
}
