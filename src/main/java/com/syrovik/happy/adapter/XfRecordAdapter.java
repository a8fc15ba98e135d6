/*
 * Renders XiaofeiRecordData records as rows of xfrecord_lv_item. Each row shows the date, record
 * number, reimbursement amount, rate, consumed money, company and a coloured state label. getView
 * inflates a row only once, caches its seven TextViews in a ViewHolder tag, and on every call
 * rebinds all fields from the list entry at that position.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.XiaofeiRecordData;

import java.util.ArrayList;

public class XfRecordAdapter extends BaseAdapter{
	
	private ArrayList<XiaofeiRecordData> list;
	private Context context;
	
	
	public XfRecordAdapter(Context context,
			ArrayList<XiaofeiRecordData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.xfrecord_lv_item, null);
			holder=new ViewHolder();
			// Setting the tag before the lookups is fine, because the same holder object is filled
			// in afterwards.
			convertView.setTag(holder);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_recordNumber=(TextView) convertView.findViewById(R.id.tv_recordNumber);
			holder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_rate=(TextView) convertView.findViewById(R.id.tv_rate);
			holder.tv_xfmoney=(TextView) convertView.findViewById(R.id.tv_xfmoney);
			holder.tv_company=(TextView) convertView.findViewById(R.id.tv_company);
			holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_date.setText(list.get(position).consumpteDate);
		holder.tv_money.setText(list.get(position).reimburseAmount);
		holder.tv_recordNumber.setText(list.get(position).reimburseItemID);
		// The suffixes are added by string concatenation. For example, consumpteMoney "25" shows
		// "25元" and reimburseRate "80" shows "80%". A null value shows as the text "null" followed
		// by the suffix.
		holder.tv_xfmoney.setText(list.get(position).consumpteMoney+"元");
		holder.tv_rate.setText(list.get(position).reimburseRate+"%");
		holder.tv_company.setText(list.get(position).consumpteCompany);
		// A reimburseState of "0" gives a red label and "1" gives a green one. Any other value,
		// including null, falls through to the third label in red. Calling equals on the literal
		// avoids a NullPointerException when the state is null.
		if("0".equals(list.get(position).reimburseState)){
			holder.tv_state.setText("未报销");
			holder.tv_state.setTextColor(context.getResources().getColor(R.color.red));
		}else if("1".equals(list.get(position).reimburseState)){
			holder.tv_state.setText("已报销");
			holder.tv_state.setTextColor(context.getResources().getColor(R.color.green));
		}else{
			holder.tv_state.setText("报销不通过");
			holder.tv_state.setTextColor(context.getResources().getColor(R.color.red));
		}
		return convertView;
	}

	static class ViewHolder{
		TextView tv_date;
		TextView tv_recordNumber;
		TextView tv_money;
		TextView tv_rate;
		TextView tv_xfmoney;
		TextView tv_company;
		TextView tv_state;
	}
}
