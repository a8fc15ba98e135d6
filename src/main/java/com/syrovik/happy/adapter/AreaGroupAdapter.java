/*
 * Lists area names taken from the cached home JSON. The constructor parses its "addressData" array
 * once into CityArea objects, getCount reports how many there are, and getView inflates one text
 * row per area, reusing recycled rows through a ViewHolder kept in the view's tag.
 */
package com.syrovik.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonParseUtils;
import com.syrovik.happy.model.CityArea;
import com.syrovik.happy.util.SharePreferencesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaGroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CityArea> areaNameList;

	public AreaGroupAdapter(Context context) {
		super();
		this.context = context;
		// If the cached text does not parse, the error is only printed and the list stays null,
		// which getCount turns into 0 rows.
		try {
			areaNameList = JsonParseUtils.getObjectList(new JSONObject(
					SharePreferencesUtil.getHomeJsonData(context)),
					CityArea.class, "addressData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCount() {
		return areaNameList == null ? 0 : areaNameList.size();
	}

	@Override
	public CityArea getItem(int position) {
		return areaNameList.get(position);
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
		// A recycled row keeps its old text until this line overwrites it, so the name must be set
		// on every call.
		holder.areaName.setText(areaNameList.get(position).name);
		return convertView;
	}

	static class ViewHolder {
		TextView areaName;
	}

}
