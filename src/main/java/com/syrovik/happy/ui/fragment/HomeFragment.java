/*
 * Builds the home screen: it inflates the layout, binds the annotated views with xUtils, starts
 * two scrolling custom views and a rotating fan whose start sets up the category grid. A search,
 * made by button or keyboard action, opens a seller list fragment with the trimmed keyword. A
 * category tap finds that category by position in home JSON cached in shared preferences and
 * stores its id and name. It then posts a paged request, and on status 200 swaps the home
 * container for SellerListFragment on the back stack.
 */
package com.syrovik.happy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.HomeCatagoryAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.data.JsonParseUtils;
import com.syrovik.happy.model.GridCateGory;
import com.syrovik.happy.util.AnimationUtils;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomNewSellerView;
import com.syrovik.happy.view.CustomTodayNumView;
import com.syrovik.happy.view.DontMoveGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BackHandledFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private View					view;
	private View					mFanView;
	@ViewInject(R.id.catagoryGridview)
	private DontMoveGridView		catagoryGridview;
	private RotateAnimation			rotateAnimation;
	@ViewInject(R.id.rl_areaText)
	private RelativeLayout			rl_areaText;
	@ViewInject(R.id.et_search)
	private EditText				etEditText;
	@ViewInject(R.id.im_search_)
	private ImageView				im_search_;
	@ViewInject(R.id.todayNum)
	private CustomTodayNumView		numView;
	@ViewInject(R.id.newseller)
	private CustomNewSellerView		newSeller;
	@ViewInject(R.id.rl_fengshan)
	private RelativeLayout			rl_fengshan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, null);
		ViewUtils.inject(this, view);
		newSeller.setActivity(getActivity());
		numView.setActivity(getActivity());
		newSeller.startScroll();
		numView.startScroll();
		mFanView = view.findViewById(R.id.fan_pic);
		rotateAnimation = AnimationUtils.initRotateAnimation(false, 1500, true, -1);
		// startAnimation only schedules the animation, which begins on the view's next draw, so
		// the listener set just after it still receives onAnimationStart.
		mFanView.startAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The grid gets its adapter and listeners only here, once the fan animation
				// actually begins, not directly in onCreateView.
				initListenerAndData();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// hide the loading fan once the first rotation has completed
				if (animation.getDuration() == 1500) {
					rl_fengshan.setVisibility(View.GONE);
				}

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		im_search_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The else pairs with the inner emptiness check, so the empty-text toast appears
				// only when checkNetwork returns true.
				if (ConnectivityUtil.checkNetwork(getActivity()))
					if (!"".equals(etEditText.getText().toString().trim())) {
						// The button opens SellerListFragment and the keyboard action
						// SearchSellerListFragment, both with the text under "searchkeyword".
						ViewHelper.loadFragmentwithString(R.id.fragment_homelayout, new SellerListFragment(),
								getActivity(), "searchkeyword", etEditText.getText().toString().trim());
					} else {
						ToastUtil.showToast(getActivity(), "请输入搜索内容");
					}
			}
		});
		etEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_ACTION_UNSPECIFIED has the same value as IME_NULL (0), so an Enter key event
				// delivered with that id also triggers the search.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Unlike the search button, this path runs no network check before opening the
					// fragment.
					if ("".equals(etEditText.getText().toString().trim())) {
						ToastUtil.showToast(getActivity(), "请输入搜索内容");
					} else {
						ViewHelper.loadFragmentwithString(R.id.fragment_homelayout, new SearchSellerListFragment(),
								getActivity(), "searchkeyword", etEditText.getText().toString().trim());
					}

				}
				// Returning false leaves the action unconsumed, so the system's default handling
				// for it still runs.
				return false;
			}
		});

		return view;
	}

	private void initListenerAndData() {
		HomeCatagoryAdapter adapter = new HomeCatagoryAdapter(getActivity());
		catagoryGridview.setAdapter(adapter);
		// swallow move events so the grid does not scroll
		catagoryGridview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE is consumed; down and up events return false and reach the
				// grid, so item clicks still fire.
				return MotionEvent.ACTION_MOVE == event.getAction();
			}
		});
		catagoryGridview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				// new JSONObject(null) throws NullPointerException, which the catch below handles
				// when no home JSON is cached.
				final JSONObject json = new JSONObject(SharePreferencesUtil.getHomeJsonData(getActivity()));
				// Position indexes the categoryData list; a position past its end throws and lands
				// in the generic catch.
				GridCateGory cate = JsonParseUtils.getObjectList(json, GridCateGory.class,
						"categoryData").get(position);
				// The old category id is cleared before the new id and name are stored.
				SharePreferencesUtil.clearCateId(getActivity());
				SharePreferencesUtil.RememberCateId(getActivity(), cate.categoryId);
				SharePreferencesUtil.RememberCateName(getActivity(), cate.categoryName);
				map.put("categoryId", cate.categoryId);
				// Page 1 with offset 0 and limit 5 asks for the first five sellers of the
				// category.
				map.put("pageNumber", "1");
				map.put("offset", "0");
				map.put("limit", "5");
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NullPointerException en) {
				en.printStackTrace();
			} catch (Exception e) {
				// Whatever fails, execution carries on to the request below with the map as filled
				// up to that point.
				e.printStackTrace();
			}

			JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.sellerapp.example/Api/merchan/index",
					new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// status arrives as a string; a non-numeric value throws
						// NumberFormatException, which the generic catch handles.
						if (Integer.parseInt(response.getString("status")) == 200) {
							// The array is not kept, but getJSONArray throws when "data" is
							// missing or not an array, so navigation happens only if it is
							// present.
							response.getJSONArray("data");
							// The fragment gets no arguments; the category id and name were stored
							// in preferences before the request.
							final SellerListFragment sellerListFragment = new SellerListFragment();
							// getActivity() is null once the fragment is detached; the resulting
							// NullPointerException is caught below.
							FragmentManager fm = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.replace(R.id.fragment_homelayout, sellerListFragment);
							ft.addToBackStack("tag");
							// The response arrives asynchronously, possibly after the activity
							// saved its state, where a plain commit would throw.
							ft.commitAllowingStateLoss();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException en) {
						en.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}, map);
			// Volley runs the request off the main thread and delivers both listeners back on the
			// main thread.
			Httphelper.getQueue().add(postRequest);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
