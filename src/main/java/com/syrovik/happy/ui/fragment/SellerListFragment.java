/*
 * Shows a paged list of sellers for the saved category, which the user can narrow through a
 * category popup (with an optional second level), an area popup or a keyword search; tapping a row
 * opens that seller's details. Every list load posts to the same merchant index endpoint with a
 * page size of 12. Each Volley listener parses the "data" array into seller objects and posts a
 * message to mHandler, which binds a new adapter for a first page, or appends or prepends rows for
 * a later one. The state that decides what is shown lives in static page and search flags, in the
 * cataClickFlag/areaClickFlag pair, in catagoryp_, and in preferences written by the popups.
 * Several loads clear the same list objects by reference. Paging starts in onLoad, which sleeps on
 * a worker thread and then calls scrollerGetData with those stored filters.
 */
package com.syrovik.happy.ui.fragment;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.AreaGroupAdapter;
import com.syrovik.happy.adapter.GroupAdapter;
import com.syrovik.happy.adapter.SecondCataAdapter;
import com.syrovik.happy.adapter.SellerListNoLocationAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.data.JsonParseUtils;
import com.syrovik.happy.interfaces.ChangeTextEvent;
import com.syrovik.happy.model.AreaData;
import com.syrovik.happy.model.ChangeContent;
import com.syrovik.happy.model.GridCateGory;
import com.syrovik.happy.model.ModelCatagoryp;
import com.syrovik.happy.model.SellerListEntifyNolocation;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.AutoListView;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家列表
 */
