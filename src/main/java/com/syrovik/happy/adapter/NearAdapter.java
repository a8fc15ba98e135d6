/*
 * Builds a list of distance choices from the "distanceData" array in the cached home JSON. The
 * constructor parses the array by hand into DistanceData objects that hold a name and an id, and
 * each row shows the name with a metre suffix. getView recycles rows through a ViewHolder kept in
 * the view's tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.DistanceData;
import com.syrovik.happy.util.SharePreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DistanceData> distanceNameList;

	public NearAdapter(Context context) {
		super();
		this.context = context;
		// The list is created before parsing, so it is never null and getCount needs no null
		// check; an error part-way through keeps the entries read before it.
		distanceNameList = new ArrayList<DistanceData>();
		try {
			JSONArray jsonArray = new JSONObject(SharePreferencesUtil.getHomeJsonData(context)).getJSONArray("distanceData");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is reparsed from its string form, and getString throws if
				// distanceName or distanceId is missing, which ends the loop.
				JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).toString());
				DistanceData distanceData = new DistanceData();
				distanceData.distanceName = jsonObject.getString("distanceName");
				distanceData.distanceId = jsonObject.getString("distanceId");
				distanceNameList.add(distanceData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCount() {
		return distanceNameList.size();
	}

	@Override
	public DistanceData getItem(int position) {
		return distanceNameList.get(position);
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
					R.layout.near_item_view, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.nearName = (TextView) convertView
					.findViewById(R.id.nearName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A name of "500" is shown as "500m".
		holder.nearName.setText(distanceNameList.get(position).distanceName + "m");
		return convertView;
	}

	static class ViewHolder {
		TextView nearName;
	}

}
