/*
 * Feeds a category grid from the "categoryData" array of the cached home JSON, the same array
 * GroupAdapter reads, parsed once into GridCateGory objects in the constructor. Each cell is
 * inflated from its own grid layout and shows a network image, name, description and rate text.
 * The cell's child views are cached in a ViewHolder tag so that recycled cells skip the lookups.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class HomeCatagoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GridCateGory> catagoryList;

	public HomeCatagoryAdapter(Context context) {
		super();
		this.context = context;
		// A parse failure is only printed; the list stays null and getCount reports 0 cells, so
		// the grid is empty.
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
					R.layout.catagory_gridview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.im_icon);
			holder.catagoryName = (TextView) convertView.findViewById(R.id.tv_catagoryName);
			holder.categoryDiscrtion = (TextView) convertView.findViewById(R.id.tv_discrption);
			holder.proportion = (TextView) convertView.findViewById(R.id.tv_rate);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageUrl("http://"+catagoryList.get(position).catagoryPicUrl, RequestManager.getImageLoader());
		holder.catagoryName.setText(catagoryList.get(position).categoryName);
		holder.categoryDiscrtion.setText(catagoryList.get(position).categoryDiscrtion);
		holder.proportion.setText(catagoryList.get(position).proportion);
		return convertView;
	}

	static class ViewHolder {
		NetworkImageView icon;
		TextView catagoryName;
		TextView categoryDiscrtion;
		TextView proportion;
	}

}
