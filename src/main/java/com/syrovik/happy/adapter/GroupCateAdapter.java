/*
 * Shows a filter menu as one text row per string. It uses the same areagroup_item_view row layout
 * as BankAdapter and reuses rows through a ViewHolder stored as the tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.syrovik.happy.R;

/**
 * 筛选菜单：每行显示一个文字。保留调用者传入的列表，调用者改动列表后显示随之改变
 */
public class GroupCateAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public GroupCateAdapter(Context context, ArrayList<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		// Returns the label itself, so a click handler can read the chosen text straight from the
		// adapter.
		return list.get(position);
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
					R.layout.areagroup_item_view, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.areaName = (TextView) convertView
					.findViewById(R.id.areaName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every call, because a recycled row still carries its previous label.
		holder.areaName.setText(list.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView areaName;
	}

}
