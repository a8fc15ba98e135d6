/*
 * Turns one comma-separated string of picture paths into a list of image rows. Each path gets its
 * own NetworkImageView, loaded over http through the shared image loader.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.syrovik.happy.R;
import com.syrovik.happy.data.RequestManager;

import java.util.ArrayList;

/*
 * 分享图片适配器
 */
public class SharePictrueAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Receives the parsed picture paths in constructor order.
	 */
	private ArrayList<String> sharePicstrList = new ArrayList<String>();
	private ArrayList<String> sharePicList;
	String[] array;

	/**
	 * A string containing a comma is split into its parts, e.g. "a,b" gives two rows. Any other
	 * value, empty or null included, becomes a single entry, so the count is never zero.
	 */
	public SharePictrueAdapter(FragmentActivity context, String sharePicture) {
		super();
		this.context = context;
		if (sharePicture != null && sharePicture.contains(",")) {
			array = sharePicture.split(",");
			for (int j = 0; j < array.length; j++) {
				sharePicstrList.add(array[j]);
			}
		} else {
			sharePicstrList.add(sharePicture);
		}
		// Both fields now refer to the same list object.
		sharePicList = sharePicstrList;
	}

	@Override
	public int getCount() {
		return sharePicList.size();
	}

	@Override
	public String getItem(int position) {
		return sharePicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// The row view and its holder are created only when there is no recycled view to
			// reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.sharepicurl_lv_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.sharepic = (NetworkImageView) convertView.findViewById(R.id.sharepic);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.sharepic.setImageUrl("http://" + sharePicList.get(position), RequestManager.getImageLoader());
		return convertView;
	}

	static class ViewHolder {
		NetworkImageView sharepic;
	}

}
