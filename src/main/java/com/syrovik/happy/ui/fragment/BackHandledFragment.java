package com.syrovik.happy.ui.fragment;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.syrovik.happy.interfaces.BackHandledListener;

/**
 * 所有页面 Fragment 的基类：显示时把自己交给宿主 Activity，由其把返回键转给当前页面；
 * 页面铺满所在的容器、不透明，点击不会落到下面的界面上
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * @return 返回键已被处理时为 true
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		View view = getView();
		if (view != null && view.getLayoutParams() != null) {
			view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			if (view.getBackground() == null) {
				view.setBackgroundColor(Color.WHITE);
			}
			view.setClickable(true);
		}
		if (getActivity() instanceof BackHandledListener) {
			((BackHandledListener) getActivity()).setSelectedFragment(this);
		}
	}
}