public class SellerListFragment extends BackHandledFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		CustomTopNavigationBarView.TopNavitionButtonClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Static, so the value is shared by every instance of this fragment. It is set by a keyword
	 * search (from the arguments or the top bar) and cleared by initViewData and by both popup
	 * loads; while it is set, scrollerGetData sends only the keyword.
	 */
	private static boolean searchFlag;
	/**
	 * Page number of the last page requested, shared statically. First-page loads and popup picks
	 * reset it to 1; onLoad moves it to the next page before requesting, and a failed page load
	 * moves it back by one.
	 */
	static int currentPage = 1;
	/**
	 * Set when a second-level category is picked. Together with a non-null catagoryp_, it makes
	 * onLoad send that second-level id instead of "0".
	 */
	private static boolean secondeClickFlag = false;
	/**
	 * Set by onRefresh; the next SUCCESS_GET_DATA prepends the page and clears it, unless
	 * onloadflag is also set, because that flag is checked first.
	 */
	private static boolean onfreshflag;

	/**
	 * The host activity, cast in onAttach; onClick for nearpopu calls it without a null check.
	 */
	JumpToNearListner nearListner;

	/**
	 * Last first-level category picked in the menu popup, or null until a pick is made. While it
	 * is null, nearpopu and the area popup use the category name and id saved in preferences.
	 */
	GridCateGory category;
	/**
	 * Last area picked in the area popup; while it is null, nearpopu sends an empty area id.
	 */
	AreaData addressData;

	// lv_sellerList中被点击项的下标
	static int clickedIndex = 0;

	/**
	 * Message codes for mHandler. Each load's reply sends one of them, and msg.obj carries the
	 * list it filled.
	 */
	private final static int SUCCESS_GET_DATA = 0;
	protected static final int SUCCESS_GET_POPU_CATA_DATA = 1;
	protected static final int SUCCESS_GET_POPU_AREA_DATA = 2;
	protected static final int SUCCESS_NO_DATA = 4;
	protected static final int SUCCESS_INIT_DATA = 12;
	protected static final int SUCCESS_NO_DATA_ALL = 23;

	/**
	 * Static, and holds at most one window at a time, built by initPopu. Every pick dismisses it
	 * and sets it to null.
	 */
	private static PopupWindow popupWindow;

	@ViewInject(R.id.menupopu)
	private LinearLayout menupopu;

	@ViewInject(R.id.areapopu)
	private LinearLayout areapopu;

	@ViewInject(R.id.nearpopu)
	private LinearLayout nearpopu;

	@ViewInject(R.id.rbtn_sanjiao_area)
	private RadioButton rbtn_sanjiao_area;

	@ViewInject(R.id.rbtn_area)
	private RadioButton rbtn_area;

	@ViewInject(R.id.rbtn_sanjiao)
	private RadioButton rbtn_sanjiao;

	@ViewInject(R.id.rbtn_menu)
	private RadioButton rbtn_menu;

	@ViewInject(R.id.areaText)
	private TextView areaText;

	@ViewInject(R.id.catagoryText)
	private TextView catagoryText;

	@ViewInject(R.id.lv_sellerList)
	private AutoListView lv_sellerList;

	/**
	 * The next three views come from the popup layouts inflated in initPopu, and are assigned
	 * again on each showWindow call.
	 */
	private ListView lv_group;
	private ListView seconCataGroup;
	private ListView areaGroup;

	/**
	 * Backs the default list. After SUCCESS_INIT_DATA it is the very object sent in the message:
	 * initSellerList after initViewData, or itself after a search. Clearing either name then
	 * empties both.
	 */
	private ArrayList<SellerListEntifyNolocation> sellerList;
	/**
	 * Reused by every page load in scrollerGetData; the handler copies its rows into the list that
	 * is shown.
	 */
	private ArrayList<SellerListEntifyNolocation> newSellerList;
	/**
	 * Filled by getPupoCataData; the next three lists are each filled by one load and handed to
	 * the handler in msg.obj.
	 */
	private ArrayList<SellerListEntifyNolocation> cataSellerList;
	private ArrayList<SellerListEntifyNolocation> areaSellerList;
	private ArrayList<SellerListEntifyNolocation> initSellerList;

	/**
	 * Replaced by a new adapter on every first-page message. onItemClick reads rows from whichever
	 * adapter is bound at that moment.
	 */
	private SellerListNoLocationAdapter sellerAdapter;

	private GroupAdapter groupAdapter;

	private AreaGroupAdapter areagroupAdapter;

	private String searchWord;

	// 脚布局
	private RelativeLayout footer, nofooter;

	private boolean finish = true;

	boolean isLastRow = false;

	int totalCount;

	private static boolean onloadflag;
	boolean cataClickFlag = false;
	boolean areaClickFlag = false;

	/**
	 * cataResultList is the very list object sent as msg.obj, which is cataSellerList, and
	 * areaResultList likewise is areaSellerList. Clearing or paging through one name clears or grows
	 * the other.
	 */
	private ArrayList<SellerListEntifyNolocation> cataResultList;
	private ArrayList<SellerListEntifyNolocation> areaResultList;

	/**
	 * Builds the view, injects fields, starts the first load and wires the list and popup
	 * listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmentsellerlist, null);
		// Every @ViewInject field stays null until this call, so all view access below must follow
		// it.
		ViewUtils.inject(this, view);

		catagoryText.setText(SharePreferencesUtil.getCateName(getActivity()));

		// The lists are created before initViewData, because its reply and the handler fill and
		// clear them.
		sellerList = new ArrayList<SellerListEntifyNolocation>();
		newSellerList = new ArrayList<SellerListEntifyNolocation>();
		cataSellerList = new ArrayList<SellerListEntifyNolocation>();
		areaSellerList = new ArrayList<SellerListEntifyNolocation>();
		initSellerList = new ArrayList<SellerListEntifyNolocation>();

		// The menu tab starts checked, matching the state onClick sets when menupopu is tapped.
		rbtn_menu.setChecked(true);
		rbtn_sanjiao.setChecked(true);
		// The fragment passes itself here; it implements the top bar's button listener, whose
		// requestBtnListener below runs keyword searches.
		ViewHelper.setNavigationView(this, view, "商家列表", getActivity(),
				R.id.et_search);
		// 初始化
		initViewData();

		lv_sellerList.setOnRefreshListener(this);
		lv_sellerList.setOnLoadListener(this);

		menupopu.setOnClickListener(this);
		areapopu.setOnClickListener(this);
		nearpopu.setOnClickListener(this);
		lv_sellerList.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Requests one further page with the current filters and sends the rows to mHandler as
	 * SUCCESS_GET_DATA, or sends SUCCESS_NO_DATA on status 10003. Other statuses send no message.
	 */
	private void scrollerGetData(int curentPage, String areaId,
			String categoryPId) {
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The category comes from preferences, which the menu popup overwrites on each pick,
			// so later pages follow the last category chosen.
			map.put("categoryId", SharePreferencesUtil.getCateId(getActivity()));
			// The area filter is left out while the area label reads "不限". Tapping menupopu sets
			// that label, so after a category pick the later pages drop the area.
			if (!"不限".equals(areaText.getText()))
				map.put("area_categoryId", areaId);

			map.put("pageNumber", curentPage + "");
			Log.e("curentPage", curentPage + "");

			// "offset" is put twice; the later put of "0" replaces this one, and a HashMap keeps
			// only one value per key.
			map.put("offset", 0 + "");

			// 二级分类id
			map.put("categoryPId", categoryPId);
			map.put("offset", "0");
			// Page size of 12, the same as in every first-page load, so page 2 picks up at the
			// 13th seller.
			map.put("limit", "12");
			// After a search the next pages are those of its keyword alone, as in NearFragment.
			if (searchFlag) {
				map.remove("categoryId");
				map.remove("area_categoryId");
				map.remove("categoryPId");
				map.put("keyword", searchWord);
			}
			// The Volley request is only built here; it is sent when added to the queue at the end
			// of the method.
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.shop.example/Api/merchan/index", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("response", response.toString());
							try {
								// The status arrives as a string. A non-numeric value throws
								// NumberFormatException, which the last catch prints.
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									JSONArray jsonData = response
											.getJSONArray("data");
									// The shared buffer is emptied so that this page's rows are
									// not added to the last page's rows.
									if (newSellerList != null
											&& newSellerList.size() >= 0) {
										newSellerList.clear();
									}

									for (int i = 0; i < jsonData.length(); i++) {
										SellerListEntifyNolocation seller = JsonUtil
												.toObject(jsonData.get(i)
														.toString(),
														SellerListEntifyNolocation.class);
										newSellerList.add(seller);
									}
									Log.e("newSellerList",
											newSellerList.size() + "");

									// The buffer itself is sent, not a copy; the handler copies
									// its rows with addAll into the list on screen.
									Message msg = new Message();
									msg.what = SUCCESS_GET_DATA;
									msg.obj = newSellerList;
									mHandler.sendMessage(msg);
								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(),
											"已经没有更多数据了");

									// 隐藏底部加载条 显示没有更多数据
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_NO_DATA;
									mHandler.sendMessage(msg);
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
							currentPage--; // the page that failed is asked again by the next load
							// Ends the loading state that onLoad started, so a later scroll can
							// ask for the page again.
							lv_sellerList.onLoadComplete();
							lv_sellerList.setVisiable(View.GONE, View.GONE);
						}
					}, map);
			Httphelper.getQueue().add(postRequest);
		}
	}

	/**
	 * Handler bound to the looper of the thread that creates the fragment. The response listeners
	 * and the onLoad path all end here, so adapter binding and notifyDataSetChanged happen in one
	 * place.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A later page. It goes into the shown list, then the refresh and load indicators are
			// closed and the adapter is told to redraw.
			case SUCCESS_GET_DATA:
				// 每个item对应的商家列表
				ArrayList<SellerListEntifyNolocation> result = (ArrayList<SellerListEntifyNolocation>) msg.obj;

				// The list that receives a page is the one shown: the category list while
				// cataClickFlag is set, the area list while areaClickFlag is set, else sellerList.
				// Each load's reply clears the flag of the other list, so a popup opened and closed
				// without a pick changes nothing.
				if (cataClickFlag) {
					// 对应点击分类的adapter的更新数据
					if (cataResultList != null) {
						// Appending keeps the shown rows. For example, 12 rows plus a page of 12
						// gives 24, and the selection below is 24 − 12 = 12, the first new row.
						if (onloadflag) {
							cataResultList.addAll(result);
							onloadflag = false;
						} else if (onfreshflag) {
							// Prepending puts the page above the old rows. With the same numbers,
							// the selection 24 − 12 = 12 lands on the first of the old rows.
							cataResultList.addAll(0, result);
							onfreshflag = false;
						}
						lv_sellerList.setSelection(cataResultList.size()
								- result.size());
					}
				} else if (areaClickFlag) {
					// 对应点击地区的adapter的更新数据
					if (areaResultList != null) {
						if (onloadflag) {
							areaResultList.addAll(result);
							onloadflag = false;
						} else if (onfreshflag) {
							areaResultList.addAll(0, result);
							onfreshflag = false;
						}
						lv_sellerList.setSelection(areaResultList.size()
								- result.size());
					}
				} else if (!cataClickFlag && !areaClickFlag) {
					// Default list: the initial load or a keyword search, whose later pages carry
					// the keyword because searchFlag is set.
					if (onloadflag) {
						sellerList.addAll(result);
						onloadflag = false;
					} else if (onfreshflag) {
						sellerList.addAll(0, result);
						onfreshflag = false;
					}
					lv_sellerList.setSelection(sellerList.size()
							- result.size());
				}

				lv_sellerList.onRefreshComplete();
				lv_sellerList.onLoadComplete();
				// One notify covers all three branches, because the bound adapter wraps whichever
				// list was just grown.
				sellerAdapter.notifyDataSetChanged();
				lv_sellerList.setVisiable(View.GONE, View.GONE);
				break;
			// First page of a category pick. The new adapter wraps cataSellerList itself, so later
			// pages added to cataResultList appear in the list.
			case SUCCESS_GET_POPU_CATA_DATA:
				// 给获的商家列表赋值
				cataResultList = (ArrayList<SellerListEntifyNolocation>) msg.obj;
				// cataClickFlag was already set by the click in showWindow; this clears only the
				// area flag.
				areaClickFlag = false;
				sellerAdapter = new SellerListNoLocationAdapter(getActivity(),
						cataResultList);
				lv_sellerList.setAdapter(sellerAdapter);
				lv_sellerList.setVisiable(View.GONE, View.GONE);
				break;
			case SUCCESS_GET_POPU_AREA_DATA:
				// 给获的商家列表赋值
				areaResultList = (ArrayList<SellerListEntifyNolocation>) msg.obj;
				// areaClickFlag is set by the area click right after the request is queued; this
				// clears only the category flag.
				cataClickFlag = false;
				sellerAdapter = new SellerListNoLocationAdapter(getActivity(),
						areaResultList);
				lv_sellerList.setAdapter(sellerAdapter);
				break;
			// Page load with status 10003: both indicators are closed and the no-more-data footer
			// is shown. The rows already shown stay.
			case SUCCESS_NO_DATA:
				lv_sellerList.onRefreshComplete();
				lv_sellerList.onLoadComplete();
				lv_sellerList.setVisiable(View.GONE, View.VISIBLE);
				break;
			// First page of the initial load or of a search; it is bound as the default list.
			case SUCCESS_INIT_DATA:
				// 给获的商家列表赋值
				sellerList = (ArrayList<SellerListEntifyNolocation>) msg.obj;
				// The filters' lists are no longer shown, so taps and pages go to sellerList.
				cataClickFlag = areaClickFlag = false;
				sellerAdapter = new SellerListNoLocationAdapter(getActivity(),
						sellerList);
				lv_sellerList.setAdapter(sellerAdapter);
				lv_sellerList.setVisiable(View.GONE, View.GONE);
				break;
			// First-page load with status 10003. Each list is emptied in place, so the bound
			// adapter wraps an empty list once notified.
			case SUCCESS_NO_DATA_ALL:
				// A filter without sellers: no rows of an earlier load stay shown.
				if (cataResultList != null) {
					cataResultList.clear();
				}
				if (areaResultList != null) {
					areaResultList.clear();
				}
				sellerList.clear();
				if (sellerAdapter != null) {
					sellerAdapter.notifyDataSetChanged();
				}
				lv_sellerList.onRefreshComplete();
				lv_sellerList.onLoadComplete();
				lv_sellerList.setVisiable(View.GONE, View.VISIBLE);
			default:
				break;
			}
		}

	};
	/**
	 * Every second-level entry from the saved home JSON, read again on each first-level click.
	 */
	ArrayList<ModelCatagoryp> catagorypList = new ArrayList<ModelCatagoryp>();
	/**
	 * Second-level category picked last, or null when the first-level pick has no second level.
	 * onLoad and the area popup pass its categoryPId when it is set.
	 */
	ModelCatagoryp catagoryp_ = null;

	/**
	 * 初始化数据
	 */
	private void initViewData() {
		// Resets paging and search before the first page, so later pages start at 2 and use
		// category filters unless a keyword is found below.
		currentPage = 1;
		searchFlag = false;
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();

			// Arguments carrying "searchkeyword" start the fragment in search mode. With arguments
			// but no keyword, the map stays empty and the request has no parameters. Without
			// arguments, the saved category is loaded.
			if (getArguments() != null) {
				if (getArguments().getString("searchkeyword") != null) {
					String keyword = getArguments().getString("searchkeyword");
					map.put("keyword", keyword);
					searchFlag = true;
					searchWord = keyword;
					map.put("pageNumber", "1");
					map.put("offset", 0 + "");
					map.put("limit", "12");
				}
			} else {
				map.put("categoryId",
						SharePreferencesUtil.getCateId(getActivity()));
				map.put("pageNumber", "1");
				map.put("offset", 0 + "");
				map.put("limit", "12");
			}
			// Reply flow: empty every list, parse a 200 reply into initSellerList and send
			// SUCCESS_INIT_DATA, or send SUCCESS_NO_DATA_ALL on 10003.
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.shop.example/Api/merchan/index", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							Log.e("response", response.toString());
							// These lists are emptied before the status is read, so any reply
							// drops the rows of earlier loads, even one that is neither 200 nor
							// 10003.
							if (initSellerList != null
									&& initSellerList.size() >= 0) {
								initSellerList.clear();
							}
							if (sellerList != null && sellerList.size() >= 0) {
								sellerList.clear();
							}
							if (cataResultList != null && cataResultList.size() >= 0) {
								cataResultList.clear();
							}
							if (areaResultList != null && areaResultList.size() >= 0) {
								areaResultList.clear();
							}
							if (initSellerList != null
									&& initSellerList.size() >= 0) {
								initSellerList.clear();
							}
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									JSONArray jsonData = response
											.getJSONArray("data");
									for (int i = 0; i < jsonData.length(); i++) {
										SellerListEntifyNolocation seller = JsonUtil
												.toObject(jsonData.get(i)
														.toString(),
														SellerListEntifyNolocation.class);
										initSellerList.add(seller);
									}

									// 给获的商家列表赋值
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_INIT_DATA;
									// The handler makes this object the new sellerList, so from
									// then on the two names hold the same list.
									msg.obj = initSellerList;
									mHandler.sendMessage(msg);
								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(), "没有更多数据");
									Message msg = new Message();
									msg.what = SUCCESS_NO_DATA_ALL;
									mHandler.sendMessage(msg);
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
			Httphelper.getQueue().add(postRequest);
		}
	}

	/**
	 * 获取分类下的商家
	 */
	private void getPupoCataData(final String cataId, String catagorypPid) {
		// Resets paging for the new category; onLoad then asks for page 2 with this category,
		// since the click saved its id to preferences.
		currentPage = 1;
		searchFlag = false;
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			// categoryPId is "0" when the category has no second level, and the picked
			// second-level id otherwise.
			map.put("categoryId", cataId);
			map.put("categoryPId", catagorypPid);
			map.put("pageNumber", "1");
			map.put("offset", 0 + "");
			map.put("limit", "12");
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.shop.example/Api/merchan/index", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									JSONArray jsonData = response
											.getJSONArray("data");
									// The lists are emptied here only on status 200. On 10003, the
									// SUCCESS_NO_DATA_ALL message empties them all.
									if (cataSellerList != null
											&& cataSellerList.size() >= 0) {
										// sellerList and initSellerList may be the same object,
										// and cataResultList is cataSellerList after an earlier
										// pick. Every name is cleared, so no stale row stays in
										// any list.
										cataSellerList.clear();
									}
									if (cataResultList != null && cataResultList.size() >= 0) {
										cataResultList.clear();
									}
									if (areaResultList != null && areaResultList.size() >= 0) {
										areaResultList.clear();
									}
									if (sellerList != null
											&& sellerList.size() >= 0) {
										sellerList.clear();
									}
									if (initSellerList != null
											&& initSellerList.size() >= 0) {
										initSellerList.clear();
									}

									for (int i = 0; i < jsonData.length(); i++) {
										SellerListEntifyNolocation seller = JsonUtil
												.toObject(jsonData.get(i)
														.toString(),
														SellerListEntifyNolocation.class);
										cataSellerList.add(seller);
									}

									// 给获的商家列表赋值
									Message msg = new Message();
									msg.what = SUCCESS_GET_POPU_CATA_DATA;
									// The handler stores this object as cataResultList and binds
									// an adapter to it.
									msg.obj = cataSellerList;
									mHandler.sendMessage(msg);
								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(), "该分类没有数据");
									Message msg = new Message();
									msg.what = SUCCESS_NO_DATA_ALL;
									mHandler.sendMessage(msg);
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
			Httphelper.getQueue().add(postRequest);
		}
	}

	/**
	 * 获取地区下的商家
	 */
	private void getPupoAreaData(final String cataId, String areaId,
			String categoryPId) {
		// Works like getPupoCataData, but also filters by area. The reply reaches areaResultList
		// through SUCCESS_GET_POPU_AREA_DATA.
		currentPage = 1;
		// The same reset of paging and search mode as for a category pick.
		searchFlag = false;
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("categoryId", cataId);
			map.put("area_categoryId", areaId);
			map.put("categoryPId", categoryPId);
			map.put("pageNumber", "1");
			map.put("offset", 0 + "");
			map.put("limit", "12");
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.shop.example/Api/merchan/index", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									JSONArray jsonData = response
											.getJSONArray("data");
									// After an earlier area pick, areaResultList is
									// areaSellerList, so this clear and the one below empty one
									// list twice.
									if (areaSellerList != null
											&& areaSellerList.size() >= 0) {
										areaSellerList.clear();
									}
									if (cataResultList != null && cataResultList.size() >= 0) {
										cataResultList.clear();
									}
									if (areaResultList != null && areaResultList.size() >= 0) {
										areaResultList.clear();
									}
									if (sellerList != null
											&& sellerList.size() >= 0) {
										sellerList.clear();
									}
									if (initSellerList != null
											&& initSellerList.size() >= 0) {
										initSellerList.clear();
									}

									for (int i = 0; i < jsonData.length(); i++) {
										SellerListEntifyNolocation seller = JsonUtil
												.toObject(jsonData.get(i)
														.toString(),
														SellerListEntifyNolocation.class);
										areaSellerList.add(seller);
									}

									// 给获的商家列表赋值
									Message msg = new Message();
									msg.what = SUCCESS_GET_POPU_AREA_DATA;
									// The handler stores this object as areaResultList and binds
									// an adapter to it.
									msg.obj = areaSellerList;
									mHandler.sendMessage(msg);
								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(), "该分类没有数据");
									Message msg = new Message();
									msg.what = SUCCESS_NO_DATA_ALL;
									mHandler.sendMessage(msg);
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
			Httphelper.getQueue().add(postRequest);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * 不在back栈中，即退出Fragment的时候
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Log.e("totalCount", "" + totalCount);
		Log.e("index", "" + position);
		// Tap positions past the last seller row are ignored. For example, with 12 rows, one
		// header and one footer, getCount is 14 and the bound is 12.
		if (position <= lv_sellerList.getCount()
				- (lv_sellerList.getHeaderViewsCount() + lv_sellerList
						.getFooterViewsCount())) {

			// The tap position is shifted down by one, so position 1 reads adapter item 0.
			// Position 0 leaves clickedIndex at the value from the previous tap.
			if (position > 0) {
				clickedIndex = position - 1;
			}
			if (ConnectivityUtil.checkNetwork(getActivity())) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The row is taken from the adapter shown, whichever load filled it.
				final SellerListEntifyNolocation seller = sellerAdapter.getItem(clickedIndex);
				// Only the seller id is sent; the detail fragment receives the reply JSON plus the
				// seller's id and category name.
				map.put("sellerId", seller.sellerId);
				JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
						"https://api.shop.example/Api/Merchan/detail", new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// Only status 200 opens the details; any other status, or an
									// error, leaves the list as it is.
									if (Integer.parseInt(response
											.getString("status")) == 200) {

										JSONObject jsonData = response
												.getJSONObject("data");
										Log.e("jsonData", jsonData.toString());
										// The detail fragment is loaded into the R.id.sellerlist
										// container, with the "sellerdetail" JSON, "sellerId" and
										// "cataName" passed as string extras.
										ViewHelper.loadFragmentwithString(R.id.sellerlist,
												new SellerDetailFragment(), getActivity(),
												"sellerdetail", jsonData.toString(), "sellerId",
												seller.sellerId, "cataName", seller.categoryName);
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
				Httphelper.getQueue().add(postRequest);
			}
		}
	}

	/**
	 * Implemented by the host activity, which onAttach checks. The nearpopu button calls it with
	 * the category name, the category id and an area id that is empty when no area was picked.
	 */
	public interface JumpToNearListner {
		public void jumpToNear(String catagoryName, String cataId, String areaId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here with a ClassCastException
			// naming the activity. nearpopu clicks can then call nearListner without checking it.
			nearListner = (JumpToNearListner) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement jumpToNearListner");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The area tab and its arrow are checked and the menu pair unchecked before the area popup
		// is opened.
		case R.id.areapopu:
			rbtn_sanjiao_area.setChecked(true);
			rbtn_area.setChecked(true);
			rbtn_sanjiao.setChecked(false);
			rbtn_menu.setChecked(false);
			showWindow(areapopu);
			break;
		case R.id.nearpopu:

			// Four branches combine the picked category, or the saved one when none was picked,
			// with the picked area id or "". The same values go to the host and, through EventBus,
			// to any subscriber of ChangeTextEvent.
			if (category != null && addressData != null) {
				nearListner.jumpToNear(category.categoryName,
						category.categoryId, addressData.id);
				EventBus.getDefault().post(
						new ChangeTextEvent(new ChangeContent(
								category.categoryName, category.categoryId,
								addressData.id, addressData.name)));
			} else if (category != null && addressData == null) {
				nearListner.jumpToNear(category.categoryName,
						category.categoryId, "");
				EventBus.getDefault().post(
						new ChangeTextEvent(new ChangeContent(
								category.categoryName, category.categoryId, "")));
			} else if (category == null && addressData != null) {
				nearListner.jumpToNear(
						SharePreferencesUtil.getCateName(getActivity()),
						SharePreferencesUtil.getCateId(getActivity()),
						addressData.id);
				EventBus.getDefault().post(
						new ChangeTextEvent(new ChangeContent(SharePreferencesUtil.getCateName(getActivity()), 
								SharePreferencesUtil.getCateId(getActivity()),
								addressData.id, addressData.name)));
			} else if (category == null && addressData == null) {
				nearListner.jumpToNear(
						SharePreferencesUtil.getCateName(getActivity()),
						SharePreferencesUtil.getCateId(getActivity()), "");
				EventBus.getDefault().post(
						new ChangeTextEvent(new ChangeContent(SharePreferencesUtil.getCateName(getActivity()), 
								SharePreferencesUtil.getCateId(getActivity()), "")));
			}
			break;
		// Opening the category popup sets the area label to "不限", so scrollerGetData stops sending
		// an area id on later pages.
		case R.id.menupopu:
			rbtn_sanjiao.setChecked(true);
			rbtn_menu.setChecked(true);
			areaText.setText("不限");
			rbtn_sanjiao_area.setChecked(false);
			rbtn_area.setChecked(false);
			showWindow(menupopu);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化popu
	 * 
	 * @param parent
	 */
	private void initPopu(View parent) {

		// Both popup layouts are inflated on every call so that lv_group and areaGroup are never
		// null in showWindow. Only one of them becomes the popup's content.
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cataView = layoutInflater.inflate(R.layout.second_group_list,
				null);
		View areaView = layoutInflater.inflate(R.layout.group_list, null);

		lv_group = (ListView) cataView.findViewById(R.id.lvGroup); // 一级菜单
		seconCataGroup = (ListView) cataView.findViewById(R.id.seconCataGroup); // 二级菜单
		areaGroup = (ListView) areaView.findViewById(R.id.lv_area_group);

		// The category popup spans the display width; the area popup is as wide as the measured
		// area tab.
		if (parent == menupopu) {
			popupWindow = new PopupWindow(cataView, getActivity()
					.getWindowManager().getDefaultDisplay().getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A new adapter is built for each opening; the pick handlers set the adapter fields
			// back to null when the popup closes.
			groupAdapter = new GroupAdapter(getActivity());
			lv_group.setAdapter(groupAdapter);
		} else if (parent == areapopu) {
			popupWindow = new PopupWindow(areaView, parent.getMeasuredWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			areagroupAdapter = new AreaGroupAdapter(getActivity());
			areaGroup.setAdapter(areagroupAdapter);
		}

		// Focusable and outside-touchable, with a background drawable set, let a touch outside the
		// popup or the back key dismiss it without a pick.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is shown right below the tapped tab, with no offset.
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	/**
	 * 显示popu
	 * 
	 * @param parent
	 */
	private void showWindow(final View parent) {

		// Listeners are set on both list views, but each acts only when parent matches its popup.
		// The first-level listener saves the category and either shows the second level or loads
		// at once; the area listener saves the area and loads it with the current category.
		initPopu(parent);
		/** 一级分类点击事件 */
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				if (ConnectivityUtil.checkNetwork(getActivity())) {
					if (parent == menupopu) {
						try {
							// The tapped position indexes the "categoryData" array of the home
							// JSON kept in preferences, so the popup rows are expected to follow
							// that array's order.
							category = JsonParseUtils.getObjectList(
									new JSONObject(
											SharePreferencesUtil
													.getHomeJsonData(getActivity())),
									GridCateGory.class, "categoryData").get(
									position);

							// The saved category id is replaced only when the new one is
							// non-empty. cataClickFlag is set only when the name is non-empty; with
							// an empty name, pages keep going to the default list.
							if (!"".equals(category.categoryId)
									&& category.categoryId != null) {
								SharePreferencesUtil
										.clearCateId(getActivity());
								SharePreferencesUtil.RememberCateId(
										getActivity(), category.categoryId);
							}
							if (!"".equals(category.categoryName)
									&& category.categoryName != null) {
								cataClickFlag = true;
								catagoryText.setText(category.categoryName);
							}
							catagorypList = JsonParseUtils.getObjectList(
									new JSONObject(SharePreferencesUtil
											.getHomeJsonData(getActivity())),
									ModelCatagoryp.class, "catagoryP");
							// A category flagged "true" keeps the popup open and lists its second
							// level. Any other flag loads the category with categoryPId "0" and
							// closes the popup.
							if ("true".equals(category.flag)) {
								seconCataGroup.setVisibility(View.VISIBLE);

								final ArrayList<ModelCatagoryp> arraymodel = new ArrayList<ModelCatagoryp>();

								// Keeps only the second-level entries whose parent categoryId
								// equals the picked category's id.
								for (int j = 0; j < catagorypList.size(); j++) {
									if (catagorypList.get(j).categoryId
											.equals(category.categoryId)) {
										arraymodel.add(catagorypList.get(j));
									}
								}

								SecondCataAdapter adapter = new SecondCataAdapter(
										getActivity(), arraymodel);
								seconCataGroup.setAdapter(adapter);

								seconCataGroup
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> adapterView,
													View view, int position,
													long id) {

												secondeClickFlag = true;
												// Only the iteration with i equal to position acts,
												// so this is a direct pick of
												// arraymodel.get(position) whenever position is
												// within its size.
												for (int i = 0; i < arraymodel
														.size(); i++) {
													if (position == i) {
														catagoryText
																.setText(arraymodel
																		.get(position).categoryPName);
														catagoryp_ = arraymodel
																.get(position);
														getPupoCataData(
																category.categoryId,
																catagoryp_.categoryPId);
													}
												}
												// Set again after the request is queued;
												// getPupoCataData already reset it to 1.
												currentPage = 1;
												// 关闭popu
												if (popupWindow != null) {

													// Dismiss and drop the window and both adapters, so
													// the next tap builds them again in initPopu.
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
								// 关闭popu
								if (popupWindow != null) {
									popupWindow.dismiss();
									popupWindow = null;
									groupAdapter = null;
									areagroupAdapter = null;
								}
							}
							// Subscribers get the picked category with an empty area id; this runs
							// as soon as the first-level row is tapped, even when a second-level
							// pick is still to come.
							EventBus.getDefault().post(
									new ChangeTextEvent(new ChangeContent(
											category.categoryName,
											category.categoryId, "")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		/** 地区点击事件 */
		areaGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// When the network check fails, the popup stays open and nothing is saved.
				if (ConnectivityUtil.checkNetwork(getActivity())) {
					if (parent == areapopu) {
						try {
							// The position indexes the "addressData" array of the saved home JSON,
							// as the category popup does with "categoryData".
							addressData = JsonParseUtils.getObjectList(
									new JSONObject(
											SharePreferencesUtil
													.getHomeJsonData(getActivity())),
									AreaData.class, "addressData").get(
									position);
							// Saved so that onLoad's later pages send this area id.
							SharePreferencesUtil.RememberAreaId(getActivity(),
									addressData.id);

							// A second-level category picked earlier is kept as the area request's
							// categoryPId; otherwise "0" is sent.
							if (catagoryp_ != null
									&& catagoryp_.categoryPId != null
									&& !"".equals(catagoryp_.categoryPId)) {
								getPupoAreaData(
										SharePreferencesUtil
												.getCateId(getActivity()),
										addressData.id, catagoryp_.categoryPId);
							} else {
								getPupoAreaData(
										SharePreferencesUtil
												.getCateId(getActivity()),
										addressData.id, "0");
							}
							// Set after the request is queued, and cleared again when a category
							// or search reply arrives.
							areaClickFlag = true;
							areaText.setText(addressData.name);
							if (category != null) {
								EventBus.getDefault()
										.post(new ChangeTextEvent(
												new ChangeContent(
														category.categoryName,
														category.categoryId,
														addressData.id, addressData.name)));
							} else {
								EventBus.getDefault()
										.post(new ChangeTextEvent(
												new ChangeContent(
														SharePreferencesUtil
																.getCateName(getActivity()),
														SharePreferencesUtil
																.getCateId(getActivity()),
														addressData.id, addressData.name)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// These run even when parent is not areapopu, so any row tap with the network
					// up closes the window.
					currentPage = 1;
					// 关闭popu
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
						groupAdapter = null;
						areagroupAdapter = null;
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 按关键词搜索商家
	@Override
	public void requestBtnListener(String keyword) {
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			// The category label reads "不限" during a search; the later pages carry only the
			// keyword.
			catagoryText.setText("不限");
			// An empty keyword only shows a hint and sends nothing. The "不限" label is set before
			// this check whenever the network is up.
			if (!"".equals(keyword)) {
				// Search mode is set before the reply arrives, so a page load started meanwhile
				// already sends the keyword.
				searchFlag = true;
				searchWord = keyword;
				currentPage = 1;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("keyword", keyword);
				map.put("pageNumber", "1");
				map.put("offset", 0 + "");
				map.put("limit", "12");

				JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
						"https://api.shop.example/Api/merchan/index", new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {

								Log.e("response", response.toString());
								try {
									// Logs the status on its own; a missing status is printed here
									// and again by the catch below.
									Log.e("status",
											response.getString("status"));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								try {
									if (Integer.parseInt(response
											.getString("status")) == 200) {
										JSONArray jsonData = response
												.getJSONArray("data");
										// The search rows replace sellerList in place, and the
										// same object is sent, so the handler binds an adapter to
										// that list.
										if (sellerList != null
												&& sellerList.size() >= 0) {
											sellerList.clear();
										}

										for (int i = 0; i < jsonData.length(); i++) {
											SellerListEntifyNolocation seller = JsonUtil
													.toObject(jsonData.get(i)
															.toString(),
															SellerListEntifyNolocation.class);
											sellerList.add(seller);
										}

										// 给获的商家列表赋值
										Message msg = new Message();
										msg.what = SUCCESS_INIT_DATA;
										msg.obj = sellerList;
										mHandler.sendMessage(msg);
									} else if (Integer.parseInt(response
											.getString("status")) == 10003) {
										ToastUtil.showToast(getActivity(),
												"没有更多数据了");
										Message msg = new Message();
										msg.what = SUCCESS_NO_DATA_ALL;
										mHandler.sendMessage(msg);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						}, map);
				Httphelper.getQueue().add(postRequest);
			} else {
				ToastUtil.showToast(getActivity(), "请输入搜索内容");
			}
		}
	}

	@Override
	public void onRefresh() {
		// Only marks the next page reply to be prepended; no request is sent, and the header is
		// closed at once.
		onfreshflag = true;
		lv_sellerList.onRefreshComplete();
	}

	@Override
	public void onLoad() {
		// Shows the loading footer before the worker thread starts; each later reply or error
		// hides it.
		lv_sellerList.setVisiable(View.VISIBLE, View.GONE);
		// Read by the next SUCCESS_GET_DATA, which appends the page and then clears the flag.
		onloadflag = true;
		// 开始去获取后台数据
		new Thread() {
			// The page number moves up before the request: for example 1 becomes 2 and 2 becomes
			// 3. The error listener moves it back by one.
			public void run() {
				if (currentPage == 1) {
					currentPage = 2;
				} else if (currentPage >= 2) {
					currentPage++;
				}
				// Waits two seconds on this worker thread before asking for the page, so the UI
				// thread is never blocked.
				SystemClock.sleep(2000);
				// A picked second-level category narrows the later pages; otherwise "0" is sent.
				// The area comes from the id the area popup saved.
				if (secondeClickFlag && catagoryp_ != null
						&& catagoryp_.categoryPId != null) {
					scrollerGetData(currentPage, SharePreferencesUtil
							.getAreaId(getActivity()), catagoryp_.categoryPId);
				} else {
					scrollerGetData(currentPage, SharePreferencesUtil
							.getAreaId(getActivity()), "0");
				}
			}
		}.start();
	}
}
