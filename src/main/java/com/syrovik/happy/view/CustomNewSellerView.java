/*
 * A home-screen block that lists new sellers read from the cached home JSON and can scroll its
 * content upward in an endless loop. init inflates the layout, parses the newSellerData array,
 * binds it to the list and stretches the list to its full height. run is posted on the view's own
 * handler and moves the content one pixel per tick. Tapping a row asks the server for that
 * seller's detail and, on status 200, opens SellerDetailFragment in the home container.
 * setActivity must be called before any row is tapped, since the activity is used for the network
 * check and the fragment load.
 */
package com.syrovik.happy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.TodayNewSellerAdapater;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.data.JsonParseUtils;
import com.syrovik.happy.model.HomeNewSellerFackDataEntify;
import com.syrovik.happy.ui.fragment.SellerDetailFragment;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomNewSellerView extends RelativeLayout implements Runnable,
		AdapterView.OnItemClickListener {

	FragmentActivity activity;
	private Context context;
	/**
	 * Rows shown by the list, in adapter order; onItemClick looks up the tapped row by its
	 * position here.
	 */
	private ArrayList<HomeNewSellerFackDataEntify> sellerEntifyList;
	private int RelativeLayoutHeight;

	private boolean isStop = false;
	/**
	 * Vertical scroll offset in pixels, applied on each tick; a negative value places the content
	 * below the view's top edge.
	 */
	private int currentScrollY;
	private ListView listview;

	public CustomNewSellerView(Context context) {
		super(context);
		init(context);
	}

	public CustomNewSellerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public CustomNewSellerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.custom_list_view_seller, this);
		try {
			sellerEntifyList = JsonParseUtils
					.getObjectList(
							new JSONObject(SharePreferencesUtil
									.getHomeJsonData(context)),
							HomeNewSellerFackDataEntify.class, "newSellerData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listview = (ListView) view.findViewById(R.id.newSellerLV);
		listview.setOnItemClickListener(this);
		listview.setDividerHeight(0);
		listview.setAdapter(new TodayNewSellerAdapater(context, sellerEntifyList));
		// Runs after the adapter is set so every row can be measured; with the zero divider, the
		// height is just the sum of the rows.
		ViewHelper.setListViewHeightBasedOnChildren(listview);

	}

	/**
	 * Each tick adds one pixel, scrolls, and reposts itself after 10 ms until isStop is set. When
	 * the offset reaches the view height, the content has left the top, so it jumps to minus the
	 * height and re-enters from the bottom. With a 200 px view the offset goes from 200 to −200
	 * and climbs back: a 400 px cycle lasting at least 4 s.
	 */
	@Override
	public void run() {
		currentScrollY++;
		scrollTo(0, currentScrollY);
		// The check comes after the scroll, so the tick that sees the flag still moves one pixel
		// but does not repost, which ends the loop.
		if (isStop) {
			return;
		}
		if (getScrollY() >= getHeight()) {
			scrollTo(0, -getHeight());
			currentScrollY = -getHeight();
		}
		this.postDelayed(this, 10);
	}

	/**
	 * Removing pending callbacks first keeps a single loop running; a second start without it
	 * would add a second chain of ticks and double the speed.
	 */
	public void startScroll() {
		isStop = false;
		this.removeCallbacks(CustomNewSellerView.this);
		post(CustomNewSellerView.this);
	}

	/**
	 * Only sets the flag; the next tick scrolls to offset 1 and stops.
	 */
	public void stopScroll() {
		currentScrollY = 0;
		isStop = true;
	}
	/**
	 * Restarts from the top: the offset is reset to 0, then startScroll runs.
	 */
	public void startFor0(){
		currentScrollY = 0;
		startScroll();
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, final int position,
			long id) {
		// Nothing is sent when the network check fails. position is final so the response handler
		// can later read the same row's entry.
		if (ConnectivityUtil.checkNetwork(activity)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sellerId", sellerEntifyList.get(position).sellerId);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.backend.example/Api/Merchan/detail",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// The status arrives as a string and is compared as an integer;
								// only 200 opens the detail, and any other status does nothing.
								if (Integer.parseInt(response.getString("status")) == 200) {
									JSONObject jsonData = response
											.getJSONObject("data");
									// Passes the detail JSON as text, plus the seller id and
									// seller type, under sellerdetail, sellerId and cataName.
									ViewHelper.loadFragmentwithString(R.id.fragment_homelayout, new SellerDetailFragment(), activity, "sellerdetail", jsonData.toString(),"sellerId",sellerEntifyList.get(position).sellerId,"cataName",sellerEntifyList.get(position).sellerType);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}, map);
			// Sent through the shared Volley queue; the listeners run when the reply comes back.
			Httphelper.getQueue().add(postRequest);
		}
	}
	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
	}
}
