/*
 * Shows a seller's city, its coordinates and the user's own location from a LocationModel passed
 * as the "Location" extra; the back view only finishes the activity.
 */
package com.syrovik.happy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.LocationModel;

/**
 * 商家位置：显示商家所在城市、经纬度和我的位置（商铺详情点击城市进入，附带 "Location"）
 */
public class LocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		findViewById(R.id.rl_customBackview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LocationModel location = (LocationModel) getIntent().getSerializableExtra("Location");
		// Without the extra, the three text views keep their layout defaults. The coordinate line
		// gives the latitude first, then the longitude.
		if (location != null) {
			((TextView) findViewById(R.id.tv_sellercity)).setText(location.sellerLocation);
			((TextView) findViewById(R.id.tv_sellercoordinate)).setText("纬度 " + location.lat
					+ "，经度 " + location.lon);
			((TextView) findViewById(R.id.tv_mylocation)).setText(location.myLocation);
		}
	}
}
