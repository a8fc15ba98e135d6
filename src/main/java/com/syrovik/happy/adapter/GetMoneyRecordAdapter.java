/*
 * Lists withdrawal records, one row per GetMoneyRecordData with its time, requested amount, amount
 * actually received, audit state and application state. A row layout is inflated only when the
 * list view hands in no convertView. The five text views are looked up once and kept in a
 * ViewHolder stored as the row's tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.GetMoneyRecordData;

import java.util.ArrayList;

/**
 * 提现记录：时间、金额、实际到账、审核和申请状态。保留调用者传入的列表，追加后 notifyDataSetChanged 即可显示
 */
public class GetMoneyRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GetMoneyRecordData> list;

	public GetMoneyRecordAdapter(Context context, ArrayList<GetMoneyRecordData> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public GetMoneyRecordData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.getmoney_record_lv_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_getMoneyTime = (TextView) convertView.findViewById(R.id.tv_getMoneyTime);
			holder.tv_getMoneyAmount = (TextView) convertView.findViewById(R.id.tv_getMoneyAmount);
			holder.tv_getMoneyTrueAmount = (TextView) convertView.findViewById(R.id.tv_getMoneyTrueAmount);
			holder.tv_getAudit = (TextView) convertView.findViewById(R.id.tv_getAudit);
			holder.tv_getIsApply = (TextView) convertView.findViewById(R.id.tv_getIsApply);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The record is read from the caller's list at call time, so entries the caller appends
		// show up once it calls notifyDataSetChanged.
		GetMoneyRecordData data = list.get(position);
		// All five fields are set on every call, because a recycled row still shows the values of
		// the record it displayed before.
		holder.tv_getMoneyTime.setText(data.getMoneyTime);
		holder.tv_getMoneyAmount.setText(data.getMoneyAmount);
		holder.tv_getMoneyTrueAmount.setText(data.getMoneyTrueAmount);
		holder.tv_getAudit.setText(data.getAudit);
		holder.tv_getIsApply.setText(data.getIsApply);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_getMoneyTime;
		TextView tv_getMoneyAmount;
		TextView tv_getMoneyTrueAmount;
		TextView tv_getAudit;
		TextView tv_getIsApply;
	}

}
