/*
 * Lists receivers as rows of checkstudents_item with their consignee name and phone, and marks the
 * receiver whose id equals stu_id with a checked box. The edit icon on a row sends that Receiver
 * to AddOrEditStuActivity through mActivity, so the edited result comes back to that activity.
 * updateStuId moves the mark but does not redraw, so the caller must call notifyDataSetChanged
 * afterwards for rows already on screen to change. getView needs context and mActivity, which only
 * the four-argument constructor sets.
 */
package com.allatia.showclass.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatia.showclass.Activity.AddOrEditStuActivity;
import com.allatia.showclass.Activity.ChooseStuActivity;
import com.allatia.showclass.Enitity.Receiver;
import com.allatia.showclass.R;

import java.util.List;

public class ReceiverAdapter extends BaseAdapter{

	private Context context;
	private List<Receiver> receivers;
	public final static String SER_KEY = "com.intent.activity.ser";
	/**
	 * Id of the marked receiver; null marks no row.
	 */
	private Long stu_id;
	private Activity mActivity;
	public ReceiverAdapter(List<Receiver> receivers){
		this.receivers = receivers;
		this.notifyDataSetChanged();
	}
	
	public ReceiverAdapter(Context context, List<Receiver> receivers, Long stu_id, Activity mActivity){
		this.context = context;
		this.receivers = receivers;
		this.stu_id = stu_id;
		this.mActivity = mActivity;
	}

	/**
	 * Only stores the id; rows already drawn keep their old mark until the list redraws.
	 */
	public void updateStuId(Long stu_id){
		this.stu_id = stu_id;
	}
	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : "+receivers.size());
		return receivers.size();
	}

	@Override
	public Receiver getItem(int position) {
		return receivers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground exists only from API level 16, hence the NewApi lint suppression.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.checkstudents_item, null);
		}
		
		TextView stu_name_textView = (TextView) convertView.findViewById(R.id.stu_name_textView);
		TextView stu_phone_textView = (TextView) convertView.findViewById(R.id.stu_phone_textView);
		ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
		// equals compares the boxed Long values, and a null stu_id marks no row. Rows that do not
		// match get the layout's unchecked box again, as a recycled row may show a check.
		if(stu_id != null && stu_id.equals(receivers.get(position).getId())){
			imageView1.setBackground(context.getResources().getDrawable(R.drawable.btn_check_box_on));
		}else{
			imageView1.setBackground(context.getResources().getDrawable(R.drawable.gray_button_s_stoke_corners));
		}
		ImageView editstudent_img = (ImageView) convertView.findViewById(R.id.editstudent_ima);
		stu_name_textView.setText(receivers.get(position).getConsignee());
		stu_phone_textView.setText(receivers.get(position).getPhone());
		
		editstudent_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mActivity, AddOrEditStuActivity.class);
        		Bundle mBundle = new Bundle();
        		// The Receiver is passed whole under SER_KEY, so Receiver must be Serializable for
        		// putSerializable to accept it.
        		mBundle.putSerializable(SER_KEY, receivers.get(position));
        		mIntent.putExtras(mBundle);
        		// Started from mActivity so that the result returns there with request code F_RESULT,
        		// which its onActivityResult has to match.
        		mActivity.startActivityForResult(mIntent, ChooseStuActivity.F_RESULT);
			}
		});
		return convertView;
	}
	
	
	
}
