/*
 * Lists reminders, one row per MessageData with its sender, send date and content. getView
 * inflates message_lv_item only when no recycled row is given and caches its three text views in a
 * ViewHolder kept as the row's tag. It then fills them from the entry at that position.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.MessageData;

import java.util.ArrayList;

/**
 * 我的提醒：发送者、日期、内容。保留调用者传入的列表，追加后 notifyDataSetChanged 即可显示
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MessageData> list;

	public MessageAdapter(Context context, ArrayList<MessageData> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public MessageData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_lv_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_messageSender = (TextView) convertView.findViewById(R.id.tv_messageSender);
			holder.tv_sendDate = (TextView) convertView.findViewById(R.id.tv_sendDate);
			holder.tv_tipsContent = (TextView) convertView.findViewById(R.id.tv_tipsContent);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads through the caller's list at call time, so a caller that changes the list must
		// call notifyDataSetChanged before the next layout pass.
		MessageData data = list.get(position);
		holder.tv_messageSender.setText(data.messageSender);
		holder.tv_sendDate.setText(data.sendDate);
		holder.tv_tipsContent.setText(data.tipsContent);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_messageSender;
		TextView tv_sendDate;
		TextView tv_tipsContent;
	}

}
