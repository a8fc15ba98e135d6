package com.syrovik.happy.ui.fragment;

import android.support.v4.app.Fragment;

import com.syrovik.happy.interfaces.BackHandledListener;

/**
 * 所有页面 Fragment 的基类：显示时把自己交给宿主 Activity，由其把返回键转给当前页面
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * @return 返回键已被处理时为 true
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BackHandledListener) {
			((BackHandledListener) getActivity()).setSelectedFragment(this);
		}
	}
}
