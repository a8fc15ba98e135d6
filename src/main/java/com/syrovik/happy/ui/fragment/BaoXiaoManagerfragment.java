/*
 * Shows a paged list of reimbursement records from a remote endpoint, with pull-to-refresh and
 * load-more. onCreateView binds the views, registers the list listeners and calls initViewData,
 * which requests page 1; later pages and refreshes go through getData. Each Volley response
 * listener parses the JSON rows and sends a message to mHandler, which runs on the main thread to
 * build the adapter, merge a page into mycodelist or show the empty state. onLoad and onRefresh
 * set the static flags before calling getData so the handler knows whether to append or replace.
 * Rows in state "0" call the host activity through JumpToReimburseTabListener, which onAttach
 * requires.
 */
package com.syrovik.happy.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.BaoxiaoManagerData;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.AutoListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoXiaoManagerfragment extends BackHandledFragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null before that call and every
	 * listener that touches it relies on the view already existing.
	 */
	@ViewInject(R.id.comonlistview)
	private AutoListView comonlistview;
	/**
	 * Created only in the SUCCESS_INIT_DATA case; until the first page arrives, SUCCESS_GET_DATA
	 * skips notifying and scrolling.
	 */
	private BaoxiaoManagerAdapter adapter;
	/**
	 * Static, so it survives fragment recreation and is shared by every instance; it holds the
	 * page number most recently requested.
	 */
	static int currentPage = 1;//当前页
	/**
	 * Created in initViewData only when the network check passes; the handler cases dismiss it
	 * 1500 ms after a result so the loading text stays briefly visible.
	 */
	ProgressDialog progressDialog;
	int totalCount;
	/**
	 * What values of mHandler messages: 0 and 2 are sent from getData, 1 and 50 from initViewData,
	 * so each case knows which request produced it.
	 */
	private static final int SUCCESS_GET_DATA = 0;
	protected static final int SUCCESS_INIT_DATA = 1;
	protected static final int SUCCESS_NO_DATA = 2;
	protected static final int SUCCESS_NO_DATA_RETURN = 50;

	/*
	 * 将请求到的数据渲染到界面
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				ArrayList<BaoxiaoManagerData> result = (ArrayList<BaoxiaoManagerData>) msg.obj;
				// The adapter was built on mycodelist itself, so rows added here show up after
				// notifyDataSetChanged. Load-more appends at the end, refresh (page 1) replaces the
				// rows, and each flag is cleared after one use. If neither flag is set, the page is not
				// merged.
				if (onloadflag) {
					mycodelist.addAll(result);
					onloadflag = false;
				} else if (onfreshflag) {
					mycodelist.clear();
					mycodelist.addAll(result);
					currentPage = 1;
					onfreshflag = false;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					comonlistview.setSelection(mycodelist.size() - result.size());
				}
				comonlistview.setVisiable(View.GONE, View.GONE);
				comonlistview.onRefreshComplete();
				comonlistview.onLoadComplete();
				break;

			// The adapter is built on the list carried in msg.obj, which initViewData sets to
			// mycodelist, so later changes to mycodelist appear after notifyDataSetChanged.
			case SUCCESS_INIT_DATA:
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				ArrayList<BaoxiaoManagerData> initResult = (ArrayList<BaoxiaoManagerData>) msg.obj;
				adapter = new BaoxiaoManagerAdapter(getActivity(),
						initResult);
				comonlistview.setAdapter(adapter);
				break;
			// Sent when a page request returns an empty data string or status 10003; the second
			// setVisiable argument is VISIBLE here, unlike the GONE, GONE used after a page loads.
			case SUCCESS_NO_DATA:
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				comonlistview.setVisiable(View.GONE, View.VISIBLE);
				comonlistview.onRefreshComplete();
				comonlistview.onLoadComplete();
				break;
			// Only the first-page request sends this, for an empty data string or status 10003;
			// instead of the empty state it opens the dialog from ConnectivityUtil.showDailog.
			case SUCCESS_NO_DATA_RETURN:
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				show();
				comonlistview.onRefreshComplete();
				comonlistview.onLoadComplete();
				break;
			}
		}
	};

	/**
	 * Created in onCreateView; onStart reads it, which works because the fragment lifecycle calls
	 * onCreateView before onStart.
	 */
	private ArrayList<BaoxiaoManagerData> mycodelist;
	/**
	 * Both flags are static and are set by onLoad and onRefresh before the request, then read and
	 * cleared by the SUCCESS_GET_DATA case.
	 */
	private static boolean onloadflag;// 是否加载更多
	private static boolean onfreshflag;// 是否刷新

	public void onStart() {
		super.onStart();
		//界面还没有数据时，重置当前页为第一页；已显示的页不再重复加载
		if (mycodelist.isEmpty()) {
			currentPage = 1;
		}

	};

	public void onResume() {
		super.onResume();
	}

	/**
	 * 显示提示对话框
	 */
	private void show() {
		ConnectivityUtil.showDailog(getActivity());
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_listview2, null);
		ViewHelper.setNavigationViewNoButton(view, "报销管理", getActivity(),
				0);
		ViewUtils.inject(this, view);
		comonlistview.setOnRefreshListener(this);
		comonlistview.setOnLoadListener(this);
		// Both lists must exist before initViewData runs, because its response listener adds rows
		// straight into mycodelist.
		mycodelist = new ArrayList<BaoxiaoManagerData>();
		entifies = new ArrayList<BaoxiaoManagerData>();
		initViewData();
		view.setOnTouchListener(new View.OnTouchListener() {
			// 拦截没必要的点击事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	/**
	 * Reused buffer for each page fetched by getData: it is cleared before being filled, then
	 * handed to the handler as msg.obj.
	 */
	protected ArrayList<BaoxiaoManagerData> entifies;

	/**
	 * Sends one POST for the given page with offset 0 and limit 12. When the network check fails,
	 * nothing is sent and the flags and currentPage keep the values onLoad or onRefresh gave them.
	 * Status 200 with rows leads to SUCCESS_GET_DATA. Status 200 with empty data, or 10003 (which
	 * also shows a toast), leads to SUCCESS_NO_DATA. Status 202 goes to checkToken, and any other
	 * status shows the server message.
	 */
	private void getData(int curentPage) {
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("pageNumber", curentPage + "");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "code");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.app.example/Api/Member/merchantcode", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("response2", response.toString());
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									// The data field is read as a string first, so an empty string
									// is told apart from an array before getJSONArray is called.
									if (!"".equals(response
											.getString("data"))) {
										if (entifies != null
												&& entifies.size() >= 0) {
											entifies.clear();
										}
										JSONArray jsonData = response
												.getJSONArray("data");
										for (int i = 0; i < jsonData.length(); i++) {
											BaoxiaoManagerData entify = JsonUtil
													.toObject(jsonData.get(i).toString(),
															BaoxiaoManagerData.class);
											entifies.add(entify);
										}
										Message msg = mHandler
												.obtainMessage();
										msg.what = SUCCESS_GET_DATA;
										msg.obj = entifies;
										mHandler.sendMessage(msg);
									} else {
										// 请求成功，但是无返回的店铺码数据
										Message msg = mHandler.obtainMessage();
										msg.what = SUCCESS_NO_DATA;
										mHandler.sendMessage(msg);
									}
								} else if (Integer
										.parseInt(response
												.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(),
											"没有更多数据");
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_NO_DATA;
									mHandler.sendMessage(msg);
								} else if (Integer
										.parseInt(response
												.getString("status")) == 202) {
									ConnectivityUtil.checkToken(getActivity());
								}else {
									ToastUtil.showToast(getActivity(),
											response.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								// suppress
							} catch (Exception e) {
								// suppress
							}

						}
					}, new Response.ErrorListener() {
						// Network and server errors end the refresh or load; a failed load asks
						// the same page again next time.
						@Override
						public void onErrorResponse(VolleyError error) {
							// no network,server error.
							if (onloadflag) {
								currentPage--;
							}
							ToastUtil.showToast(getActivity(), "数据加载失败");
							comonlistview.setVisiable(View.GONE, View.GONE);
							comonlistview.onRefreshComplete();
							comonlistview.onLoadComplete();
						}
					}, map);
			Httphelper.getQueue().add(postRequest);
		}
	}

	/**
	 * Resets paging to 1, shows the progress dialog and requests page 1, adding rows directly to
	 * mycodelist rather than to entifies. Status 200 and 10003 leave the dialog to the handler's
	 * delayed dismiss. Status 202, any other status and every caught exception dismiss it at once.
	 */
	private void initViewData() {
		currentPage = 1;//重置为第一页
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在加载");
			progressDialog.show();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("pageNumber", 1 + "");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "code");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.app.example/Api/Member/merchantcode", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									if (!"".equals(response
											.getString("data"))) {
										JSONArray jsonData = response
												.getJSONArray("data");
										for (int i = 0; i < jsonData.length(); i++) {
											BaoxiaoManagerData entify = JsonUtil
													.toObject(jsonData.get(i).toString(),
															BaoxiaoManagerData.class);
											mycodelist.add(entify);
										}
										Message msg = mHandler
												.obtainMessage();
										msg.what = SUCCESS_INIT_DATA;
										msg.obj = mycodelist;
										mHandler.sendMessage(msg);
									} else {
										// 请求成功，但是无返回的店铺码数据
										Message msg = mHandler.obtainMessage();
										msg.what = SUCCESS_NO_DATA_RETURN;
										mHandler.sendMessage(msg);
									}
								}else if(Integer
										.parseInt(response
												.getString("status")) == 10003){
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_NO_DATA_RETURN;
									mHandler.sendMessage(msg);
								} else if (Integer
										.parseInt(response
												.getString("status")) == 202) {
									progressDialog.dismiss();
									ConnectivityUtil.checkToken(getActivity());
								}else{
									progressDialog.dismiss();
									ToastUtil.showToast(getActivity(),
											response.getString("message"));
								}
							} catch (JSONException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							} catch (NullPointerException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							} catch (Exception e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// no network,server error.
							progressDialog.dismiss();
							ToastUtil.showToast(getActivity(), "数据加载失败");
						}
					}, map);
			Httphelper.getQueue().add(postRequest);
		}
	}

	/**
	 * Set in onAttach from the host activity and used by the state click handler to open the
	 * reimbursement tab with a row's code.
	 */
	protected JumpToReimburseTabListener jumpToReimburseTabListener;

	public interface JumpToReimburseTabListener {
		public void jumpToReimeburse(String reimbursedCode);
	}

	/**
	 * Casts the host activity; if it does not implement JumpToReimburseTabListener, a
	 * ClassCastException naming the activity is thrown and the fragment cannot attach.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			jumpToReimburseTabListener = (JumpToReimburseTabListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement JumpToReimburseTabListener");
		}
	};

	/**
	 * Marks the next page result as an append and shows the list's loading footer before the
	 * request goes out.
	 */
	@Override
	public void onLoad() {
		onloadflag = true;
		comonlistview.setVisiable(View.VISIBLE, View.GONE);
		// Load asks for the next page. After the first page (currentPage 1), the first call
		// requests page 2, the next page 3, and so on. currentPage is static, so every instance of
		// this fragment shares it.
		if (currentPage == 1) {
			currentPage = 2;
		} else if (currentPage >= 2) {
			currentPage++; 
		}
		getData(currentPage);
	}

	/**
	 * Clears onloadflag so the handler takes the replace branch even if a load flag was still set;
	 * that branch also puts currentPage back to 1.
	 */
	@Override
	public void onRefresh() {
		onfreshflag = true;
		onloadflag = false;
		// 刷新重新请求第一页，结果替换列表
		getData(1);
	}

	/**
	 * Renders one row per record; it keeps a reference to the list it was given rather than a
	 * copy, so getCount follows that list's size.
	 */
	public class BaoxiaoManagerAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<BaoxiaoManagerData> codeList;

		public BaoxiaoManagerAdapter(Context context,
				ArrayList<BaoxiaoManagerData> codeList) {
			this.context = context;
			this.codeList = codeList;
		}

		@Override
		public int getCount() {
			return codeList.size();
		}

		@Override
		public BaoxiaoManagerData getItem(int position) {
			return codeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across a refresh that replaces
			// the rows.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// A row view is inflated only when ListView has none to recycle; its TextViews are
			// looked up once and kept in a ViewHolder stored as the view's tag.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.baoxiaoguanli_list_view_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.reimburseItemID = (TextView) convertView
						.findViewById(R.id.tv_no);
				holder.reimburseHandDate = (TextView) convertView
						.findViewById(R.id.calendardate);
				holder.reimbursePrice = (TextView) convertView
						.findViewById(R.id.reimbursePrice);
				holder.reimburseCode = (TextView) convertView
						.findViewById(R.id.reimburseCode);
				holder.reimburseMent = (TextView) convertView
						.findViewById(R.id.reimburseMent);
				holder.reimburseState = (TextView) convertView
						.findViewById(R.id.reimburseState);
				holder.reimburseDate = (TextView) convertView
						.findViewById(R.id.reimburseDate);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Amounts are shown as String.valueOf of the field followed by "元", so a value that
			// prints as 30 appears as "30元".
			holder.reimbursePrice.setText(String
					.valueOf(codeList.get(position).reimbursePrice) + "元");
			holder.reimburseCode
					.setText((codeList.get(position).reimburseCode));
			holder.reimburseMent.setText(String.valueOf(codeList.get(position).reimburseMent)+"元");
			// The row number is position + 1, so the first row shows "1"; rows loaded later are
			// appended and keep counting, for example from 13 after a 12-row page.
			holder.reimburseItemID.setText((position + 1) + "");
			holder.reimburseDate.setText(codeList.get(position).reimburseDate);
			holder.reimburseHandDate
					.setText(codeList.get(position).reimburseHandDate);
			// State "1" is confirmed and "2" is refused. Only "0" gets a click handler that opens
			// the reimbursement tab; a recycled row may still carry the handler of a "0" row.
			holder.reimburseState.setOnClickListener(null);
			if ("1".equals(codeList.get(position).reimburseState)) {
				holder.reimburseState.setText("已确认");
				holder.reimburseState.setTextColor(
						context.getResources().getColor(R.color.green));
			} else if ("2".equals(codeList.get(position).reimburseState)) {
				holder.reimburseState.setText("已拒绝");
				holder.reimburseState.setTextColor(
						context.getResources().getColor(R.color.darkgray));
			} else if ("0".equals(codeList.get(position).reimburseState)) {
				holder.reimburseState.setText("未处理，前去确认");
				holder.reimburseState.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The application flag is set before the network check, so it stays set
						// even when the device is offline and no tab switch happens.
						HappyApp.setBaoxiaoflag(true);
						if (ConnectivityUtil.checkNetwork(getActivity())) {
							jumpToReimburseTabListener
									.jumpToReimeburse(codeList.get(position).reimburseCode);
						}
					}
				});
				holder.reimburseState.setTextColor(
						context.getResources().getColor(R.color.red));
			}
			return convertView;
		}

		/**
		 * Holds the row's TextViews so recycled rows skip findViewById; getView fills every field
		 * except reimburseName.
		 */
		class ViewHolder {
			TextView reimburseName;
			TextView reimburseHandDate;
			TextView reimbursePrice;
			TextView reimburseCode;
			TextView reimburseMent;
			TextView reimburseState;
			TextView reimburseDate;
			TextView reimburseItemID;
		}
	}
}
