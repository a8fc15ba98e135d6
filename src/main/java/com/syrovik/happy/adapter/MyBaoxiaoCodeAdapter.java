/*
 * Lists the user's reimbursement codes from a caller-supplied list, one row per MyCodeData with
 * date, company, code, seller phone and a used or unused state. Tapping the phone number opens a
 * single-choice dialog: its first entry starts a call to that number, and its second opens the
 * contacts app to insert a contact prefilled with the company and phone. Rows are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.syrovik.happy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.MyCodeData;

import java.util.ArrayList;

public class MyBaoxiaoCodeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MyCodeData> codeList;

	public MyBaoxiaoCodeAdapter(Context context, ArrayList<MyCodeData> codeList) {
		super();
		this.context = context;
		this.codeList = codeList;
	}

	public int getCount() {
		return codeList.size();
	}

	@Override
	public MyCodeData getItem(int position) {
		return codeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mybaoxiaocode_lv_item,null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_getcodeDay = (TextView) convertView.findViewById(R.id.tv_getcodeDay);
			holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			holder.tv_codeState = (TextView) convertView.findViewById(R.id.tv_codeState);
			holder.tv_sellerTel = (TextView) convertView.findViewById(R.id.tv_sellerTel);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The date is shown after a fixed appointment-time label.
		holder.tv_getcodeDay.setText(",预约时间:" + codeList.get(position).reimbursePassDate);
		holder.tv_company.setText(codeList.get(position).reimburseCompany);
		holder.tv_code.setText(codeList.get(position).reimburseCode);
		holder.tv_sellerTel.setText(codeList.get(position).sellerTel);
		// A new listener is attached on every bind and replaces the one from the row's previous
		// use, so a recycled row acts on its current position.
		holder.tv_sellerTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle("请点击选择")
						.setSingleChoiceItems(R.array.choose, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// which is the tapped item's index in R.array.choose;
										// indexes other than 0 and 1 do nothing.
										switch (which) {
										case 0:
											Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+ codeList.get(position).sellerTel));
											context.startActivity(intent);
											break;
										case 1:
											// The extras name, phone and job_title fill in the new
											// contact's fields, and the phone is trimmed of
											// surrounding spaces first.
											Intent it = new Intent(Intent.ACTION_INSERT,Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
											it.setType("vnd.android.cursor.dir/person");
											it.putExtra("name", codeList.get(position).reimburseCompany);
											it.putExtra("phone", codeList.get(position).sellerTel.trim());
											it.putExtra("job_title", "名片");
											context.startActivity(it);
											break;
										}
									}
								}).create();
				dialog.show();
			}
		});
		// Only the exact string "1" counts as used and is shown in green; null or any other value
		// shows unused in red. Both branches set the text and the colour because recycled rows
		// keep their last values.
		if ("1".equals(codeList.get(position).reimburseState)) {
			holder.tv_codeState.setTextColor(context.getResources().getColor(R.color.green));
			holder.tv_codeState.setText("已使用");
		} else {
			holder.tv_codeState.setText("未使用");
			holder.tv_codeState.setTextColor(context.getResources().getColor(R.color.red));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_getcodeDay;
		TextView tv_company;
		TextView tv_code;
		TextView tv_codeState;
		TextView tv_sellerTel;
	}
}
