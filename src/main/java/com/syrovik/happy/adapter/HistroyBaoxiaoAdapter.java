/*
 * Lists past reimbursement records handed in by the caller, one row per HistroyBaoxiaoData entry,
 * showing a row number, phone number, consumption amount, reimbursed amount and time. getView
 * inflates a row only when no recycled view is offered and otherwise reuses the ViewHolder stored
 * in its tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.HistroyBaoxiaoData;

import java.util.ArrayList;

public class HistroyBaoxiaoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HistroyBaoxiaoData> codeList;

	public HistroyBaoxiaoAdapter(Context context, ArrayList<HistroyBaoxiaoData> codeList) {
		super();
		this.context = context;
		this.codeList = codeList;
	}

	public int getCount() {
		// The caller's list is held by reference, so entries the caller adds appear once the
		// adapter is refreshed; a null list would make this call throw.
		return codeList.size();
	}

	@Override
	public HistroyBaoxiaoData getItem(int position) {
		return codeList.get(position);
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
					R.layout.histroy_bx_list_view_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tvnum);
			holder.tv_usernumber = (TextView) convertView.findViewById(R.id.tv_usernumber);
			holder.tv_xiaofeifmoney = (TextView) convertView.findViewById(R.id.tv_xiaofeifmoney);
			holder.tv_baoxiaomoney = (TextView) convertView.findViewById(R.id.tv_baoxiaomoney);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row numbers are 1-based: position 0 shows "1" and position 4 shows "5".
		holder.tv_num.setText(String.valueOf(position + 1));
		holder.tv_usernumber.setText(codeList.get(position).phoneNumber);
		holder.tv_xiaofeifmoney.setText(codeList.get(position).histroyConsumpteAmount);
		holder.tv_baoxiaomoney.setText(codeList.get(position).historyReimburse);
		holder.tv_date.setText(codeList.get(position).historyTime);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_num;
		TextView tv_usernumber;
		TextView tv_xiaofeifmoney;
		TextView tv_baoxiaomoney;
		TextView tv_date;
	}
}
