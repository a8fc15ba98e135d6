package com.syrovik.happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 用户头像控件（圆形头像）。代码中只用到它的类型
 */
public class CustomCirecleUserPicView extends ImageView {

	public CustomCirecleUserPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
