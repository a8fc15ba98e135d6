/*
 * Shows the user's withdrawal details and sends a withdrawal request. onCreateView injects the
 * annotated views and calls initViewData, which posts the user id and token to the takemoneyindex
 * endpoint. It then builds the Handler that the response listener posts the parsed GetMoneyData
 * to. The handler fills the name, account, bank and available amount and sets hasCard. The submit
 * button posts the entered amount to the takemoney endpoint only while hasCard is true, so a
 * withdrawal depends on an index answer having arrived first.
 */
package com.syrovik.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.GetMoneyData;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMoneyFragment extends BackHandledFragment {

	@ViewInject(R.id.et_InputGetMoneyNumber)
	private EditText et_InputGetMoneyNumber;
	@ViewInject(R.id.rb_getmoneySubmitbtn)
	private RadioButton rb_getmoneySubmitbtn;
	@ViewInject(R.id.tv_userName)
	private TextView tv_userName;
	@ViewInject(R.id.tv_contents)
	private TextView tv_contents;
	@ViewInject(R.id.tv_account)
	private TextView tv_account;
	@ViewInject(R.id.getmoney)
	private LinearLayout getmoney;
	@ViewInject(R.id.tv_canOutMoney)
	private TextView tv_canOutMoney;
	/**
	 * Static, so the value set by the last index answer outlives this fragment instance and is
	 * seen by any later one. Only the handler sets it, and the submit button refuses to send while
	 * it is false.
	 */
	private static boolean hasCard;
	/**
	 * Handler message code for an index answer with status 200; NO_DATA below is the code for
	 * status 10008.
	 */
	protected static final int HAS_CARD_DATA = 0;
	private Handler handler;
	protected static final int NO_DATA = 2;

	@Override
	public boolean onBackPressed() {
		return false;
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_getmoney, null);
		// Fills the @ViewInject fields from the inflated view, so every field use below needs this
		// call to run first.
		ViewUtils.inject(this, view);
		ViewHelper.setNavigationViewNoButton(view, "提现",getActivity(),3);
		initViewData();
		/**
		 * 页面点击事件拦截
		 */
		getmoney.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes touches that no child handled, so they stop at this layout
			// instead of reaching views behind it.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		/**
		 * 拿到数据后的操作
		 */
		handler = new Handler() {
			// Both codes carry in msg.obj the GetMoneyData parsed from the answer's data object.
			// The handler field is assigned after initViewData has queued its request, and the
			// listener reads it only when the answer arrives.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				GetMoneyData data = (GetMoneyData) msg.obj;
				if (msg.what == HAS_CARD_DATA){
					hasCard=true;
					// "".equals(null) is false, so a null field passes the first test, fails the
					// null check and falls to the blank branch without an exception. The same test
					// guards each field below.
					if (!"".equals(data.userName)&&data.userName!=null) {
						tv_userName.setText(data.userName);
					}else {
						tv_userName.setText("");
					}
					if (!"".equals(data.bankCard)&&data.bankCard!=null) {
						tv_account.setText(data.bankCard);
					}else {
						tv_account.setText("");
					}
					if (!"".equals(data.money)&&data.money!=null) {
						tv_canOutMoney.setText(data.money);
					}else {
						// With no amount the available balance shows 0.00; the NO_DATA branch uses
						// 0.0 instead.
						tv_canOutMoney.setText("0.00");
					}
					if (!"".equals(data.bank)&&data.bank!=null) {
						// A bank name containing this text gets (优先) appended; an empty or null
						// bank shows the fixed unverified-card notice instead.
						if (data.bank.contains("支付宝")) {
							tv_contents.setText(data.bank+"(优先)");
						}else {
							tv_contents.setText(data.bank);
						}
					}else {
						tv_contents.setText("银行卡号未认证");
					}
					
				}else if(msg.what == NO_DATA){
					// Without a verified card only the name and amount are filled; the account and
					// bank views keep whatever the layout or an earlier message left in them.
					hasCard=false;
					if (getActivity()!=null) {
						ToastUtil.showToast(getActivity(), "请先认证银行卡");
					}
					if (!"".equals(data.userName)&&data.userName!=null) {
						tv_userName.setText(data.userName);
					}else {
						tv_userName.setText("");
					}
					Log.e("money", data.money+"");
					if (!"".equals(data.money)&&data.money!=null) {
						tv_canOutMoney.setText(data.money);
					}else {
						tv_canOutMoney.setText("0.0");
					}
				}

			}
		};
		/**
		 * 添加提现记录的请求
		 */
		rb_getmoneySubmitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A click without network does nothing. Otherwise the trimmed amount must be
				// non-empty and must differ from the hint text before a request is built.
				if (ConnectivityUtil.checkNetwork(getActivity())) {
				if (!hasCard) {
					ToastUtil.showToast(getActivity(), "请先认证银行卡");

				} else {
					if (!"金额不小于100，不大于20000元".equals(et_InputGetMoneyNumber.getText()
							.toString().trim())
							&& !"".equals(et_InputGetMoneyNumber.getText().toString()
									.trim())) {
						// The body carries type=get, the trimmed amount, and the stored user's
						// token and id.
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("type", "get");
						map.put("getMoneyAmount", et_InputGetMoneyNumber.getText()
								.toString().trim());
						map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
						map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
						JsonObjectPostRequest postRequest=new JsonObjectPostRequest("https://api.app.example/Api/Member/takemoney", new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// status is read as a string and parsed, so a non-numeric
									// value throws NumberFormatException, which the last catch
									// takes. 200 shows the success toast and pops this fragment
									// off the back stack, 202 hands over to
									// ConnectivityUtil.checkToken, and any other status shows the
									// server's message.
									if (Integer.parseInt(response.getString("status")) == 200) {
										ToastUtil.showToast(getActivity(), "提现申请成功，请等待后台管理员审核");
										getFragmentManager().popBackStack();
									} else if (Integer.parseInt(response.getString("status")) == 202){
										ConnectivityUtil.checkToken(getActivity());
									} else {
										ToastUtil.showToast(getActivity(), response.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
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
					} else {
						ToastUtil.showToast(getActivity(), "请输入提现金额");
					}
				}
			}
			}
		});
		return view;
	}
	/**
	 * 获取要提现的数据
	 */
	private void initViewData() {
		// With no network nothing is requested, so hasCard keeps its previous value.
		if (ConnectivityUtil.checkNetwork(getActivity())) {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
		map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
		
		// 200 and 10008 both parse data into GetMoneyData and post it to handler as HAS_CARD_DATA
		// or NO_DATA; 202 runs checkToken and any other status toasts the message.
		JsonObjectPostRequest postRequest=new JsonObjectPostRequest("https://api.app.example/Api/Member/takemoneyindex", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.e("re", response.toString());
					if (response.getInt("status") == 200) {
						JSONObject json=response.getJSONObject("data");
						GetMoneyData data=JsonUtil.toObject(json.toString(),GetMoneyData.class);
						// obtainMessage ties the message to handler, so handleMessage runs on the
						// thread whose looper that Handler took when it was built in onCreateView.
						Message message = handler.obtainMessage();
						message.what = HAS_CARD_DATA;
						message.obj = data;
						handler.sendMessage(message);
					} else if (response.getInt("status") == 10008) {
						JSONObject json=response.getJSONObject("data");
						GetMoneyData data=JsonUtil.toObject(json.toString(),GetMoneyData.class);
						Message message = handler.obtainMessage();
						message.what = NO_DATA;
						message.obj = data;
						Log.e("money", data.money+"");
						handler.sendMessage(message);
					} else if (Integer.parseInt(response.getString("status")) == 202){
						ConnectivityUtil.checkToken(getActivity());
					} else {
						ToastUtil.showToast(getActivity(), response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
