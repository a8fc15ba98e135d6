/*
 * Lists entries from a caller-supplied list of ModelCatagoryp. It reuses GroupAdapter's
 * group_item_view layout but shows only the categoryPName text, and its rows are inflated once and
 * then recycled through a ViewHolder tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.ModelCatagoryp;

import java.util.ArrayList;

public class SecondCataAdapter extends BaseAdapter {
	private String cataId;
	private Context context;
	private ArrayList<ModelCatagoryp> catagoryList;

	public SecondCataAdapter(Context context, ArrayList<ModelCatagoryp> catagoryList) {
		super();
		this.context = context;
		this.catagoryList = catagoryList;
	}

	public int getCount() {
		return catagoryList.size();
	}

	@Override
	public ModelCatagoryp getItem(int position) {
		return catagoryList.get(position);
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
					R.layout.group_item_view, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.categoryPName = (TextView) convertView
					.findViewById(R.id.catagoryName);
			holder.rl_group = (RelativeLayout) convertView
					.findViewById(R.id.rl_group);
			holder.tv_sanjiao = (TextView) convertView
					.findViewById(R.id.tv_sanjiao);
			// tv_sanjiao is hidden and line is shown only when a row is first inflated; no bind
			// changes them again, so recycled rows keep these settings.
			holder.tv_sanjiao.setVisibility(View.GONE);
			holder.line = convertView
					.findViewById(R.id.line);
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name text differs between positions, so it is the one field set on every call.
		holder.categoryPName.setText(catagoryList.get(position).categoryPName);
		return convertView;
	}

	static class ViewHolder {
		TextView categoryPName;
		RelativeLayout rl_group;
		TextView tv_sanjiao;
		View line;
	}

}
