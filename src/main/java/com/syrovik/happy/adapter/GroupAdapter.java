/*
 * Builds category rows from the "categoryData" array in the cached home JSON, parsed once into
 * GridCateGory objects when the adapter is created. Each row shows an icon loaded through the
 * shared Volley image loader, the category name, a count text and an optional rl_go area. Rows are
 * inflated once and then recycled, with their child views cached in a ViewHolder stored as the
 * view's tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonParseUtils;
import com.syrovik.happy.data.RequestManager;
import com.syrovik.happy.model.GridCateGory;
import com.syrovik.happy.util.SharePreferencesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GridCateGory> catagoryList;

	public GroupAdapter(Context context) {
		super();
		this.context = context;
		// On a JSONException the list stays null, and getCount then returns 0, so the view shows
		// no rows.
		try {
			catagoryList = JsonParseUtils.getObjectList(new JSONObject(
					SharePreferencesUtil.getHomeJsonData(context)),
					GridCateGory.class, "categoryData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCount() {
		return catagoryList == null ? 0 : catagoryList.size();
	}

	@Override
	public GridCateGory getItem(int position) {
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
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
			holder.catagoryName = (TextView) convertView
					.findViewById(R.id.catagoryName);
			holder.sellerCount = (TextView) convertView
					.findViewById(R.id.tv_sellercount);
			holder.rl_go = (RelativeLayout) convertView.findViewById(R.id.rl_go);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageUrl("http://"+catagoryList.get(position).catagorylistPic, RequestManager.getImageLoader());
		holder.catagoryName.setText(catagoryList.get(position).categoryName);
		holder.sellerCount.setText(catagoryList.get(position).categoryTotalNum);
		// Only the exact string "true" shows the rl_go area, and null or any other value hides it.
		// Both branches set visibility because a recycled row would otherwise keep the previous
		// row's state.
		if ("true".equals(catagoryList.get(position).flag)) {
			holder.rl_go.setVisibility(View.VISIBLE);
		}else {
			holder.rl_go.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		NetworkImageView icon;
		TextView catagoryName;
		TextView sellerCount;
		RelativeLayout rl_go;
	}

}
