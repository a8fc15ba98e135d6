/*
 * Shows a paged list of sellers fetched with Volley POST requests. The list can be narrowed by a
 * category drop-down, an area drop-down or a keyword search from the top bar, and another button
 * hands the current category and area to the host activity. Each request builds a form map, parses
 * the JSON rows in its Volley callback and posts a Message to mHandler. The handler either
 * installs a new adapter for a first page or appends rows for a later page. Later pages come from
 * MyOnScrollListener, which uses the static currentPage. The host activity must implement
 * JumpToNearListner2, and the fragment must be created with arguments.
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
import android.widget.AbsListView;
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
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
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
 * Seller list that can be filtered by category and by area through drop-down popups. sellerList
 * holds the unfiltered rows, cataResultList the category-filtered rows and areaResultList the
 * area-filtered rows. cataClickFlag and areaClickFlag decide which of them receives pages and item
 * clicks.
 */
public class SearchSellerListFragment extends BackHandledFragment
		implements AdapterView.OnItemClickListener,
		View.OnClickListener, CustomTopNavigationBarView.TopNavitionButtonClickListener {


	@ViewInject(R.id.lv_sellerList)
	private ListView lv_sellerList;
	/**
	 * Rows shown when neither filter flag is set. After SUCCESS_INIT_DATA this is the same object
	 * as initSellerList, so clearing initSellerList also empties the shown list.
	 */
	private ArrayList<SellerListEntifyNolocation> sellerList;
	/**
	 * Buffer filled by the first-page load and by a keyword search, then handed to mHandler as the
	 * new sellerList.
	 */
	private ArrayList<SellerListEntifyNolocation> initSellerList;
	@ViewInject(R.id.menupopu)
	private LinearLayout menupopu;
	@ViewInject(R.id.areapopu)
	private LinearLayout areapopu;
	@ViewInject(R.id.nearpopu)
	private LinearLayout nearpopu;
	@ViewInject(R.id.catagoryText)
	private TextView catagoryText;
	@ViewInject(R.id.areaText)
	private TextView areaText;
	@ViewInject(R.id.rbtn_sanjiao)
	private RadioButton rbtn_sanjiao;
	@ViewInject(R.id.rbtn_sanjiao_area)
	private RadioButton rbtn_sanjiao_area;
	@ViewInject(R.id.rbtn_menu)
	private RadioButton rbtn_menu;
	@ViewInject(R.id.rbtn_area)
	private RadioButton rbtn_area;
	/**
	 * Buffer reused by every later-page response: it is cleared before each fill, and the handler
	 * copies its rows into the shown list with addAll.
	 */
	private ArrayList<SellerListEntifyNolocation> newSellerList;
	private ArrayList<SellerListEntifyNolocation> cataResultList;
	private ArrayList<SellerListEntifyNolocation> areaResultList;
	private RelativeLayout rlprogress;
	private View footer;
	/**
	 * Filled by getPupoCataData and passed to mHandler as is, so it becomes cataResultList.
	 */
	private ArrayList<SellerListEntifyNolocation> cataSellerList;
	private ArrayList<SellerListEntifyNolocation> areaSellerList;
	private RelativeLayout no_rlprogress;
	private View nofooter;
	/**
	 * Host activity cast in onAttach; the near button reports the chosen category and area through
	 * it.
	 */
	private JumpToNearListner2 nearListner;
	private SellerListNoLocationAdapter sellerAdapter;
	View view;
	private PopupWindow popupWindow;
	private GroupAdapter groupAdapter;
	private ListView lv_group;
	private ListView seconCataGroup;
	private ListView areaGroup;
	private AreaGroupAdapter areagroupAdapter;
	/**
	 * Values of Message.what that the request callbacks send to mHandler.
	 */
	private static final int SUCCESS_GET_DATA = 0;
	protected static final int SUCCESS_INIT_POPU_CATA_DATA = 1;
	protected static final int SUCCESS_INIT_POPU_AREA_DATA = 2;
	protected static final int SUCCESS_NO_DATA = 4;
	protected static final int SUCCESS_INIT_DATA = 12;
	/**
	 * Static, so every instance shares it. It is set to 1 by onStart, by each first-page load and
	 * after each popup pick, raised by the scroll thread and lowered again when a page request
	 * fails.
	 */
	static int currentPage = 1;
	/**
	 * Item count, header and footers included, recorded by onScroll when the last item became
	 * visible.
	 */
	int totalCount;
	private boolean finish = true;

	/**
	 * Created while the fragment is constructed on the main thread, so every branch runs there,
	 * even for requests started from the scroll thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				@SuppressWarnings("unchecked")
				ArrayList<SellerListEntifyNolocation> result = (ArrayList<SellerListEntifyNolocation>) msg.obj;
				// Chooses which list receives the next page: the one shown. A category or area load
				// clears the other's flag and a search clears both, so a popup opened and closed
				// without a pick changes nothing.
				if (cataClickFlag) {
					if (cataResultList != null) {
						cataResultList.addAll(result);
					}
				} else if (areaClickFlag) {
					if (areaResultList != null) {
						areaResultList.addAll(result);
					}
				} else if (!cataClickFlag && !areaClickFlag) {
					sellerList.addAll(result);
				}
				// totalCount is the item count from before the append, so this selects a position
				// just past the old rows and the view stays where the new page begins.
				lv_sellerList.setSelection(totalCount + 1);
				if (sellerAdapter != null) {
					sellerAdapter.notifyDataSetChanged();
					isLastRow = true;
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
				}
				break;
			case SUCCESS_NO_DATA:
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_INIT_POPU_CATA_DATA:
				cataResultList = (ArrayList<SellerListEntifyNolocation>) msg.obj;
				areaClickFlag = false;
				sellerAdapter = new SellerListNoLocationAdapter(getActivity(),
						cataResultList);
				if (sellerAdapter != null) {
					lv_sellerList.setAdapter(sellerAdapter);
					sellerAdapter.notifyDataSetChanged();
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
				}
				break;
			case SUCCESS_INIT_POPU_AREA_DATA:
				areaResultList = (ArrayList<SellerListEntifyNolocation>) msg.obj;
				cataClickFlag = false;
				sellerAdapter = new SellerListNoLocationAdapter(getActivity(),
						areaResultList);
				if (sellerAdapter != null) {
					lv_sellerList.setAdapter(sellerAdapter);
					sellerAdapter.notifyDataSetChanged();
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
				}
				break;
			case SUCCESS_INIT_DATA:
				catagoryText.setText("不限");
				// The shown list becomes the buffer object itself, so the next search or initial
				// load clears it in place. The category label goes back to the unfiltered text.
				sellerList = (ArrayList<SellerListEntifyNolocation>) msg.obj;
				cataClickFlag = areaClickFlag = false;
				if (sellerAdapter != null) {
					sellerAdapter = null;
					sellerAdapter = new SellerListNoLocationAdapter(
							getActivity(), sellerList);
				}
				sellerAdapter = new SellerListNoLocationAdapter(getActivity(),
						sellerList);
				// The footer holds the loading and no-more rows. It is added before setAdapter
				// because older ListView versions refuse addFooterView once an adapter is set. A
				// footer scrolled off screen is not shown but still in the list: it stays once.
				if (!footer.isShown()) {
					lv_sellerList.removeFooterView(footer);
					lv_sellerList.addFooterView(footer);
				}
				if (sellerAdapter != null) {
					lv_sellerList.setAdapter(sellerAdapter);
					sellerAdapter.notifyDataSetChanged();
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);

				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Second-level category picked last. A first-level pick without a second level sets it back to
	 * null, so later pages then ask for categoryPId "0".
	 */
	private ModelCatagoryp catagoryp_;
	/**
	 * Static. It is set when a second-level item is picked, and the scroll load sends catagoryp_'s
	 * id only while it is set and catagoryp_ has an id.
	 */
	private static boolean secondeClickFlag = false;
	/**
	 * First-level category picked last; null until a pick. The near button falls back to the
	 * stored category name and id.
	 */
	GridCateGory category;
	/**
	 * Area picked last; null until a pick, in which case the near button sends an empty area id.
	 */
	AreaData addressData;
	boolean cataClickFlag = false;
	boolean areaClickFlag = false;
	private ArrayList<ModelCatagoryp> catagorypList = new ArrayList<ModelCatagoryp>();
	/**
	 * Search keyword, from the arguments or from the top bar. Later pages use it only while both
	 * filter flags are clear.
	 */
	private String keyword;

	@Override
	public void onStart() {
		super.onStart();
		// A restarted fragment asks for page 2 on its next end-of-list load.
		currentPage = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragmentsellerlist, null);
		ViewUtils.inject(this, view);
		// Inflated once per view. Its two rows are the loading indicator and the no-more-data
		// message, which all handler branches toggle.
		footer = View.inflate(getActivity().getApplicationContext(), R.layout.foot,
				null);
		rlprogress = (RelativeLayout) footer.findViewById(R.id.rlprogress);
		no_rlprogress = (RelativeLayout) footer.findViewById(R.id.no_rlprogress);
		// Starts with the category name stored in preferences, until a pick or search replaces it.
		catagoryText.setText(SharePreferencesUtil.getCateName(getActivity()));
		sellerList = new ArrayList<SellerListEntifyNolocation>();
		newSellerList = new ArrayList<SellerListEntifyNolocation>();
		cataSellerList = new ArrayList<SellerListEntifyNolocation>();
		areaSellerList = new ArrayList<SellerListEntifyNolocation>();
		initSellerList = new ArrayList<SellerListEntifyNolocation>();
		rbtn_menu.setChecked(true);
		rbtn_sanjiao.setChecked(true);// 设置箭头 选中
		initViewData(view);
		// Paging is driven by scroll state, so the first page must come from initViewData.
		lv_sellerList.setOnScrollListener(new MyOnScrollListener());
		menupopu.setOnClickListener(this);
		areapopu.setOnClickListener(this);
		nearpopu.setOnClickListener(this);
		lv_sellerList.setOnItemClickListener(this);
		return view;

	}

	/**
	 * Fetches page curentPage with the current filters. Example: page 3, area label unfiltered,
	 * categoryPId "0", no keyword in use: the map gets categoryId from preferences, pageNumber
	 * "3", categoryPId "0", offset "0" and limit "12", and no area_categoryId.
	 */
	private void scrollerGetData(int curentPage, String areaId,
			String categoryPId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("categoryId", SharePreferencesUtil.getCateId(getActivity()));
		// The area filter is sent only when the area label shows a chosen area. Opening the
		// category menu resets the label, which drops the area from later pages.
		if (!"不限".equals(areaText.getText())) {
			map.put("area_categoryId", areaId);
		}
		map.put("pageNumber", curentPage + "");
		map.put("categoryPId", categoryPId);
		map.put("offset", "0");
		map.put("limit", "12");
		// While the list shows search results, its later pages are those of the keyword alone.
		if (!cataClickFlag && !areaClickFlag && keyword != null) {
			map.remove("categoryId");
			map.remove("area_categoryId");
			map.remove("categoryPId");
			map.put("keyword", keyword);
		}
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.shopguide.example/Api/merchan/index", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// The status arrives as a string; a non-numeric value throws
							// NumberFormatException, which this catch does not handle. Statuses
							// other than 200 and 10003 send nothing, so the loading row stays
							// visible.
							if (Integer.parseInt(response.getString("status")) == 200) {
								// An empty string in data marks the end of the results and shows
								// the no-more row.
								if (!"".equals(response.getString("data"))) {
									JSONArray jsonData = response
											.getJSONArray("data");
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
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_GET_DATA;
									msg.obj = newSellerList;
									mHandler.sendMessage(msg);
								} else {
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_NO_DATA;
									mHandler.sendMessage(msg);
								}
							} else if (Integer.parseInt(response
									.getString("status")) == 10003) {
								ToastUtil.showToast(getActivity(), "已经没有更多数据了");
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_NO_DATA;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						currentPage--; // the page that failed is asked again by the next load
						rlprogress.setVisibility(View.GONE);
					}
				}, map);
		// The request runs on Volley's queue; the callbacks above run later, on the main thread.
		Httphelper.getQueue().add(postRequest);

	}

	/**
	 * Loads page 1 when the view is created. The request carries only the keyword, if one was
	 * passed, so the first page is not filtered by category or area.
	 */
	private void initViewData(View view) {
		currentPage = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		// getArguments must return a bundle here; a fragment without arguments fails with a
		// NullPointerException.
		if (getArguments().getString("searchkeyword") != null) {
			keyword = getArguments().getString("searchkeyword");
			map.put("keyword", keyword);
		}
		// Any non-null type argument selects the nearby title. Otherwise the seller list title is
		// used.
		if (getArguments().getString("type")!= null) {
			ViewHelper.setNavigationView(this, view, "附近", getActivity(),
					R.id.et_search);
			
		}else {
			ViewHelper.setNavigationView(this, view, "商家列表", getActivity(),
					R.id.et_search);
		}
	
		map.put("pageNumber", "1");
		map.put("offset", "0");
		map.put("limit", "12");
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.shopguide.example/Api/merchan/index", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Both lists are cleared before the status is checked. On 10003 the shown
						// rows are emptied, a toast appears and no message is sent.
						if (initSellerList != null && initSellerList.size() >= 0) {
							initSellerList.clear();
						}
						if (sellerList != null && sellerList.size() >= 0) {
							sellerList.clear();
						}
						try {
							if (Integer.parseInt(response.getString("status")) == 200) {
								JSONArray jsonData = response
										.getJSONArray("data");
								for (int i = 0; i < jsonData.length(); i++) {
									SellerListEntifyNolocation seller = JsonUtil
											.toObject(jsonData.get(i)
													.toString(),
													SellerListEntifyNolocation.class);
									initSellerList.add(seller);
								}
								Log.e("newSellerList",
										initSellerList.size() + "");
								Message msg = new Message();
								msg.what = SUCCESS_INIT_DATA;
								msg.obj = initSellerList;
								mHandler.sendMessage(msg);
							} else if (Integer.parseInt(response
									.getString("status")) == 10003) {
								ToastUtil.showToast(getActivity(), "该分类没有数据");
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

	/**
	 * Loads page 1 for a category, plus an optional sub-category where "0" means none. The rows
	 * reach the handler as cataResultList, which is the same object as cataSellerList, so the next
	 * call clears it.
	 */
	private void getPupoCataData(String cataId, String categoryPId) {
		// Resets paging so that end-of-list loads after a category pick start again at page 2.
		currentPage = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("categoryId", cataId);
		// "0" for categoryPId means no second-level category.
		map.put("categoryPId", categoryPId);
		map.put("pageNumber", "1");
		map.put("offset", "0");
		map.put("limit", "12");
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.shopguide.example/Api/merchan/index", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (Integer.parseInt(response.getString("status")) == 200) {
								JSONArray jsonData = response
										.getJSONArray("data");
								if (cataSellerList != null
										&& cataSellerList.size() >= 0) {
									cataSellerList.clear();
								}
								for (int i = 0; i < jsonData.length(); i++) {
									SellerListEntifyNolocation seller = JsonUtil
											.toObject(jsonData.get(i)
													.toString(),
													SellerListEntifyNolocation.class);
									cataSellerList.add(seller);
								}
								Message msg = new Message();
								msg.what = SUCCESS_INIT_POPU_CATA_DATA;
								msg.obj = cataSellerList;
								mHandler.sendMessage(msg);
							} else if (Integer.parseInt(response
									.getString("status")) == 10003) {
								// 该分类没有商家：之前的商家不再显示
								cataSellerList.clear();
								Message msg = new Message();
								msg.what = SUCCESS_INIT_POPU_CATA_DATA;
								msg.obj = cataSellerList;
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

	/**
	 * Same as getPupoCataData, but also filtered by area. The rows end up in areaResultList, which
	 * shares its object with areaSellerList.
	 */
	private void getPupoAreaData(String cataId, String areaId,
			String categoryPId) {
		// Paging restarts for the new area; the area id is sent even when the area label still
		// shows the unfiltered text.
		currentPage = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("categoryId", cataId);
		map.put("area_categoryId", areaId);
		map.put("categoryPId", categoryPId);
		map.put("pageNumber", "1");
		map.put("offset", "0");
		map.put("limit", "12");
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.shopguide.example/Api/merchan/index", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (Integer.parseInt(response.getString("status")) == 200) {
								JSONArray jsonData = response
										.getJSONArray("data");
								if (areaSellerList != null
										&& areaSellerList.size() >= 0) {
									areaSellerList.clear();
								}
								for (int i = 0; i < jsonData.length(); i++) {
									SellerListEntifyNolocation seller = JsonUtil
											.toObject(jsonData.get(i)
													.toString(),
													SellerListEntifyNolocation.class);
									areaSellerList.add(seller);
								}
								Message msg = new Message();
								msg.what = SUCCESS_INIT_POPU_AREA_DATA;
								msg.obj = areaSellerList;
								mHandler.sendMessage(msg);
							} else if (Integer.parseInt(response
									.getString("status")) == 10003) {
								// Unlike the category load, this status also shows a toast before
								// the empty list replaces the shown rows.
								ToastUtil.showToast(getActivity(), "该区域没有商家数据");
								areaSellerList.clear();
								Message msg = new Message();
								msg.what = SUCCESS_INIT_POPU_AREA_DATA;
								msg.obj = areaSellerList;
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

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The AutoListView has one header row, so position 1 is data index 0. Skips taps on footer
		// rows: with 12 rows, the header and two footers, getCount is 15, so only index 0 to 11 pass.
		final int index = position - 1;
		if (index < lv_sellerList.getCount()
				- (lv_sellerList.getHeaderViewsCount() + lv_sellerList
						.getFooterViewsCount()))
		{
			HashMap<String, String> map = new HashMap<String, String>();
			// Picks the list the adapter currently shows, by the same rules as the
			// SUCCESS_GET_DATA branch.
			if (cataClickFlag) {
				if (cataResultList != null && cataResultList.size() >= 0) {
					map.put("sellerId", cataResultList.get(index).sellerId);
				}
			} else if (areaClickFlag) {
				if (areaResultList != null && areaResultList.size() >= 0) {
					map.put("sellerId", areaResultList.get(index).sellerId);
				}
			} else if (!cataClickFlag && !areaClickFlag) {// 直接点击初始化分类和不限区域的数据的时候
				map.put("sellerId", sellerList.get(index).sellerId);
			}
			// Fetches the seller's detail. The detail fragment gets the raw JSON, the seller id
			// and the category name of the tapped row.
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.shopguide.example/Api/Merchan/detail", new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									JSONObject jsonData = response
											.getJSONObject("data");
									// The flags are read again when the response arrives, and the
									// same index is used into whichever list they select at that
									// moment.
									if (cataClickFlag) {
										if (cataResultList != null
												&& cataResultList.size() >= 0) {
											ViewHelper
													.loadFragmentwithString(
															R.id.sellerlist,
															new SellerDetailFragment(),
															getActivity(),
															"sellerdetail",
															jsonData
																	.toString(),
															"sellerId",
															cataResultList.get(index).sellerId,
															"cataName",
															cataResultList.get(index).categoryName);
										}
									} else if (areaClickFlag) {
										if (areaResultList != null
												&& areaResultList.size() >= 0) {
											ViewHelper
													.loadFragmentwithString(
															R.id.sellerlist,
															new SellerDetailFragment(),
															getActivity(),
															"sellerdetail",
															jsonData
																	.toString(),
															"sellerId",
															areaResultList.get(index).sellerId,
															"cataName",
															areaResultList.get(index).categoryName);
										}
									} else if (!cataClickFlag && !areaClickFlag) { // 直接点击初始化分类和不限区域的数据的时候
										ViewHelper
												.loadFragmentwithString(
														R.id.sellerlist,
														new SellerDetailFragment(),
														getActivity(),
														"sellerdetail",
														jsonData.toString(),
														"sellerId",
														sellerList.get(index).sellerId,
														"cataName",
														sellerList.get(index).categoryName);
									}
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
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			// A host that does not implement JumpToNearListner2 fails here, when the fragment is
			// attached, with the activity named in the message.
			nearListner = (JumpToNearListner2) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement jumpToNearListner");
		}
	}

	/**
	 * Starts the next-page load. onScroll marks when the last item is visible, and the next idle
	 * state after that starts a delayed request.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("i", "  scrollState   " + scrollState);
			// The loading row is shown on any change of scroll state, even when no load starts.
			rlprogress.setVisibility(View.VISIBLE);
			no_rlprogress.setVisibility(View.GONE);
			// State 0 is SCROLL_STATE_IDLE: loading waits until the list stops at its end.
			if (isLastRow && scrollState == 0) {
				// The sleep runs on a plain thread, so the UI does not block during the
				// three-second delay. The request itself is queued from that thread.
				new Thread() {
					public void run() {
						SystemClock.sleep(3000);
						// Moves to the next page: 1 becomes 2, 2 becomes 3. Values below 1 are
						// left alone, but nothing sets one.
						if (currentPage == 1) {
							currentPage = 2;
						} else if (currentPage >= 2) {
							currentPage++;
						}
						// The stored area id is passed, but scrollerGetData sends it only when the
						// area label shows a chosen area.
						if (secondeClickFlag && catagoryp_ != null
								&& catagoryp_.categoryPId != null) {
							scrollerGetData(currentPage,
									SharePreferencesUtil
											.getAreaId(getActivity()),
									catagoryp_.categoryPId);
						} else {
							scrollerGetData(currentPage,
									SharePreferencesUtil
											.getAreaId(getActivity()), "0");
						}
					}
				}.start();// 线程开启
				// Cleared at once, so a second idle state cannot start another load until onScroll
				// or the handler sets it again.
				isLastRow = false;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The last visible position reaches the item count only at the end of the list, footer
			// included. An empty adapter never counts.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& totalItemCount > 0) {
				isLastRow = true;
				totalCount = totalItemCount;
			}

		}

	}

	boolean isLastRow = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two radio pairs are switched so that only the area tab looks selected.
		case R.id.areapopu:
			rbtn_sanjiao_area.setChecked(true);
			rbtn_area.setChecked(true);
			rbtn_sanjiao.setChecked(false);
			rbtn_menu.setChecked(false);
			showWindow(areapopu);
			break;
		case R.id.nearpopu:
			// Category comes from the last pick or, if none, from preferences. Area comes from the
			// last pick or is "". The listener call comes first, then the ChangeTextEvent with the
			// same values; with no area the event has no area name.
			if (category != null && addressData != null) {
				nearListner.jumpToNear2(category.categoryName,
						category.categoryId, addressData.id);
				EventBus.getDefault().post(
						new ChangeTextEvent(new ChangeContent(
								category.categoryName, category.categoryId,
								addressData.id, addressData.name)));
			} else if (category != null && addressData == null) {
				nearListner.jumpToNear2(category.categoryName,
						category.categoryId, "");
				EventBus.getDefault().post(
						new ChangeTextEvent(new ChangeContent(
								category.categoryName, category.categoryId, "")));
			} else if (category == null && addressData != null) {
				nearListner.jumpToNear2(
						SharePreferencesUtil.getCateName(getActivity()),
						SharePreferencesUtil.getCateId(getActivity()),
						addressData.id);
				EventBus.getDefault().post(
						new ChangeTextEvent(new ChangeContent(
								SharePreferencesUtil.getCateName(getActivity()),
								SharePreferencesUtil.getCateId(getActivity()),
								addressData.id, addressData.name)));
			} else if (category == null && addressData == null) {
				nearListner.jumpToNear2(
						SharePreferencesUtil.getCateName(getActivity()),
						SharePreferencesUtil.getCateId(getActivity()), "");
				EventBus.getDefault().post(
						new ChangeTextEvent(new ChangeContent(
								SharePreferencesUtil.getCateName(getActivity()),
								SharePreferencesUtil.getCateId(getActivity()),
								"")));
			}
			break;
		case R.id.menupopu:
			rbtn_sanjiao.setChecked(true);
			rbtn_menu.setChecked(true);
			// Resetting the area label means later pages drop the area filter until an area is
			// picked again.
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
	 * Both popup layouts are inflated on every call so that lv_group and areaGroup are never null
	 * when showWindow attaches listeners to both, even though only one popup is shown.
	 */
	private void initPopu(View parent) {
		// Builds and shows a new PopupWindow on every call. The previous one is dismissed only
		// through an item pick.
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cataView = layoutInflater.inflate(
				R.layout.second_group_list, null);
		View areaView = layoutInflater.inflate(R.layout.group_list, null);
		lv_group = (ListView) cataView.findViewById(R.id.lvGroup);
		seconCataGroup = (ListView) cataView.findViewById(R.id.seconCataGroup);
		areaGroup = (ListView) areaView.findViewById(R.id.lv_area_group);
		if (parent == menupopu) {
			// The category popup spans the full display width; the area popup takes the measured
			// width of the area tab.
			popupWindow = new PopupWindow(cataView, getActivity()
					.getWindowManager().getDefaultDisplay().getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);

			groupAdapter = new GroupAdapter(getActivity());
			lv_group.setAdapter(groupAdapter);

		} else if (parent == areapopu) {
			
			popupWindow = new PopupWindow(areaView, parent.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			areagroupAdapter = new AreaGroupAdapter(getActivity());
			areaGroup.setAdapter(areagroupAdapter);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set because older platform versions dismiss a PopupWindow on
		// outside touch only when it has one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	private void showWindow(final View parent) {
		initPopu(parent);

		// Listeners go on both lists on every call. Each checks parent, so only the list inside
		// the popup just shown reacts.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					final int position, long id) {

				if (parent == menupopu) {
					try {

						// Positions map one to one onto the categoryData array in the stored home
						// JSON. A position beyond it throws IndexOutOfBoundsException, which is
						// not caught here.
						category = JsonParseUtils.getObjectList(
								new JSONObject(
										SharePreferencesUtil
												.getHomeJsonData(getActivity())),
								GridCateGory.class, "categoryData").get(
								position);
						// The stored category id is replaced only with a non-empty id. cataClickFlag
						// switches to the category list only when a name is present.
						if (!"".equals(category.categoryId)
								&& category.categoryId != null) {
							SharePreferencesUtil.clearCateId(getActivity());
							SharePreferencesUtil.RememberCateId(getActivity(),
									category.categoryId);
						}
						if (!"".equals(category.categoryName)
								&& category.categoryName != null) {
							cataClickFlag = true;
							catagoryText.setText(category.categoryName);
						}
						// Second-level categories also come from the stored home JSON, under
						// catagoryP.
						catagorypList = JsonParseUtils.getObjectList(
								new JSONObject(
										SharePreferencesUtil
												.getHomeJsonData(getActivity())),
								ModelCatagoryp.class, "catagoryP");
						// Only categories whose flag is the string "true" show a second level. The
						// popup then stays open and nothing loads until a second-level item is
						// picked.
						if ("true".equals(category.flag)) {
							seconCataGroup.setVisibility(View.VISIBLE);
							final ArrayList<ModelCatagoryp> arraymodel = new ArrayList<ModelCatagoryp>();
							// Keeps the second-level entries whose categoryId equals the picked
							// one. Their order sets the positions in seconCataGroup.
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
												View itemView, int secondeNum,
												long id) {
											secondeClickFlag = true;
											// Acts only where i equals the tapped position. With 4
											// entries and secondeNum 2, only entry 2 updates the
											// label and starts the load.
											for (int i = 0; i < arraymodel
													.size(); i++) {
												if (secondeNum == i) {
													catagoryText.setText(arraymodel
															.get(secondeNum).categoryPName);
													catagoryp_ = arraymodel
															.get(secondeNum);
													getPupoCataData(
															category.categoryId,
															catagoryp_.categoryPId);
												}
											}
											// Dismissing and clearing the popup fields lets the
											// next showWindow build a fresh popup and adapters.
											currentPage = 1;
											if (popupWindow != null) {
												popupWindow.dismiss();
												popupWindow = null;
												groupAdapter = null;
												areagroupAdapter = null;
											}
										}
									});

						} else { // 直接选择一级分类的时候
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
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});

		areaGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					final int position, long id) {
				if (parent == areapopu) {
					try {
						// Positions map onto the addressData array in the stored home JSON; the id
						// is stored so that later loads and the near button can read it.
						addressData = JsonParseUtils.getObjectList(new JSONObject(SharePreferencesUtil.getHomeJsonData(getActivity())), AreaData.class, "addressData").get(position);
						SharePreferencesUtil.RememberAreaId(getActivity(), addressData.id);
						// Keeps a second-level category picked earlier; otherwise the area load
						// asks for categoryPId "0".
						if (catagoryp_ != null&& catagoryp_.categoryPId!=null&& !"".equals(catagoryp_.categoryPId)) {
							getPupoAreaData(SharePreferencesUtil.getCateId(getActivity()), addressData.id,catagoryp_.categoryPId);
						} else {
							getPupoAreaData(SharePreferencesUtil.getCateId(getActivity()), addressData.id,"0");
						}
						// Set right after the request is queued. cataClickFlag is cleared only
						// when the area rows reach the handler.
						areaClickFlag = true;
						areaText.setText(addressData.name);
						if (category != null) {
							EventBus.getDefault().post(
									new ChangeTextEvent(new ChangeContent(
											category.categoryName,
											category.categoryId, addressData.id, addressData.name)));

						} else {
							EventBus.getDefault().post(
									new ChangeTextEvent(new ChangeContent(
											SharePreferencesUtil
													.getCateName(getActivity()),
											SharePreferencesUtil
													.getCateId(getActivity()),
											addressData.id, addressData.name)));
						}
						// Paging restarts, so the next end-of-list load asks for page 2 of the
						// area results.
						currentPage = 1;
						if (popupWindow != null) {
							popupWindow.dismiss();
							popupWindow = null;
							groupAdapter = null;
							areagroupAdapter = null;
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Implemented by the host activity. It receives category name, category id and area id, where
	 * an empty area id means no area.
	 */
	public interface JumpToNearListner2 {
		public void jumpToNear2(String cateName, String cateId, String areaId);
	}

	/**
	 * Called by the top bar with the search text. Empty text only shows a toast; otherwise page 1
	 * is requested with the keyword alone.
	 */
	@Override
	public void requestBtnListener(String keyword) {
		if ("".equals(keyword)) {
			ToastUtil.showToast(getActivity(), "请输入搜索内容");
		} else {
			// Kept so that end-of-list loads after the search also ask for this keyword while both
			// flags are clear.
			this.keyword = keyword;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("keyword", keyword);
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.shopguide.example/Api/merchan/index", new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									JSONArray jsonData = response
											.getJSONArray("data");
									initSellerList.clear();
									for (int i = 0; i < jsonData.length(); i++) {
										SellerListEntifyNolocation seller = JsonUtil
												.toObject(jsonData.get(i)
														.toString(),
														SellerListEntifyNolocation.class);
										// The handler then resets the category label and makes
										// this list the shown one.
										initSellerList.add(seller);
									}
									Message msg = new Message();
									msg.what = SUCCESS_INIT_DATA;
									msg.obj = initSellerList;
									mHandler.sendMessage(msg);
								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(), "该分类没有数据");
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
			Httphelper.getQueue().add(postRequest);
		}
	}

}
