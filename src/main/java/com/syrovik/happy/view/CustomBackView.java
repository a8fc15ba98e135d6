/*
 * A back button view that inflates custom_back_view into itself and, when rl_back is tapped, walks
 * back through the fragment manager given to setFragmentManager. While that manager's back stack
 * has entries, each tap pops one. Once the stack is empty, a tap posts a BackEvent on the default
 * EventBus so a subscriber can leave the screen. The owner must call setFragmentManager before the
 * first tap; without it, a tap only shows a toast.
 */
package com.syrovik.happy.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.syrovik.happy.R;
import com.syrovik.happy.interfaces.BackEvent;
import com.syrovik.happy.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class CustomBackView extends RelativeLayout {
	private Context context;
	public CustomBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}
	public CustomBackView(Context context) {
		super(context);
		init(context);
	}
	public CustomBackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private FragmentManager childFragmentManager ; 
	public void setFragmentManager(FragmentManager fm){
		childFragmentManager = fm;
	}
	private void init(Context context){ 
		setFragmentManager(childFragmentManager);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_back_view,this);
        RelativeLayout rlLayout = (RelativeLayout) view.findViewById(R.id.rl_back);
        rlLayout.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(childFragmentManager == null){
					ToastUtil.showToastContext(context, "请添加fragmentManager");
				}else {
					// An empty back stack leaves nothing to pop here, so the decision is passed on
					// through the event.
					if (childFragmentManager.getBackStackEntryCount() == 0){
						EventBus.getDefault().post(new BackEvent("back"));
					}else {
						childFragmentManager.popBackStack();
					}
				}
				
			}
		});
	}
}
