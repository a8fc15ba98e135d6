/*
 * Lists the user's withdrawal records and loads more pages as the list is scrolled to its end.
 * initViewData posts pageNumber 0 with limit 12 to the takerecoder endpoint and fills recordlist.
 * It then sends SUCCESS_INIT_DATA, and that handler case builds the adapter on the list, adds the
 * footer and attaches MyScrollerListener. When a scroll stops idle at the end, the listener waits
 * 3 s on a new thread and calls getData(currentPage). The handler appends that answer to
 * recordlist and moves on to the next page number. currentPage is static and is shared by onStart,
 * initViewData and the handler, and the request listeners hand their results to mHandler as
 * messages.
 */
package com.syrovik.happy.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.GetMoneyRecordAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.GetMoneyRecordData;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMoneyRecordeFragment extends BackHandledFragment {
	@ViewInject(R.id.comonlistview)
	private ListView comonlistview;
	@ViewInject(R.id.sharelist)
	private LinearLayout sharelist;
	private static final int SUCCESS_GET_DATA = 0;
	/**
	 * Set by onScroll when the last row, footer included, is on screen and by the handler after
	 * each appended page. onScrollStateChanged reads and clears it to start a page load.
	 */
	boolean isLastRow = false;
	int totalCount;
	/**
	 * This is static, so all instances share it; initViewData resets it, and onStart while no row
	 * is shown. The pageNumber sent runs 0 on init, then 2, 3, 4 and so on as more pages load.
	 */
	static int currentPage = 1;
	/**
	 * Rows shown in the list: initViewData fills it and the handler appends each later page to it.
	 */
	private ArrayList<GetMoneyRecordData> recordlist;
	private GetMoneyRecordAdapter adapter;
	protected ArrayList<GetMoneyRecordData> entifies;
	private View nofooter;
	private View footer;
	/**
	 * Footer parts: rlprogress is shown whenever the scroll state changes and hidden once a page
	 * or the first load arrives, and no_rlprogress is shown when a later page comes back empty or
	 * with status 10003.
	 */
	private RelativeLayout rlprogress;
	protected static final int SUCCESS_INIT_DATA = 1;
	protected static final int SUCCESS_NO_DATA = 2;
	/**
	 * Code for an empty first load, meaning empty data or status 10003; it opens
	 * ConnectivityUtil's dialog instead of the footer notice.
	 */
	protected static final int SUCCESS_NO_DATA_RETURN = 50;
	/**
	 * Created and shown by initViewData. Handler cases dismiss it 1.5 s after an answer, while the
	 * failure paths in initViewData dismiss it at once.
	 */
	private ProgressDialog progressDialog;
	private RelativeLayout no_rlprogress;

	/**
	 * Handler() with no Looper binds to the looper of the thread that constructs the fragment, so
	 * every case runs there, even when getData was called from the scroll listener's background
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				// An answer for a page already appended (a second stop at the end asked it again)
				// is dropped.
				if (msg.arg1 != currentPage) {
					break;
				}
				// New rows are appended to recordlist, which is the same list object the adapter
				// was built with at init.
				ArrayList<GetMoneyRecordData> result = (ArrayList<GetMoneyRecordData>) msg.obj;
				recordlist.addAll(result);
					// Counting starts only after init has moved currentPage to 2: page 2 arriving
					// makes it 3, so the next scroll asks for page 3.
					if (currentPage >= 2) {
						currentPage = currentPage + 1;
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						// Setting isLastRow here lets the next idle scroll state start another
						// load.
						isLastRow = true;
						// Scrolls to the first new row: 12 shown rows plus 12 appended gives size
						// 24, and selection is 24 - 12 = 12.
						comonlistview.setSelection(recordlist.size()
								- result.size());
						rlprogress.setVisibility(View.GONE);
						no_rlprogress.setVisibility(View.GONE);
					}
				
				break;
			case SUCCESS_INIT_DATA:
				// The dialog is dismissed 1.5 s later rather than at once, and the two no-data
				// cases below use the same delay.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				},1500);
				// Moves paging on, so the first scroll load asks for page 2 after the init request
				// asked for page 0; a value already past 1 is kept.
				if (currentPage == 1) {
					currentPage = 2;
				}

				if (msg.obj != null) {
					ArrayList<GetMoneyRecordData> initResult = (ArrayList<GetMoneyRecordData>) msg.obj;
					adapter = new GetMoneyRecordAdapter(
							getActivity(), initResult);
					// The footer is added before setAdapter because older Android versions accept
					// addFooterView only before an adapter is set.
					comonlistview.addFooterView(footer);
					comonlistview.setAdapter(adapter);
					// The scroll listener is attached only here, so paging never starts when the
					// first load had no rows.
					comonlistview
							.setOnScrollListener(new MyScrollerListener());
				} else {
					ToastUtil.showToast(getActivity(), "暂无提现数据");
				}
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.GONE);
				break;
			case SUCCESS_NO_DATA:
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				},1500);
				
				// 提示暂无数据
				rlprogress.setVisibility(View.GONE);
				// The footer shows its no-more-data part while the rows already shown stay.
				no_rlprogress.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_NO_DATA_RETURN:
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				},1500);
				show();
				break;
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		// currentPage is static, so a start resets paging while no row is shown. onCreateView has
		// already run initViewData by this point; the rows shown keep their page.
		if (recordlist.isEmpty()) {
			currentPage = 1;
		}
	}
	/**
	 * Opens ConnectivityUtil's dialog for this activity; it is called when the first load finds no
	 * records.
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
		View view = inflater.inflate(R.layout.fragment_common_listview, null);
		ViewHelper.setNavigationViewNoButton(view, "提现记录",
				getActivity(), 0);
		ViewUtils.inject(this, view);
		// Both lists are created before initViewData, since its listener adds to recordlist and
		// getData reuses entifies.
		recordlist = new ArrayList<GetMoneyRecordData>();
		entifies = new ArrayList<GetMoneyRecordData>();
		// The footer is inflated once with the application context, and its two parts are looked
		// up from it.
		footer = (RelativeLayout) View.inflate(getActivity()
				.getApplicationContext(), R.layout.foot, null);
		rlprogress = (RelativeLayout) footer.findViewById(R.id.rlprogress);
		no_rlprogress = (RelativeLayout) footer.findViewById(R.id.no_rlprogress);
		initViewData();
		// Consumes touches not handled by children so they stop at this layout.
		sharelist.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	/**
	 * Posts one page request with the given number rather than reading currentPage, and that
	 * number travels back in msg.arg1 for the handler to check. Status 200 with data sends
	 * SUCCESS_GET_DATA, empty data or 10003 sends SUCCESS_NO_DATA, 202 runs checkToken and others
	 * toast the server message. Without network it does nothing.
	 */
	private void getData(int curentPage) {
		if (ConnectivityUtil.checkNetwork(getActivity())) {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
		map.put("pageNumber", curentPage + "");
		map.put("offset", "0");
		// Each page asks for 12 rows with offset 0, so pages differ only by pageNumber.
		map.put("limit", "12");
		map.put("type", "code");
		map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
		JsonObjectPostRequest postRequest=new JsonObjectPostRequest("https://api.app.example/Api/Member/takerecoder", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("response2", response.toString());
				try {
					if (Integer.parseInt(response.getString("status")) == 200) {
						if (!"".equals(response.getString("data"))) {
							// entifies is reused for every page. It is cleared before parsing, and
							// the handler then copies its items into recordlist.
							if (entifies != null && entifies.size() >= 0) {
								entifies.clear();
							}
							JSONArray jsonData = response
									.getJSONArray("data");
							for (int i = 0; i < jsonData.length(); i++) {
								GetMoneyRecordData entify = JsonUtil
										.toObject(jsonData.get(i).toString(),
												GetMoneyRecordData.class);
								entifies.add(entify);
							}
							Message msg = mHandler.obtainMessage();
							msg.what = SUCCESS_GET_DATA;
							msg.arg1 = curentPage;
							msg.obj = entifies;
							mHandler.sendMessage(msg);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = SUCCESS_NO_DATA;
							mHandler.sendMessage(msg);
						}
					} else if (Integer.parseInt(response.getString("status")) == 10003){
						Message msg = mHandler.obtainMessage();
						msg.what = SUCCESS_NO_DATA;
						mHandler.sendMessage(msg);
					} else if (Integer.parseInt(response.getString("status")) == 202){
						ConnectivityUtil.checkToken(getActivity());
					} else {
						ToastUtil.showToast(getActivity(), response.getString("message"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (NullPointerException e){
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		},map);
		Httphelper.getQueue().add(postRequest);
		}
	}

	class MyScrollerListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("i", "  scrollState   " + scrollState);
			rlprogress.setVisibility(View.VISIBLE);
			no_rlprogress.setVisibility(View.GONE);
			// isLastRow is cleared here, but onScroll sets it again while the end shows, so a second
			// stop during the 3 s wait asks the same page again; the handler drops that answer.
			// getData then runs on that background thread.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The sleep runs on the new thread, so the list keeps responding during the 3 s
				// wait.
				new Thread() {
					public void run() {
						SystemClock.sleep(3000);
						getData(currentPage);
					};
				}.start();
				isLastRow = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last visible position is the last adapter position, and the footer
			// counts, so this fires once the footer is in view: first 5 plus 8 visible equals 13
			// total. The totalItemCount > 0 test stops an empty list, where 0 + 0 == 0, from
			// counting.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}
	}

	/**
	 * 加载初始化数据
	 */
	private void initViewData() {
		// Resetting to 1 lets the SUCCESS_INIT_DATA case move it to 2.
		currentPage=1;
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			progressDialog=new ProgressDialog(getActivity());
			progressDialog.setMessage("正在加载");
			progressDialog.show();
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			// The first load asks for pageNumber 0, and later loads start from 2.
			map.put("pageNumber", "0");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "code");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest=new JsonObjectPostRequest("https://api.app.example/Api/Member/takerecoder", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.e("response", response.toString());
					try {
						if (Integer.parseInt(response.getString("status")) == 200) {
							// A data value of empty string means no rows. Any other value must be
							// a JSON array, or getJSONArray throws and the catch below dismisses
							// the dialog.
							if (!"".equals(response.getString("data"))) {
								JSONArray jsonData = response
										.getJSONArray("data");
								for (int i = 0; i < jsonData.length(); i++) {
									GetMoneyRecordData entify = JsonUtil
											.toObject(jsonData.get(i)
													.toString(),
													GetMoneyRecordData.class);
									recordlist.add(entify);
								}
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_INIT_DATA;
								msg.obj = recordlist;
								mHandler.sendMessage(msg);
								return;
							} else {
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_NO_DATA_RETURN;
								mHandler.sendMessage(msg);
							}
						
						} else if (Integer.parseInt(response.getString("status")) == 10003){
							Message msg = mHandler.obtainMessage();
							msg.what = SUCCESS_NO_DATA_RETURN;
							mHandler.sendMessage(msg);
						} else if (Integer.parseInt(response.getString("status")) == 202){
							// Only these paths and the catches dismiss the dialog at once; the
							// handler cases dismiss it after a delay.
							progressDialog.dismiss();
							ConnectivityUtil.checkToken(getActivity());
						} else {
							progressDialog.dismiss();
							ToastUtil.showToast(getActivity(), response.getString("message"));
						}					
					} catch (JSONException e1) {
						progressDialog.dismiss();
						e1.printStackTrace();
					} catch (NullPointerException e){
						progressDialog.dismiss();
						e.printStackTrace();
					}catch (Exception e) {
						progressDialog.dismiss();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed request dismisses the dialog and shows a load-failure toast, while
					// getData's error listener does nothing.
					progressDialog.dismiss();
					ToastUtil.showToast(getActivity(), "数据加载失败");
				}
			},map);
			Httphelper.getQueue().add(postRequest);
		}
	}

}
