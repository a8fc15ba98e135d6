/*
 * Binds a list of BankVertifyData to a drop-down list, one text row per entry showing only its
 * bankName, and reuses rows through a ViewHolder kept as each row's tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.BankVertifyData;

import java.util.ArrayList;

/**
 * 收款方式下拉列表：每行显示一个 bankName
 */
public class BankAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<BankVertifyData> list;

	public BankAdapter(Context context, ArrayList<BankVertifyData> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public BankVertifyData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the holder is built only once
		// per row and stored as the tag; later reuse then skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.areagroup_item_view, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.areaName = (TextView) convertView
					.findViewById(R.id.areaName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.areaName.setText(list.get(position).bankName);
		return convertView;
	}

	static class ViewHolder {
		TextView areaName;
	}

}
