/*
 * Shows a seller's picture gallery from a caller-supplied list. Each cell pairs a network image,
 * fetched through the shared Volley image loader, with its title, and cells are inflated once and
 * then recycled with their views cached in a ViewHolder tag.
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
import com.syrovik.happy.data.RequestManager;
import com.syrovik.happy.model.SellerDetailGallery;

import java.util.ArrayList;

public class SellerDetailGallaryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SellerDetailGallery> detailGalleries;

	public SellerDetailGallaryAdapter(Context context,ArrayList<SellerDetailGallery> detailGalleries) {
		super();
		this.context = context;
		this.detailGalleries = detailGalleries;
	}

	public int getCount() {
		// The list must be non-null; its size is the number of cells.
		return detailGalleries.size();
	}

	@Override
	public SellerDetailGallery getItem(int position) {
		return detailGalleries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sellerdetail_gallery_gv_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.gallerypic = (NetworkImageView) convertView.findViewById(R.id.gallerypic);
			holder.picTitle = (TextView) convertView.findViewById(R.id.picTitle);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.gallerypic.setImageUrl("http://"+detailGalleries.get(position).sellerPictrue, RequestManager.getImageLoader());
		holder.picTitle.setText(detailGalleries.get(position).picTitle);
		return convertView;
	}

	static class ViewHolder {
		NetworkImageView gallerypic;
		TextView picTitle;
	}

}
