/*
 * Lists messages in list order, each row showing the message content and, at the start of a new
 * group, a time header. getView compares each message's modifyDate with that of the message before
 * it in the list. The header therefore depends on list order, and every item needs a non-null
 * modifyDate.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.allatia.showclass.Enitity.Message;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.DateTimeUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	public static final String SER_KEY = "com.intent.activity.ser";

	private List<Message> messageList;

	private Context context;


	public MessageAdapter(List<Message> messageList) {
		this.messageList = messageList;
		notifyDataSetChanged();
	}

	public MessageAdapter(Context context, List<Message> messageList) {
		this.context = context;
		this.messageList = messageList;
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : " + messageList.size());
		return messageList.size();
	}

	@Override
	public Message getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view =  LayoutInflater.from(context).inflate(R.layout.message_item, null);
		}
		TextView msg_tv = (TextView) view.findViewById(R.id.msg_tv);
		TextView msg_time = (TextView) view.findViewById(R.id.msg_time);
		// The first row always shows its time. A later row shows it only when its modifyDate is at
		// least 5 minutes after the previous row's. The division truncates: 10:00:00 then 10:04:59
		// gives 299000 ms / 60000 = 4 and hides the header, while 10:05:00 gives 5 and shows it. A
		// negative gap also hides it.
		if (position>0) {
			// 与上一条消息相隔的分钟数
			long minuteDiff =(messageList.get(position).getModifyDate().getTime()-messageList.get(position-1).getModifyDate().getTime())/(60*1000);
			if (minuteDiff>=5) {
				msg_time.setVisibility(View.VISIBLE);
				msg_time.setText(DateTimeUtil.getFormatDateTime(messageList.get(position).getModifyDate()));
			}else {
				// GONE frees the header's space, and since every branch sets visibility, a
				// recycled row never keeps an old header.
				msg_time.setVisibility(View.GONE);
			}
		}else{
			msg_time.setVisibility(View.VISIBLE);
			msg_time.setText(DateTimeUtil.getFormatDateTime(messageList.get(position).getModifyDate()));
		}
		msg_tv.setText(messageList.get(position).getContent());
		return view;
	}

	class ViewHolder{
		NetworkImageView img; 
	}
	

}
