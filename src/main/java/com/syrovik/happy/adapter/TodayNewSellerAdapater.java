/*
 * Adapts a list of HomeNewSellerFackDataEntify to ListView rows built from
 * custom_list_view_item_seller, showing each seller's name and add time. It uses the same holder
 * pattern as the customer adapter. The row is inflated and its two TextViews are cached on first
 * use, then on every call both fields are rebound from the list entry at that position.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.HomeNewSellerFackDataEntify;

import java.util.ArrayList;

public class TodayNewSellerAdapater extends BaseAdapter{

	private ArrayList<HomeNewSellerFackDataEntify> sellerEntifyList;
	private Context context;
	
	public TodayNewSellerAdapater(Context context,
			ArrayList<HomeNewSellerFackDataEntify> sellerEntifyList) {
		this.context=context;
		// The list is stored by reference and never checked for null.
		this.sellerEntifyList=sellerEntifyList;
	} 
	@Override
	public int getCount() {
		return sellerEntifyList.size();
	}

	@Override
	public HomeNewSellerFackDataEntify getItem(int position) {
		return sellerEntifyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		 if (convertView == null) {
			 hold = new ViewHold();
			 convertView = LayoutInflater.from(context).inflate(
					    R.layout.custom_list_view_item_seller, null);
			 // The ids tv_sellename and tv_addtime must exist in custom_list_view_item_seller. If
			 // they don't, the holder fields stay null and the setText calls below throw.
			 hold.tv_sellername=(TextView) convertView.findViewById(R.id.tv_sellename);
			 hold.tv_addTime=(TextView) convertView.findViewById(R.id.tv_addtime);
			 convertView.setTag(hold);
		 }else {
			 hold = (ViewHold) convertView.getTag();
		 }
		 hold.tv_sellername.setText(sellerEntifyList.get(position).sellerName);
		 hold.tv_addTime.setText(sellerEntifyList.get(position).addTime);
		return convertView;
	}

	static class ViewHold {
		private TextView tv_sellername;
		private TextView tv_addTime;
	}
}
