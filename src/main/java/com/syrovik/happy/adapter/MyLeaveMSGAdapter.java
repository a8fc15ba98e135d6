/*
 * Shows the user's left messages from a caller-supplied list, one row per MyleaveMsgData with its
 * date, an item id, the message text and the seller's reply. Rows are inflated only when no
 * recycled view is given, and their text views are looked up once and kept in a ViewHolder tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.MyleaveMsgData;

import java.util.ArrayList;

public class MyLeaveMSGAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MyleaveMsgData> msgList;

	public MyLeaveMSGAdapter(Context context, ArrayList<MyleaveMsgData> msgList) {
		super();
		this.context = context;
		this.msgList = msgList;
	}

	public int getCount() {
		// The list must be non-null; an empty list gives 0 rows.
		return msgList.size();
	}

	@Override
	public MyleaveMsgData getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myliuyan_lv_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_liuyandate = (TextView) convertView.findViewById(R.id.tv_liuyandate);
			holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.tv_liuyancontent = (TextView) convertView.findViewById(R.id.tv_liuyancontent);
			holder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_liuyandate.setText(msgList.get(position).messageDate);
		// The view named tv_company receives messageItemID, not a company name.
		holder.tv_company.setText(msgList.get(position).messageItemID);
		holder.tv_liuyancontent.setText(msgList.get(position).messageContent);
		holder.tv_answer.setText(msgList.get(position).sellerRepalyContent);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_liuyandate;
		TextView tv_company;
		TextView tv_liuyancontent;
		TextView tv_answer;
	}

}
