/*
 * Pages through a help post's pictures full screen, one image per page. Each page is a
 * NetworkImageView created on demand, fed by the shared RequestManager image loader and removed
 * from the pager when it scrolls out of range.
 */
package com.syrovik.happy.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.syrovik.happy.data.RequestManager;

import java.util.ArrayList;

/**
 * 求助图片全屏浏览：每页一张图片，地址不带协议头，加载时补上 "http://"
 */
public class ShareGalleryAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<String> list;

	public ShareGalleryAdapter(Context context, Activity activity, ArrayList<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object returned by instantiateItem, so an identity
		// comparison matches them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView imageView = new NetworkImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageUrl("http://" + list.get(position), RequestManager.getImageLoader());
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed, because instantiateItem builds a new one whenever the page
		// comes back.
		container.removeView((View) object);
	}

}
