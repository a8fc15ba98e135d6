/*
 * An overlay that inflates a login prompt, consumes every touch that reaches its root so the
 * screen underneath cannot be used, and offers two buttons. Each button opens LoginActivity or
 * RegisterActivity, but only while HappyApp.loginFlag is false.
 */
package com.syrovik.happy.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.RegisterActivity;

public class LoginCoverView extends RelativeLayout {
	FragmentActivity activity;

	public LoginCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	

	public LoginCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public LoginCoverView(Context context) {
		super(context);
		this.init(context);
	}
	
	/**
	 * Must be called before either button is tapped, because the click handlers start activities
	 * through this field.
	 */
	public void setActivity(FragmentActivity activity){
		this.activity = activity;
	}

	public void init(Context context) {
		//遮罩层的点击事件
		this.setActivity(activity);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.login_cover_view, this);
		Button surelogin = (Button) view.findViewById(R.id.btn_confirm);
		Button btn_register = (Button) view.findViewById(R.id.btn_register);
		
			// Returning true consumes every touch on the overlay, including touches on empty
			// areas, so they never reach the views behind it.
			view.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		surelogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once HappyApp.loginFlag is true, tapping the button does nothing.
				if (!HappyApp.loginFlag) {
					activity.startActivity(new Intent(activity,
							LoginActivity.class));
				}
			}
		});
		btn_register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the login button: registration opens only while the user is not
				// logged in.
				if (!HappyApp.loginFlag) {
					activity.startActivity(new Intent(activity,
							RegisterActivity.class));
				}
			}
		});

	}
}
