/*
 * Shows a reimbursement screen that switches on the stored user type: type "1" sees a paged list
 * of their own reimbursement codes, and type "2" sees a form that submits a code, an amount, a pay
 * method and a remark. All server calls are Volley POSTs whose listeners parse the JSON reply and
 * branch on its numeric "status" field. List replies are not applied directly. They are posted as
 * Message codes to mHandler, which fills the adapter. Paging state is kept in static fields:
 * currentPage, onloadflag and onfreshflag.
 */
package com.syrovik.happy.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.MyBaoxiaoCodeAdapter;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.LogoutEvent;
import com.syrovik.happy.model.MyCodeData;
import com.syrovik.happy.model.SellerConfirmCode;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.AutoListView;
import com.syrovik.happy.view.LoginCoverView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement both JumpToManagerListner2 and JumpToHomeListner, or onAttach
 * throws. The fragment is its own listener for the radio groups, the clicks, pull-to-refresh,
 * load-more and row taps.
 */
public class InputReimbursementFragment extends BackHandledFragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.comonlistview)
	private AutoListView comonlistview;
	@ViewInject(R.id.customerbtn)
	private RadioButton customerbtn;
	@ViewInject(R.id.sellerbtn)
	private RadioButton sellerbtn;
	@ViewInject(R.id.codeEditext)
	private EditText codeEditext;
	@ViewInject(R.id.sellerlayout)
	private LinearLayout sellerlayout;
	@ViewInject(R.id.customerlayout)
	private LinearLayout customerlayout;
	@ViewInject(R.id.radioGroup2)
	private RadioGroup radioGroup2;
	@ViewInject(R.id.moneyEditext)
	private EditText moneyEditext;
	@ViewInject(R.id.rb_cash)
	private RadioButton rb_cash;
	@ViewInject(R.id.rb_netbankpay)
	private RadioButton rb_netbankpay;
	@ViewInject(R.id.rb_resetpay)
	private RadioButton rb_resetpay;
	@ViewInject(R.id.radioGroup1)
	private RadioGroup radioGroup1;
	@ViewInject(R.id.customer_rb_inpucodeSubmitbtn)
	private RadioButton customer_rb_GetcodeSubmitbtn;
	@ViewInject(R.id.seller_moneyEditext)
	private EditText seller_moneyEditext;
	@ViewInject(R.id.sellerinput_codeEditext)
	private EditText sellerinput_codeEditext;
	@ViewInject(R.id.et_beizhuEditext)
	private EditText et_beizhuEditext;
	@ViewInject(R.id.sellerr_rb_inptcodeSubmitbtn)
	private RadioButton sellerr_rb_GetcodeSubmitbtn;
	@ViewInject(R.id.inputbaoxiaodan)
	private LinearLayout inputbaoxiaodan;
	@ViewInject(R.id.logincoverview)
	private LoginCoverView logincoverview;
	@ViewInject(R.id.dialoglayout)
	private RelativeLayout dialoglayout;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	/**
	 * Set to the most recently created instance in onCreateView and never cleared here.
	 */
	public static InputReimbursementFragment inputReimbursementFragment;
	/**
	 * Static and paired with onfreshflag. The handler checks them to decide whether a page is
	 * appended (load) or replaces the list (refresh), then resets the flag it used.
	 */
	private static boolean onloadflag = false;
	private static boolean onfreshflag = false;
	private JumpToManagerListner2 managerListner2;
	private JumpToHomeListner homeListner;
	private MyBaoxiaoCodeAdapter adapter;
	private ArrayList<MyCodeData> mycodelist;
	private View view;
	private View footer;
	private View nofooter;

	/**
	 * Holds "0", "1" or "2", set by onCheckedChanged from the checked pay radio button and sent as
	 * payMethod by sellerSubmit. It defaults to "0" to match the cash option.
	 */
	private String payMethod = "0";
	boolean flag = false;
	boolean isLastRow = false;
	int totalCount;
	/**
	 * Static one-based page index shared by all instances. It is reset to 1 in onStart, in
	 * initViewData and after a refresh, and advanced by onLoad.
	 */
	static int currentPage = 1;
	/**
	 * Message codes used by the list requests to tell mHandler how to update the list and the
	 * empty-state views.
	 */
	private static final int SUCCESS_GET_DATA = 0;
	protected static final int SUCCESS_INIT_DATA = 1;
	protected static final int SUCCESS_NO_DATA = 2;
	protected static final int SUCCESS_NO_DATA_RETURN = 50;
	private boolean finish = true;
	/**
	 * Scratch list reused by getData for each page. It is cleared at the start of every successful
	 * parse and sent to mHandler as the result.
	 */
	protected ArrayList<MyCodeData> entifies;

	public static interface JumpToManagerListner2 {
		void jumpTomana2(String str);
	}

	public static interface JumpToHomeListner {
		void jumpToHome(String str, String sellerid, String cataId);
	}

	/**
	 * Every time the fragment starts, paging goes back to the first page.
	 */
	@Override
	public void onStart() {
		super.onStart();
		currentPage = 1;
	}

	private void show() {
		ConnectivityUtil.showDailog(getActivity());
	}

	/**
	 * Runs on the thread that constructs the fragment. This is where the network callbacks'
	 * results are applied to the list views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				ArrayList<MyCodeData> result = (ArrayList<MyCodeData>) msg.obj;
				// A load appends the page. Example: 12 rows held plus a 12-row page gives 24 rows.
				// A refresh instead clears the list and keeps only the new page. If neither flag
				// is set, the list is left as it was.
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
					isLastRow = true;
					// Scrolls to the first row of the new page, which is size minus page size. For
					// the load example above that is 24 - 12 = 12. After a refresh it is 12 - 12 =
					// 0, the top.
					comonlistview.setSelection(mycodelist.size()
							- result.size());
					comonlistview.setVisiable(View.GONE, View.GONE);
				}
				comonlistview.onRefreshComplete();
				comonlistview.onLoadComplete();
				break;
			// The first page builds a new adapter over mycodelist, because initViewData sends that
			// list object as msg.obj. Later SUCCESS_GET_DATA messages change mycodelist and call
			// notifyDataSetChanged.
			case SUCCESS_INIT_DATA:
				ArrayList<MyCodeData> initResult = (ArrayList<MyCodeData>) msg.obj;
				adapter = new MyBaoxiaoCodeAdapter(getActivity(), initResult);
				comonlistview.setAdapter(adapter);
				comonlistview.setVisiable(View.GONE, View.GONE);
				view.findViewById(R.id.noinfotv).setVisibility(View.GONE);
				break;
			// An empty page stops the refresh and load indicators and passes VISIBLE as the second
			// argument to setVisiable. The "no info" text stays hidden.
			case SUCCESS_NO_DATA:
				comonlistview.onRefreshComplete();
				comonlistview.onLoadComplete();
				comonlistview.setVisiable(View.GONE, View.VISIBLE);

				break;
			// Only the initial load sends this code. It shows the "no info" text, so an empty
			// first page looks different from an empty later page.
			case SUCCESS_NO_DATA_RETURN:
				view.findViewById(R.id.noinfotv).setVisibility(View.VISIBLE);
				comonlistview.onRefreshComplete();
				comonlistview.onLoadComplete();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fetches page curentPage with 12 rows for the current user and token. It is used by onRefresh
	 * (page 1) and onLoad (the next page). The result goes through mHandler as SUCCESS_GET_DATA or
	 * SUCCESS_NO_DATA. If there is no network, no request is sent and the list indicators are left
	 * running.
	 */
	private void getData(int curentPage) {
		view.findViewById(R.id.noinfotv).setVisibility(View.GONE);
		if(ConnectivityUtil.checkNetwork(getActivity())){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
		map.put("pageNumber", curentPage + "");
		map.put("offset", "0");
		map.put("limit", "12");
		map.put("type", "code");
		map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
		Log.e("curentPage", curentPage + "");
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.service.example/Api/Member/myrecode", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("response2", response.toString());
						try {
							// Status 200 with a non-empty "data" is parsed as an array of
							// MyCodeData. An empty-string "data" counts as no rows.
							if (Integer.parseInt(response.getString("status")) == 200) {
								if (!"".equals(response.getString("data"))) {
									if (entifies != null && entifies.size() >= 0) {
										entifies.clear();
									}
									JSONArray jsonData = response
											.getJSONArray("data");

									for (int i = 0; i < jsonData.length(); i++) {
										MyCodeData entify = JsonUtil.toObject(
												jsonData.get(i).toString(),
												MyCodeData.class);
										entifies.add(entify);
									}

									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_GET_DATA;
									msg.obj = entifies;
									mHandler.sendMessage(msg);
								} else {
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_NO_DATA;
									mHandler.sendMessage(msg);
								}
							} else if (Integer.parseInt(response
									.getString("status")) == 10003) {
								// Status 10003 shows a "no more data" toast and is handled like an
								// empty page.
								ToastUtil.showToast(getActivity(),
										"没有更多数据");
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_NO_DATA;
								mHandler.sendMessage(msg);
							} else if (Integer.parseInt(response
									.getString("status")) == 202) {
								// Status 202 is passed to ConnectivityUtil.checkToken. Any other
								// status just toasts the server message.
								ConnectivityUtil.checkToken(getActivity());
							} else {
								ToastUtil.showToast(getActivity(),
										response.getString("message"));
							}
						} catch (JSONException e) {
							// A parse failure or any other exception is only logged, so the list
							// indicators are not stopped on this path.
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
						// A failed load-more rolls back the page that onLoad advanced. Example:
						// currentPage 3 goes back to 2, so the next load asks for page 3 again.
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
	 * Loads page 1 into mycodelist and sends it as SUCCESS_INIT_DATA, which creates the adapter.
	 * Empty results and status 10003 both send SUCCESS_NO_DATA_RETURN. onResume calls this
	 * depending on HappyApp.loadFlag, HappyApp.loginFlag and the user type.
	 */
	private void initViewData() {
		currentPage = 1;
		if(ConnectivityUtil.checkNetwork(getActivity())){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);

		map.put("pageNumber", "1");
		map.put("offset", "0");
		map.put("limit", "12");
		map.put("type", "code");
		map.put("token", SharePreferencesUtil.getUser(getActivity()).token);

		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.service.example/Api/Member/myrecode", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("response", response.toString());
						try {

							if (Integer.parseInt(response.getString("status")) == 200) {
								if (!"".equals(response.getString("data"))) {
									JSONArray jsonData = response
											.getJSONArray("data");
									// mycodelist is replaced, not appended to, because this is
									// always the first page.
									if (mycodelist != null
											&& mycodelist.size() >= 0) {
										mycodelist.clear();
									}
									for (int i = 0; i < jsonData.length(); i++) {
										MyCodeData entify = JsonUtil.toObject(
												jsonData.get(i).toString(),
												MyCodeData.class);

										mycodelist.add(entify);
									}

									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_INIT_DATA;

									msg.obj = mycodelist;
									mHandler.sendMessage(msg);
								} else {
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_NO_DATA_RETURN;
									mHandler.sendMessage(msg);
								}
							} else if (Integer.parseInt(response
									.getString("status")) == 10003) {
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_NO_DATA_RETURN;
								mHandler.sendMessage(msg);

							} else if (Integer.parseInt(response
									.getString("status")) == 202) {
								ConnectivityUtil.checkToken(getActivity());
							} else {
								ToastUtil.showToast(getActivity(),
										response.getString("message"));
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
						// On a network error only a toast is shown, and the adapter and empty
						// views are left unchanged.
						ToastUtil.showToast(getActivity(), "数据加载失败");
					}
				}, map);
		Httphelper.getQueue().add(postRequest);
	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_seller_inputcode, null);
		// Fills every @ViewInject field from the inflated view. It must run before any of those
		// fields are used below.
		ViewUtils.inject(this, view);
		// The check stops a second registration when the view is created again for the same
		// instance. onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		comonlistview.setOnRefreshListener(this);
		comonlistview.setOnLoadListener(this);
		comonlistview.setOnItemClickListener(this);
		// Both lists are created here, so the handlers and network callbacks assume onCreateView
		// has already run.
		mycodelist = new ArrayList<MyCodeData>();
		entifies = new ArrayList<MyCodeData>();
		inputReimbursementFragment = this;
		// The two amount fields and the customer code field take digits only. The seller code
		// field keeps its layout input type.
		seller_moneyEditext.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeEditext.setInputType(InputType.TYPE_CLASS_NUMBER);
		moneyEditext.setInputType(InputType.TYPE_CLASS_NUMBER);
		radioGroup1.setOnCheckedChangeListener(this);
		radioGroup2.setOnCheckedChangeListener(this);
		dialoglayout.setOnClickListener(this);
		sellerr_rb_GetcodeSubmitbtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared code so a later instance does not prefill the seller code field in
		// onResume.
		HappyApp.code = "";
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Posts the seller form. The code, amount and remark are trimmed text from the fields,
	 * payMethod comes from the radio group, and type comes from the stored user. onClick only
	 * calls this after checking that the code and amount are not empty or equal to their hint
	 * text.
	 */
	private void sellerSubmit() {
		if(ConnectivityUtil.checkNetwork(getActivity())){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
		map.put("type", SharePreferencesUtil.getUser(getActivity()).type);
		map.put("reimbursedCode", sellerinput_codeEditext.getText().toString()
				.trim());
		map.put("payMethod", payMethod);
		map.put("consumptionAmount", seller_moneyEditext.getText().toString()
				.trim());
		map.put("remark", et_beizhuEditext.getText().toString().trim());
		map.put("token", SharePreferencesUtil.getUser(getActivity()).token);

		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.service.example/Api/Payment/savepayment", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("response", response.toString());
						try {

							// The flag is reset for every reply that reaches this listener,
							// whatever its status, before the status is read.
							HappyApp.setBaoxiaoflag(false);
							if (Integer.parseInt(response.getString("status")) == 200) {
								ToastUtil.showToast(getActivity(), "填写报销单成功");

								JSONObject jsonData = response
										.getJSONObject("data");
								// On success, any amount already stored is cleared first, and then
								// the amount just entered is stored.
								if (SharePreferencesUtil
										.getXiaofeiMoney(getActivity()) != null) {
									SharePreferencesUtil
											.clearBaoxiaoMoney(getActivity());
								}

								SharePreferencesUtil.RememberBaoxiaoMoney(
										getActivity(), seller_moneyEditext
												.getText().toString().trim());
								// The returned "data" object becomes a SellerConfirmCode and is
								// passed, under the key "sellerconfirm", to a
								// BaoxiaoConfirmFragment loaded into R.id.baoxiaolayout.
								SellerConfirmCode sellerConfirmcode = JsonUtil
										.toObject(jsonData.toString(),
												SellerConfirmCode.class);
								ViewHelper
										.loadFragmentwithSerilizable(
												R.id.baoxiaolayout,
												new BaoxiaoConfirmFragment(),
												getActivity(),
												"sellerconfirm",
												sellerConfirmcode);

							} else if (Integer.parseInt(response
									.getString("status")) == 10008
									&& "该报销码不是在您的商家领取的".equals(response
											.getString("message"))) {
								// Status 10008 branches on the exact message text. If it matches
								// this one message, only a toast is shown.
								ToastUtil.showToast(getActivity(),
										response.getString("message"));
							} else if (Integer.parseInt(response
									.getString("status")) == 10008
									&& !"该报销码不是在您的商家领取的".equals(response
											.getString("message"))) {
								// Any other 10008 message also tells the host activity to switch
								// with "manager2" before showing the toast.
								managerListner2.jumpTomana2("manager2");
								ToastUtil.showToast(getActivity(),
										response.getString("message"));
							} else if (Integer.parseInt(response
									.getString("status")) == 202) {
								ConnectivityUtil.checkToken(getActivity());
							} else {
								ToastUtil.showToast(getActivity(),
										response.getString("message"));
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
			// Both casts use the same activity. If either interface is missing, a
			// ClassCastException is thrown with a message naming the requirement.
			managerListner2 = (JumpToManagerListner2) activity;
			homeListner = (JumpToHomeListner) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement managerListner or JumpToHomeListner");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on resume when both flags are set. The type "1" branch below covers
		// the case where loadFlag is false.
		if (HappyApp.loadFlag && HappyApp.loginFlag) {
			initViewData();
		}
		// Prefills the seller code field from HappyApp.code when it is not empty. onDestroy resets
		// that value.
		if (!"".equals(HappyApp.code)) {
			sellerinput_codeEditext.setText(HappyApp.code);
		}

		// When no one is logged in, the form is hidden and LoginCoverView is shown in its place,
		// with the activity passed to it.
		if (!HappyApp.loginFlag) {

			inputbaoxiaodan.setVisibility(View.GONE);
			logincoverview.setVisibility(View.VISIBLE);

			logincoverview.setActivity(getActivity());
		} else {
			inputbaoxiaodan.setVisibility(View.VISIBLE);
			logincoverview.setVisibility(View.GONE);
		}

		ViewHelper.setNavigationViewNoButton(view, "报销单", getActivity(),
				0);

		// The stored user type picks the layout and title. "1" shows the customer list and "2"
		// shows the seller form. Any other non-null value keeps the default title and both layouts
		// as they are.
		if (SharePreferencesUtil.getUser(getActivity()).type != null) {
			if (SharePreferencesUtil.getUser(getActivity()).type.equals("1")) {
				customerbtn.setChecked(true);
				sellerlayout.setVisibility(View.GONE);
				customerlayout.setVisibility(View.VISIBLE);
				ViewHelper.setNavigationViewNoButton(view, "我的报销单",
						getActivity(), 0);
				if (!HappyApp.loadFlag && HappyApp.loginFlag) {
					initViewData();
				}
			} else if (SharePreferencesUtil.getUser(getActivity()).type
					.equals("2")) {
				sellerbtn.setChecked(true);
				sellerlayout.setVisibility(View.VISIBLE);
				customerlayout.setVisibility(View.GONE);
				ViewHelper.setNavigationViewNoButton(view, "商家填写报销单",
						getActivity(), 0);
			}
		}

	}

	/**
	 * Both radio groups use this listener. Ids other than the three pay options leave payMethod
	 * unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_cash:
			payMethod = "0";
			break;
		case R.id.rb_netbankpay:
			payMethod = "1";
			break;
		case R.id.rb_resetpay:
			payMethod = "2";
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// The flag is cleared on every click, before the view id is checked.
		HappyApp.setWhichFlag(false);
		switch (v.getId()) {
		// Tapping the dialog overlay hides it.
		case R.id.dialoglayout:
			dialoglayout.setVisibility(View.GONE);
			break;
		case R.id.customer_rb_inpucodeSubmitbtn:
			if (TextUtil.isEmptyString(codeEditext.getText().toString().trim())) {
				ToastUtil.showToast(getActivity(), "请输入报销码");
				return;
			} else if (TextUtil.isEmptyString(moneyEditext.getText()
					.toString().trim())) {
				ToastUtil.showToast(getActivity(), "请输入消费金额");
				return;
			}

			break;
		case R.id.sellerr_rb_inptcodeSubmitbtn:

			// A field counts as empty when, after trimming, it is blank or equals its hint text.
			// The code is checked before the amount, so only the first problem is reported.
			if (TextUtil.isEmptyString(sellerinput_codeEditext.getText()
					.toString().trim())
					|| "输入报销码".equals(sellerinput_codeEditext.getText()
							.toString().trim())) {
				ToastUtil.showToast(getActivity(), "请输入报销码");
			} else if (TextUtil.isEmptyString(seller_moneyEditext.getText()
					.toString().trim())
					|| "输入消费整数金额".equals(seller_moneyEditext.getText()
							.toString().trim())) {
				ToastUtil.showToast(getActivity(), "请输入消费金额");
			} else {
				sellerSubmit();
			}
			break;

		}
	}

	/**
	 * EventBus calls this on a background thread. A "logout" event is therefore forwarded as
	 * message 10 to handler, which changes the views on its own thread.
	 */
	public void onEventBackgroundThread(LogoutEvent event) {
		if ("logout".equals(event.getMsg())) {
			Message message = handler.obtainMessage();
			message.what = 10;
			handler.sendMessage(message);
			msg = event.getMsg();
		}
	}

	private String msg = "";
	/**
	 * Handles message 10 by hiding the form and showing the login cover, the same state onResume
	 * uses when no one is logged in.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				inputbaoxiaodan.setVisibility(View.GONE);
				logincoverview.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onLoad() {
		onloadflag = true;
		comonlistview.setVisiable(View.VISIBLE, View.GONE);
		// 增加或修改页数
		if (currentPage == 1) {
			currentPage = 2;
		} else if (currentPage >= 2) {
			currentPage++;
		}
		getData(currentPage);

	}

	@Override
	public void onRefresh() {
		onfreshflag = true;
		onloadflag = false;
		// 刷新重新请求第一页，结果替换列表
		getData(1);
	}

	/**
	 * The index into mycodelist used by the item detail request. It is static, and its value
	 * carries over between taps.
	 */
	static int clickedIndex = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Taps are handled only when the position is no greater than the number of data rows.
		// Example: a count of 14 with one header and one footer allows positions up to 12.
		if (position <= comonlistview.getCount()
				- (comonlistview.getHeaderViewsCount() + comonlistview
						.getFooterViewsCount())) {
			// The position includes the list header, so position 3 maps to mycodelist index 2.
			// Position 0 keeps the previous clickedIndex.
			if (position > 0) {
				clickedIndex = position - 1;
			}
			if(ConnectivityUtil.checkNetwork(getActivity())){
			HashMap<String, String> map = new HashMap<String, String>();

			// Asks for details of the seller behind the tapped code, using only that code's
			// sellerId.
			map.put("sellerId", mycodelist.get(clickedIndex).sellerId);

			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.service.example/Api/Merchan/detail", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {

								if (Integer.parseInt(response
										.getString("status")) == 200) {
									JSONObject jsonData = response
											.getJSONObject("data");

									// On status 200 the host activity gets the detail JSON plus
									// the row's sellerId and cataId. Any other status, and any
									// network error, produces no visible response.
									homeListner.jumpToHome(
											jsonData.toString(), mycodelist
													.get(clickedIndex).sellerId,
											mycodelist.get(clickedIndex).cataId);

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

}
