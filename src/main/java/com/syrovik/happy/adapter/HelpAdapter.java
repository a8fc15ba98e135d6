/*
 * Shows help-centre question and answer pairs from a list supplied by the caller, one row per
 * HelpData item, reusing recycled rows through a ViewHolder kept in the view's tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.HelpData;

import java.util.ArrayList;

public class HelpAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HelpData> helplist;

	public HelpAdapter(Context context, ArrayList<HelpData> helplist) {
		super();
		this.context = context;
		this.helplist = helplist;
	}

	public int getCount() {
		// The list is used as given, so it must not be null; an empty list gives 0 rows.
		return helplist.size();
	}

	@Override
	public HelpData getItem(int position) {
		return helplist.get(position);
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
					R.layout.helpcenter_lv_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
			holder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The question and answer prefixes are joined to the text before HTML parsing, so markup
		// in the data, such as a bold tag, renders as styled text rather than as literal tags.
		holder.tv_question.setText(Html.fromHtml("问："+helplist.get(position).question));
		holder.tv_answer.setText(Html.fromHtml("答："+helplist.get(position).answer));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_question;
		TextView tv_answer;
	}

}
