/*
 * Feeds a ListView from a list of HomeTodayReimburseFackDataEntify rows. Each row is drawn as
 * custom_list_view_item and shows a phone number, a seller name, a consumption amount and a
 * reimbursement amount. The adapter keeps a reference to the caller's list rather than a copy, so
 * the row count and contents follow that list whenever the view asks again.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.HomeTodayReimburseFackDataEntify;

import java.util.ArrayList;

public class TodayCustomerAdapater extends BaseAdapter{

	private Context context;
	/**
	 * Must be non-null, because getCount, getItem and getView read it with no check.
	 */
	private ArrayList<HomeTodayReimburseFackDataEntify> HomeTodayReimburseFackDataEntifys;
	
	public TodayCustomerAdapater(Context context,
			ArrayList<HomeTodayReimburseFackDataEntify> HomeTodayReimburseFackDataEntifys) {
		this.context=context;
		this.HomeTodayReimburseFackDataEntifys=HomeTodayReimburseFackDataEntifys;
	}
	@Override
	public int getCount() {
		return HomeTodayReimburseFackDataEntifys.size();
	}

	@Override
	public HomeTodayReimburseFackDataEntify getItem(int position) {
		// A position outside 0 to size-1 throws IndexOutOfBoundsException from ArrayList.
		return HomeTodayReimburseFackDataEntifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an item's id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		 // A recycled row already carries its ViewHold in its tag, so the four findViewById
		 // lookups run only once for each inflated row.
		 if (convertView == null) {
			 hold = new ViewHold();
			 convertView = LayoutInflater.from(context).inflate(
					    R.layout.custom_list_view_item, null);
			 hold.tv_fackPhoneNumber=(TextView) convertView.findViewById(R.id.tv_fackPhoneNumber);
			 hold.tv_sellerName=(TextView) convertView.findViewById(R.id.tv_sellerName);
			 hold.tv_xfMoney=(TextView) convertView.findViewById(R.id.tv_xfMoney);
			 hold.tv_bxMoney=(TextView) convertView.findViewById(R.id.tv_bxMoney);
			 convertView.setTag(hold);
		 }else {
			 hold = (ViewHold) convertView.getTag();
		 }
		 // All four fields are set on every call, for new and recycled rows alike, so no text from
		 // a previous row stays visible.
		 hold.tv_fackPhoneNumber.setText(HomeTodayReimburseFackDataEntifys.get(position).fakePhoneNumber);
		 hold.tv_sellerName.setText(HomeTodayReimburseFackDataEntifys.get(position).facksellerName);
		 hold.tv_xfMoney.setText(HomeTodayReimburseFackDataEntifys.get(position).fakeConsumeNum);
		 hold.tv_bxMoney.setText(HomeTodayReimburseFackDataEntifys.get(position).fakeReimburseSum);
		 return convertView;
	}
	
	static class ViewHold {
		public TextView tv_fackPhoneNumber;
		public TextView tv_sellerName;
		public TextView tv_xfMoney;
		public TextView tv_bxMoney;
	}
}
