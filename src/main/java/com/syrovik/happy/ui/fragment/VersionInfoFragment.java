package com.syrovik.happy.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 功能描述：版本说明
 */
public class VersionInfoFragment extends BackHandledFragment {
	@ViewInject(R.id.tv_versionName)
	private TextView tv_versionName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_versioninfo, null);
		ViewUtils.inject(this, view);
		// 不允许穿透
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ViewHelper.setNavigationViewNoButton(view, "版本说明", getActivity(), 0);
		try {
			tv_versionName.setText("软件版本 " + getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		return view;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
