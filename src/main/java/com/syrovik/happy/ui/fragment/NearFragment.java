/*
 * Shows a paged list of sellers around the device's position and narrows it by first- and
 * second-level category, area, distance or search keyword. A location client started from
 * onCreate, and again from the relocate row, reports a fix that the listener posts to Mhandler,
 * which stores mylocation as "lat,lon" and requests page 1 of the list on the first automatic fix.
 * Every list request is a Volley POST to HOME_SELLERLIST whose response fills a list and posts it
 * to Mhandler under a `what` code. First-page result codes install a new SellerListAdapter, while
 * SUCCESS_SCOLLERGET_DATA appends a load-more page to whichever list the checked tab and click
 * flags select. The chosen category and area ids live in SharePreferencesUtil and several fields
 * are static, so paging, filters and location are shared by every instance; tapping a row fetches
 * that seller's detail and opens SellerDetailFragment.
 */
package com.syrovik.happy.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.AreaGroupAdapter;
import com.syrovik.happy.adapter.GroupAdapter;
import com.syrovik.happy.adapter.NearAdapter;
import com.syrovik.happy.adapter.SecondCataAdapter;
import com.syrovik.happy.adapter.SellerListAdapter;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.data.JsonParseUtils;
import com.syrovik.happy.interfaces.ChangeTextEvent;
import com.syrovik.happy.model.AreaData;
import com.syrovik.happy.model.DistanceData;
import com.syrovik.happy.model.GridCateGory;
import com.syrovik.happy.model.LocationModel;
import com.syrovik.happy.model.ModelCatagoryp;
import com.syrovik.happy.model.SellerListNearEntify;
import com.syrovik.happy.util.AnimationUtils;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.AutoListView;
import com.syrovik.happy.view.AutoListView.OnLoadListener;
import com.syrovik.happy.view.AutoListView.OnRefreshListener;
import com.syrovik.happy.view.CustomTopNavigationBarView.TopNavitionButtonClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mhandler is a non-static inner Handler that holds this fragment, which the lint suppression
 * covers. The implemented listeners serve list row taps, the three filter bars, the search button,
 * pull-to-refresh and load-more.
 */
