/*
 * A RelativeLayout that inflates its own fixed layout in every constructor.
 */
package com.syrovik.happy.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.syrovik.happy.R;

public class LiuchengView extends RelativeLayout {

	/**
	 * Assigned only by the (Context, AttributeSet) constructor.
	 */
	private Context context;
	private FragmentManager childFragmentManager;

	public LiuchengView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init(context);
	}

	public LiuchengView(Context context) {
		super(context);
		this.init(context);
	}

	public LiuchengView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views directly as children of this
		// RelativeLayout.
		inflater.inflate(R.layout.custom_reimburse_view, this);

	}
}