@SuppressLint("HandlerLeak")
public class NearFragment extends BackHandledFragment implements
		OnItemClickListener, OnClickListener,
		TopNavitionButtonClickListener, OnRefreshListener, OnLoadListener {
	/**
	 * Set from the last ChangeTextEvent; being static, these values outlive the instance and are
	 * seen by any new NearFragment.
	 */
	private static String areaId;
	private static String cataId;
	private static boolean flag;
	private boolean finish = true;
	/**
	 * Becomes true when the relocate row is tapped; from then on location results show a toast and
	 * no longer trigger the automatic first load.
	 */
	private boolean relocateClicked;
	/**
	 * Guards the automatic first load so only one LOCATION_SUCCESS per instance starts it.
	 */
	private boolean listLoaded;
	@ViewInject(value = R.id.catagoryText)
	private TextView catagoryText;
	@ViewInject(value = R.id.areaText)
	private TextView areaText;
	@ViewInject(value = R.id.nearText)
	private TextView nearText;
	/**
	 * Message codes handled by Mhandler. They share one switch with the literal 13 and the
	 * location codes 0x14 (20) and 0x15 (21), so any new code must differ from 0, 1, 2, 4, 12, 13,
	 * 20, 21, 23 and 36.
	 */
	private static final int SUCCESS_SCOLLERGET_DATA = 0;
	protected static final int SUCCESS_INIT_POPU_CATA_DATA = 1;

	private PopupWindow popupWindow;
	protected static final int SUCCESS_INIT_POPU_AREA_DATA = 2;
	@ViewInject(value = R.id.areapopu_)
	private LinearLayout areapopu;
	private static final int LOCATION_ERROR = 0x14;// 定位失败
	private static final int LOCATION_SUCCESS = 0x15;// 定位成功
	@ViewInject(R.id.refreshimg)
	private ImageView refreshimg;
	@ViewInject(value = R.id.rl_location)
	private RelativeLayout rl_location;
	/**
	 * Spin on the refresh icon while a manual relocate runs; cleared in the LOCATION_SUCCESS case.
	 */
	private RotateAnimation rotateAnimation;
	@ViewInject(value = R.id.menupopu_)
	private LinearLayout menupopu;
	/**
	 * Per-request buffers: each first-page response fills its own list and posts it, and Mhandler
	 * then adopts that very object as the shown list, so after one round cataSellerList,
	 * areaSellerList and nearSellerList are the same objects as cataResultList, areaResultList and
	 * nearResultList.
	 */
	private ArrayList<SellerListNearEntify> cataSellerList;
	private ArrayList<SellerListNearEntify> areaSellerList;
	private ArrayList<SellerListNearEntify> initSellerList;
	private ArrayList<SellerListNearEntify> nearSellerList;// 附近
	/**
	 * One list object reused for every load-more page; it is cleared and refilled per response and
	 * Mhandler copies its items out with addAll.
	 */
	private ArrayList<SellerListNearEntify> newSellerList;
	/**
	 * Created with the fragment, so it runs on the thread that built it; network and location
	 * callbacks reach the views only through it.
	 */
	private Handler mHandler = new Mhandler();

	protected static final int SUCCESS_NO_DATA = 4;
	/**
	 * Backing list for the unfiltered and search results; after SUCCESS_INIT_DATA it is the same
	 * object as initSellerList, so clearing either empties the shown rows.
	 */
	private ArrayList<SellerListNearEntify> sellerList_near;
	/**
	 * The adapter currently on lv_nearList; every first-page result replaces it, which also resets
	 * the scroll position.
	 */
	private SellerListAdapter near_adapter;
	/**
	 * Lists shown after a category, area or distance pick; they stay null until that kind of
	 * result first arrives, which is why every use checks for null.
	 */
	private ArrayList<SellerListNearEntify> cataResultList;
	private ArrayList<SellerListNearEntify> areaResultList;
	private ArrayList<SellerListNearEntify> nearResultList;
	private ListView lv_group, areaGroup, neargroup;
	private GroupAdapter groupAdapter;
	private AreaGroupAdapter areagroupAdapter;
	private NearAdapter nearAdapter;

	protected static final int SUCCESS_NO_DATA_ALL = 23;
	/**
	 * currentPage is static, so this resets paging for every instance whenever this one starts.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();
		currentPage = 1;
	}

	
	/**
	 * initData builds the location client, which must exist before the delayed runnable calls
	 * start(). The start is posted 1000 ms later on mHandler, and any pending start is removed
	 * first so only the newest one runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		mHandler.removeCallbacks(mRunable);
		mRunable = new Runnable() {
			public void run() {
				mLocClient.start();
			}
		};
		mHandler.postDelayed(mRunable, 1000);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_near, null);
		ViewUtils.inject(this, mView);
		ViewHelper.setNavigationView(this, mView, "附近", getActivity(),R.id.et_search);
		lv_nearList.setOnRefreshListener(this);
		lv_nearList.setOnLoadListener(this);
		sellerList_near = new ArrayList<SellerListNearEntify>();
		newSellerList = new ArrayList<SellerListNearEntify>();
		cataSellerList = new ArrayList<SellerListNearEntify>();
		areaSellerList = new ArrayList<SellerListNearEntify>();
		initSellerList = new ArrayList<SellerListNearEntify>();
		nearSellerList = new ArrayList<SellerListNearEntify>();
		// The menu tab starts checked, so load-more pages route to the category list once
		// cataClickFlag is set.
		rbtn_menu.setChecked(true);
		rbtn_sanjiao.setChecked(true);
		if (!EventBus.getDefault().isRegistered(this)) // a view made again keeps the first register
			EventBus.getDefault().register(this);
		menupopu.setOnClickListener(this);
		areapopu.setOnClickListener(this);
		nearpopu.setOnClickListener(this);
		lv_nearList.setOnItemClickListener(this);
		// Manual relocate: marks relocateClicked, then after 1000 ms restarts the location client
		// and spins the refresh icon. Any start still pending is removed first so repeated taps
		// queue only one.
		rl_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				relocateClicked = true;
				mHandler.removeCallbacks(mRunable);
				mRunable = new Runnable() {
					public void run() {
						mLocClient.start();
						rotateAnimation = AnimationUtils.initRotateAnimation(
								false, 1000, true, -1);
						refreshimg.startAnimation(rotateAnimation);
					}
				};
				mHandler.postDelayed(mRunable, 1000);
			}
		});
		return mView;
	}

	/**
	 * Last page number requested. onLoad raises it before asking, the load-more error callbacks
	 * lower it again, and every first-page request resets it to 1; static, so it is shared across
	 * instances and threads.
	 */
	static int currentPage = 1;
	/** The distance (km) that the shown list's first page was asked with; its later pages keep it. */
	private String nearDistance = "3";

	/**
	 * // 上拉加载更多商家数据
	 */
	private void scrollerGetData(int curentPage,String categoryPId) {
		Log.e("curentPage", curentPage + "");
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (null == SharePreferencesUtil.getCateId(getActivity())) {
				map.put("categoryId", "1");
				if (!"不限".equals(areaText.getText())) {
					map.put("area_categoryId", SharePreferencesUtil.getAreaId(getActivity()));
				}
			} else {
				map.put("categoryId", SharePreferencesUtil.getCateId(getActivity()));
				if (!"不限".equals(areaText.getText())) {
					map.put("area_categoryId", SharePreferencesUtil.getAreaId(getActivity()));
				}
			}
			// Paging is by pageNumber with 12 rows a page; offset is sent as 0 on every request in
			// this class.
			map.put("pageNumber", curentPage + "");
			map.put("categoryPId",categoryPId);
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("distance", nearDistance);
			// "lat,lon" of the last fix, or "" when no fix has arrived yet.
			map.put("neartype", mylocation);
			JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(
					HOME_SELLERLIST, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("responsegundong", response.toString());
							try {
								// A non-numeric or missing status throws and is only printed, so
								// no message is posted. Status 10003 means no rows for this page
								// and ends the load through SUCCESS_NO_DATA without touching the
								// shown rows.
								if (Integer.parseInt(response.getString("status")) == 200) {
									JSONArray jsonData = response.getJSONArray("data");
									if (newSellerList != null && newSellerList.size() >= 0) {
										newSellerList.clear();
									}
									SellerListNearEntify seller = null;
									for (int i = 0; i < jsonData.length(); i++) {
										seller = JsonUtil.toObject(jsonData.get(i).toString(),SellerListNearEntify.class);
										newSellerList.add(seller);
									}
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_SCOLLERGET_DATA;
									message.obj = newSellerList;
									mHandler.sendMessage(message);

								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(), "没有更多数据");
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_NO_DATA;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							currentPage--; // the page that failed is asked for again by the next load-more
							// Same list state the other completions set with two GONE arguments,
							// so the loading footer does not stay up after a failed page.
							lv_nearList.setVisiable(View.GONE, View.GONE);
							lv_nearList.onLoadComplete();
							ToastUtil.showToast(getActivity(), "数据加载失败");
						}
					}, map);
			Httphelper.getQueue().add(mJsonObjectPostRequest);
		}
	}

	/**
	 * // 初始化加载商家数据接口
	 */
	private void initViewsData_near(String cataId) {
		// Resets paging and loads page 1 of the given category, in the area of the last
		// ChangeTextEvent if it had one, with no second-level filter. The result replaces the
		// shown list through SUCCESS_INIT_DATA.
		currentPage = 1;
		// Page 1 here is asked with distance "3", so later pages of this list keep that value.
		nearDistance = "3";
		Log.e("mylocation", mylocation);
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("categoryId", cataId);
			// areaId is the static value from the last ChangeTextEvent; null or "" sends no area
			// filter.
			if (areaId != null && !"".equals(areaId))
				map.put("area_categoryId", areaId);
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("distance", "3");
			map.put("neartype", mylocation);
			Log.e("url", HOME_SELLERLIST
					+ "?categoryId=" + cataId
					+ "&pageNumber=1&distance=3&neartype=" + mylocation);
			JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(
					HOME_SELLERLIST, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("response", response.toString());
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									JSONArray jsonData = response.getJSONArray("data");
									// Because sellerList_near and initSellerList can be the same
									// object, both are cleared before the rows are added to
									// initSellerList.
									if (sellerList_near != null && sellerList_near.size() >= 0) {
										sellerList_near.clear();
									}
									if (initSellerList != null && initSellerList.size() >= 0) {
										initSellerList.clear();
									}
									SellerListNearEntify seller = null;
									for (int i = 0; i < jsonData.length(); i++) {
										seller = JsonUtil.toObject(jsonData.get(i).toString(),SellerListNearEntify.class);
										initSellerList.add(seller);
									}
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_INIT_DATA;
									message.obj = initSellerList;
									mHandler.sendMessage(message);

								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									// Status 10003 on a first page posts SUCCESS_NO_DATA_ALL,
									// which empties every cached list and shows the no-data
									// footer.
									ToastUtil.showToast(getActivity(), "没有更多商家数据");
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_NO_DATA_ALL;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						// A failed first-page request changes nothing, so the previous list stays
						// shown.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}, map);
			Httphelper.getQueue().add(mJsonObjectPostRequest);
		}
	}

	/**
	 * // 获取商品分类下的数据
	 */
	private void getPupoCataData(String cataId,String catagorypPid) {
		// The result replaces the shown list through SUCCESS_INIT_POPU_CATA_DATA and becomes
		// cataResultList. The other cached lists are cleared first.
		currentPage = 1;
		// Page 1 uses distance "3", so later pages ask for the same.
		nearDistance = "3";
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("categoryId", cataId);
			// "0" is passed when the picked category has no second level; otherwise the
			// second-level id.
			map.put("categoryPId", catagorypPid);
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("distance", "3");
			map.put("neartype", mylocation);
			JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(
					HOME_SELLERLIST, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("response", response.toString());
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									JSONArray jsonData = response.getJSONArray("data");
									// cataSellerList is cleared first since after an earlier round
									// it is the same object as cataResultList.
									if (cataSellerList != null && cataSellerList.size() >= 0) {
										cataSellerList.clear();
									}
									if (cataResultList != null && cataResultList.size() >= 0) {
										cataResultList.clear();
									}
									if (areaResultList != null && areaResultList.size() >= 0) {
										areaResultList.clear();
									}
									if (nearResultList != null && nearResultList.size() >= 0) {
										nearResultList.clear();
									}
									if (sellerList_near != null && sellerList_near.size() >= 0) {
										sellerList_near.clear();
									}
									if (initSellerList != null && initSellerList.size() >= 0) {
										initSellerList.clear();
									}
									SellerListNearEntify seller = null;
									for (int i = 0; i < jsonData.length(); i++) {
										seller = JsonUtil.toObject(jsonData.get(i).toString(),SellerListNearEntify.class);
										cataSellerList.add(seller);
									}
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_INIT_POPU_CATA_DATA;
									message.obj = cataSellerList;
									mHandler.sendMessage(message);

								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(), "没有更多数据");
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_NO_DATA_ALL;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}, map);
			Httphelper.getQueue().add(mJsonObjectPostRequest);
		}
	}

	/**
	 * 获取地域范围下的数据
	 */
	private void getPupoAreaData(String cataId,String areaId,String categoryPId) {
		currentPage = 1;
		nearDistance = "3";
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("categoryId", cataId);
			map.put("area_categoryId", areaId);
			map.put("categoryPId", categoryPId);
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("distance", "3");
			map.put("neartype", mylocation);
			JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(
					HOME_SELLERLIST, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									JSONArray jsonData = response.getJSONArray("data");
									if (areaSellerList != null	&& areaSellerList.size() >= 0) {
										areaSellerList.clear();
									}
									if (cataResultList != null	&& cataResultList.size() >= 0) {
										cataResultList.clear();
									}
									if (areaResultList != null	&& areaResultList.size() >= 0) {
										areaResultList.clear();
									}
									if (nearResultList != null	&& nearResultList.size() >= 0) {
										nearResultList.clear();
									}
									if (sellerList_near != null	&& sellerList_near.size() >= 0) {
										sellerList_near.clear();
									}
									if (initSellerList != null	&& initSellerList.size() >= 0) {
										initSellerList.clear();
									}
									SellerListNearEntify seller = null;
									for (int i = 0; i < jsonData.length(); i++) {
										seller = JsonUtil.toObject(jsonData.get(i).toString(),	SellerListNearEntify.class);
										areaSellerList.add(seller);
									}
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_INIT_POPU_AREA_DATA;
									message.obj = areaSellerList;
									mHandler.sendMessage(message);

								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(), "没有更多商家数据");
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_NO_DATA_ALL;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}, map);
			Httphelper.getQueue().add(mJsonObjectPostRequest);
		}
	}

	/**
	 * // 获取分类和距离的数据
	 */
	private void getPupoCataDistanceData(String cataId, String distance) {
		currentPage = 1;
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("categoryId", cataId);
			map.put("pageNumber", "1");
			map.put("offset", "0");
			if (null!=catagoryp_) {
				// secondeClickFlag stays true after any second-level pick; catagoryp_ is what a
				// later first-level pick without second level sets back to null, which turns this
				// off.
				if (secondeClickFlag&&catagoryp_.categoryPId!=null) {
					map.put("categoryPId", catagoryp_.categoryPId);

				}
			}
			map.put("limit", "12");
			// Integer division by 1000: "5000" gives "5" and "500" gives "0". A non-numeric value
			// throws NumberFormatException out of this method, which the distance list's listener
			// catches.
			nearDistance = String.valueOf(Integer.parseInt(distance) / 1000);
			map.put("distance", nearDistance);
			map.put("neartype", mylocation);
			Log.e("距离url", HOME_SELLERLIST + "?categoryId=" + cataId
					+ "&pageNumber=1&distance=" + distance
					+ "&neartype=30.0000000000,100.0000000000");
			JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(
					HOME_SELLERLIST, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("距离response", response.toString());
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									JSONArray jsonData = response.getJSONArray("data");
									if (nearSellerList != null && cataSellerList.size() >= 0) {
										nearSellerList.clear();
									}
									if (cataResultList != null	&& cataResultList.size() >= 0) {
										cataResultList.clear();
									}
									if (areaResultList != null	&& areaResultList.size() >= 0) {
										areaResultList.clear();
									}
									if (nearResultList != null	&& nearResultList.size() >= 0) {
										nearResultList.clear();
									}
									if (sellerList_near != null	&& sellerList_near.size() >= 0) {
										sellerList_near.clear();
									}
									if (initSellerList != null	&& initSellerList.size() >= 0) {
										initSellerList.clear();
									}
									SellerListNearEntify seller = null;
									for (int i = 0; i < jsonData.length(); i++) {
										seller = JsonUtil.toObject(	jsonData.get(i).toString(),	SellerListNearEntify.class);
										nearSellerList.add(seller);
									}
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_INIT_POPU_NEAR_DATA;
									message.obj = nearSellerList;
									mHandler.sendMessage(message);

								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(), "没有更多数据");
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_NO_DATA_ALL;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}, map);
			Httphelper.getQueue().add(mJsonObjectPostRequest);
		}
	}

	/**
	 * // 获取地域和距离的数据
	 */
	private void getPupoDistanceData(String cataId, String areaId,
									 String distance) {
		currentPage = 1;
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (null == SharePreferencesUtil.getCateId(getActivity())) {
				map.put("categoryId", "1");
				if (!"不限".equals(areaText.getText())) {
					map.put("area_categoryId", areaId);
				}
			} else {
				map.put("categoryId", cataId);
				if (!"不限".equals(areaText.getText())) {
					map.put("area_categoryId", areaId);
				}
			}
			if (null!=catagoryp_) {
				if (secondeClickFlag&&catagoryp_.categoryPId!=null) {
					map.put("categoryPId", catagoryp_.categoryPId);
				}
			}
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			// Same metre-to-kilometre integer division, kept in nearDistance so load-more pages
			// use the same range.
			nearDistance = String.valueOf(Integer.parseInt(distance) / 1000);
			map.put("distance", nearDistance);
			map.put("neartype", mylocation);
			JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(
					HOME_SELLERLIST, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									JSONArray jsonData = response.getJSONArray("data");
									if (nearSellerList != null && nearSellerList.size() >= 0) {
										nearSellerList.clear();
									}
									if (cataResultList != null	&& cataResultList.size() >= 0) {
										cataResultList.clear();
									}
									if (areaResultList != null	&& areaResultList.size() >= 0) {
										areaResultList.clear();
									}
									if (nearResultList != null	&& nearResultList.size() >= 0) {
										nearResultList.clear();
									}
									if (sellerList_near != null	&& sellerList_near.size() >= 0) {
										sellerList_near.clear();
									}
									if (initSellerList != null	&& initSellerList.size() >= 0) {
										initSellerList.clear();
									}
									SellerListNearEntify seller = null;
									for (int i = 0; i < jsonData.length(); i++) {
										seller = JsonUtil.toObject(	jsonData.get(i).toString(),	SellerListNearEntify.class);
										nearSellerList.add(seller);
									}
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_INIT_POPU_NEAR_DATA;
									message.obj = nearSellerList;
									mHandler.sendMessage(message);

								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(), "没有更多数据");
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_NO_DATA_ALL;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}, map);
			Httphelper.getQueue().add(mJsonObjectPostRequest);
		}
	}

	/**
	 * First-page codes for distance results (36) and unfiltered or search results (12).
	 */
	protected static final int SUCCESS_INIT_POPU_NEAR_DATA = 36;
	protected static final int SUCCESS_INIT_DATA = 12;

	/**
	 * Every seller list request, first page or later, goes to HOME_SELLERLIST; HOME_SELLERDETAIL
	 * serves only row taps.
	 */
	private static final String HOME_SELLERLIST = "https://api.shop-server.example/Api/merchan/index";
	private static final String HOME_SELLERDETAIL = "https://api.shop-server.example/Api/Merchan/detail";

	/**
	 * The pending location start; removed before each replacement so at most one waits on
	 * mHandler.
	 */
	private Runnable mRunable;

	/**
	 * Runs on mHandler's thread, so every view update from the Volley and location callbacks
	 * happens here. The `what` value selects the action; unknown values fall to default and do
	 * nothing.
	 */
	class Mhandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Load-more result. The destination follows the checked tab together with its
				// click flag, tested menu, area, distance, then unfiltered. E.g. after a category
				// pick then an area pick, both flags are true but the area tab is checked, so
				// pages go to areaResultList. When the checked tab's flag is false while another
				// flag is true, no list takes the page, yet the list state is still completed.
				case SUCCESS_SCOLLERGET_DATA:
					ArrayList<SellerListNearEntify> result = (ArrayList<SellerListNearEntify>) msg.obj;
					// The rows shown so far; the new ones start after them and the header row.
					totalCount = lv_nearList.getCount() - lv_nearList.getHeaderViewsCount() - lv_nearList.getFooterViewsCount();
					if (rbtn_menu.isChecked() && cataClickFlag) {
						if (cataResultList != null) {// 菜单分类
							// onloadflag is tested first and cleared here; onfreshflag only counts
							// when a page arrives with onloadflag false.
							if (onloadflag) {
								cataResultList.addAll(result);
								onloadflag = false;
							} else if (onfreshflag) {
								cataResultList.addAll(0, result);
								onfreshflag = false;
							}
						}
					} else if (rbtn_area.isChecked() && areaClickFlag) {// 地域数据
						if (areaResultList != null) {
							if (onloadflag) {
								areaResultList.addAll(result);
								onloadflag = false;
							} else if (onfreshflag) {
								areaResultList.addAll(0, result);
								onfreshflag = false;
							}
						}
					} else if (rbtn_near.isChecked() && nearClickFlag) {// 距离数据
						if (nearResultList != null) {
							if (onloadflag) {
								nearResultList.addAll(result);
								onloadflag = false;
							} else if (onfreshflag) {
								nearResultList.addAll(0, result);
								onfreshflag = false;
							}
						}
					} else if (!cataClickFlag && !areaClickFlag
							&& !nearClickFlag) {// 原始数据
						if (onloadflag) {
							sellerList_near.addAll(result);
							onloadflag = false;
						} else if (onfreshflag) {
							sellerList_near.addAll(0,result);
							onfreshflag = false;
						}
					}
					// With one header row at position 0, the old rows occupy 1..totalCount, so
					// this selects the first new row: 12 rows shown gives position 13, the first
					// row of page 2.
					lv_nearList.setSelection(totalCount + 1);
					if (near_adapter != null) {
						near_adapter.notifyDataSetChanged();
					}
					lv_nearList.setVisiable(View.GONE, View.GONE);
					lv_nearList.onRefreshComplete();
					lv_nearList.onLoadComplete();
					break;
				default:
					break;
				// Unfiltered or search result: all three click flags are cleared so later pages
				// append to sellerList_near.
				case SUCCESS_INIT_DATA:
					sellerList_near = (ArrayList<SellerListNearEntify>) msg.obj;
					cataClickFlag = areaClickFlag = nearClickFlag = false;
					near_adapter = null;
					near_adapter = new SellerListAdapter(getActivity(),
							sellerList_near);
					lv_nearList.setAdapter(near_adapter);
					lv_nearList.setVisiable(View.GONE, View.GONE);
					break;
				// cataClickFlag was set by the menu tap before the request, so this list then
				// receives load-more pages while the menu tab is checked.
				case SUCCESS_INIT_POPU_CATA_DATA:
					cataResultList = (ArrayList<SellerListNearEntify>) msg.obj;
					near_adapter = null;
					near_adapter = new SellerListAdapter(getActivity(),
							cataResultList);
					if (near_adapter != null) {
						lv_nearList.setAdapter(near_adapter);
						near_adapter.notifyDataSetChanged();
					}
					lv_nearList.setVisiable(View.GONE, View.GONE);
					break;
				// The other click flags keep their values; routing of later pages then rests on
				// which tab is checked.
				case SUCCESS_INIT_POPU_AREA_DATA:
					areaResultList = (ArrayList<SellerListNearEntify>) msg.obj;
					near_adapter = null;
					near_adapter = new SellerListAdapter(getActivity(),
							areaResultList);
					lv_nearList.setAdapter(near_adapter);
					lv_nearList.setVisiable(View.GONE, View.GONE);
					break;
				case SUCCESS_INIT_POPU_NEAR_DATA:
					nearResultList = (ArrayList<SellerListNearEntify>) msg.obj;
					near_adapter = null;
					near_adapter = new SellerListAdapter(getActivity(),
							nearResultList);
					if (near_adapter != null) {
						lv_nearList.setAdapter(near_adapter);
					}
					lv_nearList.setVisiable(View.GONE, View.GONE);
					break;
				// A later page had no rows: the rows shown stay and only the refresh and load
				// states end, with the no-more footer visible.
				case SUCCESS_NO_DATA: {
					lv_nearList.setVisiable(View.GONE, View.VISIBLE);
					lv_nearList.onRefreshComplete();
					lv_nearList.onLoadComplete();
					break;
				}
				case SUCCESS_NO_DATA_ALL: {
					// A first page without sellers: no rows of an earlier load stay shown.
					if (sellerList_near != null) sellerList_near.clear();
					if (cataResultList != null) cataResultList.clear();
					if (areaResultList != null) areaResultList.clear();
					if (nearResultList != null) nearResultList.clear();
					if (near_adapter != null) near_adapter.notifyDataSetChanged();
					lv_nearList.setVisiable(View.GONE, View.VISIBLE);
					lv_nearList.onRefreshComplete();
					lv_nearList.onLoadComplete();
					break;
				}
				// The toast appears only after a manual relocate; an automatic failure passes
				// silently.
				case LOCATION_ERROR:
					if (relocateClicked) {
						ToastUtil.showToast(getActivity(), "定位失败");
					}
					break;
				// Expects the map built by mLocationListener, with keys dLat, dLon, city and
				// address.
				case LOCATION_SUCCESS:
					if (relocateClicked) {
						ToastUtil.showToast(getActivity(), "定位成功");
					}
					refreshimg.clearAnimation();
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					tv_address.setText(map.get("city")
							+ map.get("address"));
					// mylocation is sent as neartype by every list request, so requests made
					// before this point send "".
					mylocation = map.get("dLat").trim() + "," + map.get("dLon").trim();
					Log.e("mylocation", mylocation);
					// The fix is also stored in the static HappyApp.mylocation for use outside
					// this fragment.
					HappyApp.mylocation = new LocationModel();
					HappyApp.mylocation.lat = Double.parseDouble(map.get("dLat"));
					HappyApp.mylocation.lon = Double.parseDouble(map.get("dLon"));
					HappyApp.mylocation.myLocation = map.get("city") + map.get("address");
					// The first automatic fix triggers the initial list load once. listLoaded belongs
					// to this instance, so later fixes skip the load and a new instance loads again.
					// Once the relocate button has been tapped, relocateClicked stays true and no
					// later fix of this instance loads the list.
					if (relocateClicked == false && listLoaded == false) {
						// No category came from a ChangeTextEvent, so category "1" is loaded with
						// its label, and the preference is rewritten so later area and distance
						// requests use the same category.
						if (cataId == null) {
							initViewsData_near("1");
							catagoryText.setText("医疗");
							SharePreferencesUtil.clearCateId(getActivity());
							SharePreferencesUtil.RememberCateId(getActivity(),"1");
							listLoaded = true;
						} else {
							initViewsData_near(cataId);
							SharePreferencesUtil.clearCateId(getActivity());
							SharePreferencesUtil.RememberCateId(getActivity(),cataId);
							listLoaded = true;
						}
					}
					break;
				// Posted by onEventBackgroundThread, which cannot touch views; a missing area name
				// shows "不限", which also makes later load-more requests drop the area filter.
				case 13:
					catagoryText.setText(textTitle);
					areaText.setText(msg.obj == null ? "不限" : (String) msg.obj);
					break;
			}
		}
	}

	/**
	 * Keyword of the last search, reused by getSearchMoreData for later pages.
	 */
	private String searchWord;
	private RelativeLayout footer, nofooter;

	/**
	 * Static, so load and refresh state is shared across instances; onloadflag is set by onLoad
	 * and cleared when its page is appended.
	 */
	private static boolean onloadflag;
	private static boolean onfreshflag;
	/**
	 * Which filter produced the shown list; each is set by its pick and all three are cleared
	 * together only by SUCCESS_INIT_DATA.
	 */
	boolean cataClickFlag = false;
	boolean areaClickFlag = false;
	boolean nearClickFlag = false;
	/**
	 * Second-level entries parsed from the stored home JSON key "catagoryP"; rebuilt on each menu
	 * pick.
	 */
	ArrayList<ModelCatagoryp> catagorypList = new ArrayList<ModelCatagoryp>();
	/**
	 * Second-level entry last picked, or null; its categoryPId goes into load-more, area and
	 * distance requests.
	 */
	ModelCatagoryp catagoryp_ = null;
	boolean isLastRow = false;
	private static String mylocation = "";
	/**
	 * First-level entry last picked from the menu popup; the second-level listener reads it when a
	 * second-level row is tapped.
	 */
	GridCateGory category;
	@ViewInject(R.id.nearpopu_)
	private LinearLayout nearpopu;

	@Override
	public void onItemClick(AdapterView<?> adapterView, final View itemView, int index, long id) {
		Log.e("totalCount", totalCount + "");
		Log.e("index", index + "");
		// Returns for positions beyond the count minus header and footer rows. With 12 rows, one
		// header and one footer, the count is 14, so position 13 (the footer) is ignored.
		if (index > lv_nearList.getCount() - (lv_nearList.getHeaderViewsCount() + lv_nearList.getFooterViewsCount())) {
			return;
		}
		// index - 1 steps past one header row. Position 0 leaves clickedIndex at its previous value,
		// which is static and shared across instances.
		if (index > 0) {
			clickedIndex = index - 1;
		}
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The row is taken from the adapter shown, whichever load filled it.
			final SellerListNearEntify seller = near_adapter.getItem(clickedIndex);
			map.put("sellerId", seller.sellerId);
			JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(
					HOME_SELLERDETAIL,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									final JSONObject jsonData = response.getJSONObject("data");
									ViewHelper.loadFragmentwithString(R.id.sellerlist, new SellerDetailFragment(), getActivity(),
											"sellerdetail", jsonData.toString(), "sellerId", seller.sellerId,
											"cataName", seller.categoryName);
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
			Httphelper.getQueue().add(mJsonObjectPostRequest);
		}
	}

	/**
	 * Static, so the row index survives across instances until the next tap past the header.
	 */
	static int clickedIndex = 0;
	/**
	 * The area listener declares a local of the same name and does not write this field.
	 */
	AreaData addressData;
	/**
	 * True while the shown list is a search result; onLoad then pages through getSearchMoreData.
	 * Filter bar taps and area or distance picks set it back to false.
	 */
	private static boolean searchFlag;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Each bar tap checks its own tab and arrow and unchecks the others, which steers where
	 * Mhandler appends later pages, then opens that bar's popup. A menu tap resets the area label
	 * to "不限", which drops the area from later load-more requests while the stored area id stays
	 * in preferences.
	 */
	@Override
	public void onClick(View v) {
		searchFlag = false;
		switch (v.getId()) {
			case R.id.menupopu_:
				rbtn_sanjiao.setChecked(true);
				rbtn_menu.setChecked(true);
				areaText.setText("不限");
				nearText.setText("离我最近");
				rbtn_sanjiao_area.setChecked(false);
				rbtn_area.setChecked(false);
				rbtn_sanjiao_near.setChecked(false);
				rbtn_near.setChecked(false);
				showWindow(menupopu);
				break;
			case R.id.areapopu_:
				rbtn_sanjiao_area.setChecked(true);
				rbtn_area.setChecked(true);
				rbtn_sanjiao.setChecked(false);
				rbtn_menu.setChecked(false);
				rbtn_sanjiao_near.setChecked(false);
				rbtn_near.setChecked(false);
				nearText.setText("离我最近");
				showWindow(areapopu);
				break;
			case R.id.nearpopu_:
				rbtn_sanjiao_area.setChecked(false);
				rbtn_area.setChecked(false);
				rbtn_sanjiao.setChecked(false);
				rbtn_menu.setChecked(false);
				rbtn_sanjiao_near.setChecked(true);
				rbtn_near.setChecked(true);
				showWindow(nearpopu);
				break;
			default:
				break;
		}
	}

	/**
	 * All three popup layouts are inflated on every call so that lv_group, seconCataGroup,
	 * neargroup and areaGroup are all non-null when showWindow attaches listeners, though only the
	 * one for the tapped bar is shown. The menu popup spans the display width; the others take the
	 * tapped bar's width.
	 */
	private void initPopu(View parent) {
		LayoutInflater layoutInflater = (LayoutInflater) this.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View listview = layoutInflater
				.inflate(R.layout.second_group_list, null);
		View areaView = layoutInflater.inflate(R.layout.group_list, null);
		View nearView = layoutInflater
				.inflate(R.layout.third_group_list, null);
		lv_group = (ListView) listview.findViewById(R.id.lvGroup);
		seconCataGroup = (ListView) listview.findViewById(R.id.seconCataGroup);
		neargroup = (ListView) nearView.findViewById(R.id.lv_near_group);
		areaGroup = (ListView) areaView.findViewById(R.id.lv_area_group);
		if (parent == menupopu) {
			popupWindow = new PopupWindow(listview, getActivity()
					.getWindowManager().getDefaultDisplay().getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			groupAdapter = new GroupAdapter(getActivity());
			lv_group.setAdapter(groupAdapter);
		} else if (parent == areapopu) {
			popupWindow = new PopupWindow(areaView, parent.getMeasuredWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			areagroupAdapter = new AreaGroupAdapter(getActivity());
			areaGroup.setAdapter(areagroupAdapter);
		} else if (parent == nearpopu) {
			popupWindow = new PopupWindow(nearView, parent.getMeasuredWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			nearAdapter = new NearAdapter(getActivity());
			neargroup.setAdapter(nearAdapter);
		}
		// Focusable and outside-touchable with a background drawable so a tap outside the popup
		// closes it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	/**
	 * Builds the popup for the tapped bar, then attaches a listener to each of the three lists;
	 * each listener compares the captured parent so only the tapped bar's list acts.
	 */
	private void showWindow(final View parent) {
		initPopu(parent);
		lv_group.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				if (ConnectivityUtil.checkNetwork(getActivity())) {
					if (parent == menupopu) {
						try {
							// The first-level entry is read by position from the stored home JSON
							// key "categoryData", parsed again on every tap.
							category = JsonParseUtils.getObjectList(new JSONObject(SharePreferencesUtil.getHomeJsonData(getActivity())),	GridCateGory.class,	"categoryData").get(position);
							// The stored category is cleared first; an empty or null id leaves it
							// cleared, so later requests fall back to category "1".
							SharePreferencesUtil.clearCateId(getActivity());
							if (!"".equals(category.categoryId)	&& category.categoryId != null) {
								SharePreferencesUtil.RememberCateId(getActivity(),category.categoryId);
							}
							if (!"".equals(category.categoryName)&& category.categoryName != null) {
								cataClickFlag = true;
								catagoryText.setText(category.categoryName);
							}
							catagorypList = JsonParseUtils.getObjectList(new JSONObject(SharePreferencesUtil.getHomeJsonData(getActivity())),ModelCatagoryp.class,	"catagoryP");
							// A "true" flag means second-level entries exist: those whose
							// categoryId matches are listed and the popup stays open until one is
							// tapped; otherwise the category is requested with "0" and the popup
							// closes.
							if ("true".equals(category.flag)) {
								seconCataGroup.setVisibility(View.VISIBLE);
								final ArrayList<ModelCatagoryp> arraymodel = new ArrayList<ModelCatagoryp>();
								for (int i = 0; i < catagorypList.size(); i++) {
									if (catagorypList.get(i).categoryId.equals(category.categoryId)) {
										arraymodel.add(catagorypList.get(i));
									}
								}
								SecondCataAdapter adapter = new SecondCataAdapter(getActivity(), arraymodel);
								seconCataGroup.setAdapter(adapter);
								seconCataGroup.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
										// The loop acts once, for the entry at the tapped
										// position.
										for (int i = 0; i < arraymodel.size(); i++) {
											if (position == i) {
												catagoryText.setText(arraymodel.get(position).categoryPName);
												catagoryp_ = arraymodel.get(position);
												getPupoCataData(category.categoryId, catagoryp_.categoryPId);
											}
										}
										secondeClickFlag = true;
										// Page 1 is asked for, so the next load-more asks for page 2.
										currentPage = 1;
										if (popupWindow != null) {
											popupWindow.dismiss();
											popupWindow = null;
											groupAdapter = null;
											areagroupAdapter = null;
										}

									}
								});
							} else {
								catagoryp_ = null; // the second level picked before no longer applies
								getPupoCataData(category.categoryId, "0");
								currentPage = 1;
								if (popupWindow != null) {
									popupWindow.dismiss();
									popupWindow = null;
									groupAdapter = null;
									areagroupAdapter = null;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Distance pick. Distance entries are parsed by hand from the stored home JSON key
		// "distanceData", and the request depends on stored ids: category only uses
		// getPupoCataDistanceData, category and area use getPupoDistanceData. With no stored
		// category neither request runs, yet the label still changes.
		neargroup.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				if (ConnectivityUtil.checkNetwork(getActivity())) {
					if (parent == nearpopu) {
						nearClickFlag = true;
						try {
							ArrayList<DistanceData> distanceNameList = new ArrayList<DistanceData>();
							JSONArray jsonArray = new JSONObject(SharePreferencesUtil.getHomeJsonData(getActivity())).getJSONArray("distanceData");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).toString());
								DistanceData distanceData = new DistanceData();
								distanceData.distanceName = jsonObject.getString("distanceName");
								distanceData.distanceId = jsonObject.getString("distanceId");
								distanceNameList.add(distanceData);
							}
							Log.e("cata", SharePreferencesUtil.getCateId(getActivity()) + "ty");
							if (SharePreferencesUtil.getCateId(getActivity()) != null
									&& SharePreferencesUtil.getAreaId(getActivity()) == null) {
								getPupoCataDistanceData(SharePreferencesUtil.getCateId(getActivity()), distanceNameList.get(position).distanceName);
							} else if (SharePreferencesUtil.getCateId(getActivity()) != null
									&& SharePreferencesUtil.getAreaId(getActivity()) != null) {
								getPupoDistanceData(SharePreferencesUtil.getCateId(getActivity()), SharePreferencesUtil.getAreaId(getActivity()),
										distanceNameList.get(position).distanceName);
							}
							// distanceName is used both as the metre value sent and as the label:
							// "1000" requests 1 km and shows "1000m".
							nearText.setText(distanceNameList.get(position).distanceName + "m");
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Paging resets and the popup closes even when the request threw and was
					// caught above.
					currentPage = 1;
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					searchFlag = false;
					groupAdapter = null;
					areagroupAdapter = null;
				}
			}
		});
		// Area pick. The area id is stored in preferences, then the request uses the stored
		// category or "1" when none, and catagoryp_'s second-level id when it is non-empty, else
		// "0".
		areaGroup.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				if (ConnectivityUtil.checkNetwork(getActivity())) {
					if (parent == areapopu) {
						try {
							ArrayList<AreaData> addressData = JsonParseUtils.getObjectList(new JSONObject(SharePreferencesUtil.getHomeJsonData(getActivity())), AreaData.class,	"addressData");
							SharePreferencesUtil.clearAreaId(getActivity());
							SharePreferencesUtil.RememberAreaId(getActivity(),addressData.get(position).id);
							if (null == SharePreferencesUtil.getCateId(getActivity())) {
								if (null!=catagoryp_) {
									if(catagoryp_.categoryPId!=null&&!"".equals(catagoryp_.categoryPId)){
										getPupoAreaData("1", addressData.get(position).id,	catagoryp_.categoryPId);
									}else{
										getPupoAreaData("1", addressData.get(position).id,	"0");
									}
								}else{
									getPupoAreaData("1", addressData.get(position).id,	"0");
								}
							} else {

								if (null!=catagoryp_) {
									if(catagoryp_.categoryPId!=null&&!"".equals(catagoryp_.categoryPId)){
										getPupoAreaData(SharePreferencesUtil.getCateId(getActivity()), addressData.get(position).id,	catagoryp_.categoryPId);
									}else{
										getPupoAreaData(SharePreferencesUtil.getCateId(getActivity()), addressData.get(position).id,	"0");
									}
								}else{
									getPupoAreaData(SharePreferencesUtil.getCateId(getActivity()), addressData.get(position).id,"0");
								}

							}
							// Set after queuing but before the Volley response reaches Mhandler,
							// so the new list is in place for the load-more routing.
							areaClickFlag = true;
							areaText.setText(addressData.get(position).name);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					currentPage = 1;
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					groupAdapter = null;
					areagroupAdapter = null;
					searchFlag = false;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Keyword search. The category label shows "不限" and an empty keyword only shows a toast. A
	 * result replaces sellerList_near through SUCCESS_INIT_DATA, which clears the click flags so
	 * later search pages append to it.
	 */
	@Override
	public void requestBtnListener(String searchText) {
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			searchFlag = true;
			catagoryText.setText("不限");
			if (!"".equals(searchText)) {
				searchWord = searchText;
				currentPage = 1;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("keyword", searchText);
				map.put("pageNumber", "1");
				map.put("distance", "3");
				map.put("neartype", mylocation);
				map.put("offset", "0");
				map.put("limit", "12");
				JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(
						HOME_SELLERLIST,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.e("response", response.toString());
								try {
									Log.e("status", response.getString("status"));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								try {
									if (Integer.parseInt(response
											.getString("status")) == 200) {
										JSONArray jsonData = response
												.getJSONArray("data");
										if (cataResultList != null
												&& cataResultList.size() >= 0) {
											cataResultList.clear();
										}
										if (areaResultList != null
												&& areaResultList.size() >= 0) {
											areaResultList.clear();
										}
										if (nearResultList != null
												&& nearResultList.size() >= 0) {
											nearResultList.clear();
										}
										if (sellerList_near != null
												&& sellerList_near.size() >= 0) {
											sellerList_near.clear();
										}
										if (initSellerList != null
												&& initSellerList.size() >= 0) {
											initSellerList.clear();
										}
										SellerListNearEntify seller = null;
										for (int i = 0; i < jsonData.length(); i++) {
											seller = JsonUtil.toObject(
													jsonData.get(i).toString(),
													SellerListNearEntify.class);
											sellerList_near.add(seller);
										}
										Message message = mHandler
												.obtainMessage();
										message.what = SUCCESS_INIT_DATA;
										message.obj = sellerList_near;
										mHandler.sendMessage(message);

									} else if (Integer.parseInt(response
											.getString("status")) == 10003) {
										ToastUtil.showToast(getActivity(),
												"没有更多数据了");
										Message message = mHandler
												.obtainMessage();
										message.what = SUCCESS_NO_DATA_ALL;
										mHandler.sendMessage(message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);
				Httphelper.getQueue().add(mJsonObjectPostRequest);
			} else {
				ToastUtil.showToast(getActivity(), "请输入搜索内容");
			}

		}
	}

	/**
	 * // 搜索加载更多商家数据
	 */
	private void getSearchMoreData(int currentPage) {
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("keyword", searchWord);
			map.put("pageNumber", currentPage+"");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("distance", "3");
			map.put("neartype", mylocation);
			JsonObjectPostRequest mJsonObjectPostRequest = new JsonObjectPostRequest(
					HOME_SELLERLIST,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("response", response.toString());
							try {
								Log.e("status", response.getString("status"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									JSONArray jsonData = response
											.getJSONArray("data");
									// Each further search page is appended, as scrollerGetData's
									// pages are.
									newSellerList.clear();
									SellerListNearEntify seller = null;
									for (int i = 0; i < jsonData.length(); i++) {
										seller = JsonUtil.toObject(
												jsonData.get(i).toString(),
												SellerListNearEntify.class);
										newSellerList.add(seller);
									}
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_SCOLLERGET_DATA;
									message.obj = newSellerList;
									mHandler.sendMessage(message);

								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil
											.showToast(getActivity(), "没有更多数据了");
									Message message = mHandler.obtainMessage();
									message.what = SUCCESS_NO_DATA;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					NearFragment.currentPage--;
					lv_nearList.setVisiable(View.GONE, View.GONE);
					lv_nearList.onLoadComplete();
					ToastUtil.showToast(getActivity(), "数据加载失败");
				}
			}, map);
			Httphelper.getQueue().add(mJsonObjectPostRequest);
		}
	}

	/**
	 * Static and only ever set to true in this class; once a second level was picked, whether it
	 * applies rests on catagoryp_.
	 */
	private static boolean secondeClickFlag=false;
	/**
	 * Count of data rows before a load-more page is added, used to scroll to the first new row.
	 */
	int totalCount;
	// 二级分类
	private ListView seconCataGroup;

	/**
	 * Load-more. Marks the load, shows the loading state, then on a new thread raises currentPage
	 * (1 becomes 2, n becomes n+1), waits 2000 ms off the main thread and asks for that page: by
	 * keyword after a search, with the second-level id when one applies, otherwise with "0".
	 */
	@Override
	public void onLoad() {
		onloadflag = true;
		lv_nearList.setVisiable(View.VISIBLE, View.GONE);
		new Thread() {
			public void run() {
				// 上拉加载自动+1
				if (currentPage == 1) {
					currentPage = 2;
				} else if (currentPage >= 2) {
					currentPage += 1;
				}
				SystemClock.sleep(2000);
				if (searchFlag) {
					getSearchMoreData(currentPage);
				}else if(catagoryp_!=null&&secondeClickFlag&&catagoryp_.categoryPId!=null){
					scrollerGetData(currentPage, catagoryp_.categoryPId);
				}else {
					scrollerGetData(currentPage, "0");
				}
				Log.e("currentPage", currentPage+"");
			}
		}.start();
	}

	/**
	 * Pull-to-refresh sends no request: it marks onfreshflag and ends the refresh at once, so the
	 * flag only matters for the next page that arrives with onloadflag false.
	 */
	@Override
	public void onRefresh() {
		onfreshflag = true;
		lv_nearList.onRefreshComplete();
	}

	// 针对首页和附近切换和显示分类显示
	public void onEventBackgroundThread(ChangeTextEvent event) {
		textTitle = event.getContent().getCataName();
		cataId = event.getContent().getCataId();
		areaId = event.getContent().getAreaId();
		initViewsData_near(cataId);
		Message message = mHandler.obtainMessage();
		message.what = 13;
		message.obj = event.getContent().getAreaName();
		mHandler.sendMessage(message);
	}

	private String textTitle;
	/**
	 * The location client is stopped and the EventBus registration made in onCreateView is dropped
	 * when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (mLocClient != null){
			mLocClient.stop();
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private LocationClient mLocClient;
	@ViewInject(R.id.lv_nearList)
	private AutoListView lv_nearList;
	@ViewInject(R.id.rbtn_area)
	private RadioButton rbtn_area;
	@ViewInject(R.id.rbtn_menu)
	private RadioButton rbtn_menu;
	@ViewInject(R.id.rbtn_near)
	private RadioButton rbtn_near;
	@ViewInject(R.id.rbtn_sanjiao)
	private RadioButton rbtn_sanjiao;
	@ViewInject(R.id.rbtn_sanjiao_area)
	private RadioButton rbtn_sanjiao_area;
	@ViewInject(R.id.rbtn_sanjiao_near)
	private RadioButton rbtn_sanjiao_near;
	@ViewInject(R.id.tv_address)
	private TextView tv_address, tv_distance;

	/**
	 * Builds the location client on the application context and registers mLocationListener. Runs
	 * from onCreate, so getActivity() is already set; the client starts only later, from the
	 * posted runnable.
	 */
	private void initData() {
		Log.i(TAG, "===initData()");
		mLocClient = new LocationClient(getActivity().getApplicationContext());
		mLocClient.registerLocationListener(mLocationListener);// 注册监听
		LocationClientOption mLocOption = new LocationClientOption();
		mLocOption.setOpenGps(true);// 打开GPS
		mLocOption.setAddrType("all");// 返回的定位结果包含地址信息
		mLocOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// A 5000 ms interval is set, but the listener stops the client after each result, so each
		// start yields one fix.
		mLocOption.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		mLocClient.setLocOption(mLocOption);// 设置定位参数
	}

	private String TAG = "NearFragment";
	/**
	 * Turns each location result into a Mhandler message: LOCATION_ERROR when there is no result
	 * or no city, else LOCATION_SUCCESS with a map of dLat, dLon, city and address. The city is
	 * cut before its first "市" and the address keeps what follows its first "市": "A市B路" becomes
	 * "B路".
	 */
	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location != null) {
				String city = location.getCity();
				String address = location.getAddrStr();
				double dLat = location.getLatitude();
				double dLon = location.getLongitude();

				Message msg = mHandler.obtainMessage();
				if (city == null) {
					msg.what = LOCATION_ERROR;
					msg.sendToTarget();
				} else {
					int end = city.indexOf("市");
					if (end != -1) {
						city = city.substring(0, end);
					}
					end = address.indexOf("市");
					if (end != -1) {
						address = address.substring(end + 1, address.length());
					}
					Log.i(TAG, "===dLat-->" + dLat);
					Log.i(TAG, "===dLon-->" + dLon);
					Log.i(TAG, "===city-->" + city);
					Log.i(TAG, "===address-->" + address);
					Map<String, String> map = new HashMap<String, String>();
					map.put("dLat", "" + dLat);
					map.put("dLon", "" + dLon);
					map.put("city", city + "");
					map.put("address", address);
					msg.what = LOCATION_SUCCESS;
					msg.obj = map;
					msg.sendToTarget();
				}
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = LOCATION_ERROR;
				msg.sendToTarget();
			}
			// Stopping after each result means a new fix needs another start, as the relocate row
			// does.
			mLocClient.stop();// 关闭定位服务
		}
	};

}
