/*
 * Shows a reimbursement code awaiting the seller's confirmation and lets the seller either pass it
 * or object to it. onCreateView reads a SellerConfirmCode from the arguments, fills the labels,
 * computes the reimbursed amount and wires the two buttons. Both buttons require a non-empty
 * password, and objecting also requires a reason. confirmIsPass posts the decision with the stored
 * user's id and token. A 200 reply hands control back to the host activity through
 * JumpToManagerListner, which onAttach requires the activity to implement.
 */
package com.syrovik.happy.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.SellerConfirmCode;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoxiaoConfirmFragment extends BackHandledFragment implements CustomTopNavigationBarView.TopNavitionButtonClickListener {
	@ViewInject(R.id.rb_pass)
	private RadioButton rb_pass;
	@ViewInject(R.id.rb_objetion)
	private RadioButton rb_objetion;
	@ViewInject(R.id.sellername)
	private TextView sellername;
	@ViewInject(R.id.custmername)
	private TextView custmername;
	@ViewInject(R.id.tv_rate)
	private TextView tv_rate;
	@ViewInject(R.id.userphone)
	private TextView userphone;

	@ViewInject(R.id.xiaofeimoney)
	private TextView xiaofeimoney;
	@ViewInject(R.id.baoxiaojine)
	private TextView baoxiaojine;

	@ViewInject(R.id.bxcode)
	private TextView bxcode;

	@ViewInject(R.id.et_confirmpasw)
	private EditText et_confirmpasw;
	@ViewInject(R.id.et_reason)
	private EditText et_reason;

	@ViewInject(R.id.scrollView1)
	private ScrollView scrollView1;

	private String msg;
	/**
	 * Set from the "sellerconfirm" argument in onCreateView; every label and the request's
	 * reimbursedCode are read from it.
	 */
	SellerConfirmCode confirmCode;

	/**
	 * Implemented by the host activity and called with "manager" once the server accepts the
	 * decision.
	 */
	public interface JumpToManagerListner {
		public void jumpTomana(String msg);
	}

	private JumpToManagerListner managerListner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reiburse_confirm, null);
		ViewUtils.inject(this, view);
		ViewHelper.setNavigationView(BaoxiaoConfirmFragment.this, view, "报销商家确认", getActivity(), 0);
		if (getArguments() != null) {
			confirmCode = (SellerConfirmCode) getArguments().getSerializable("sellerconfirm");
		}
		sellername.setText(confirmCode.sellerName);
		custmername.setText(confirmCode.customerName);
		tv_rate.setText(confirmCode.reimbursedRate + "%");
		userphone.setText(confirmCode.phoneNumber);
		bxcode.setText(confirmCode.reimbursedCode);
		// The consumption amount has two sources: when HappyApp.getBaoxiaoflag() is false it is
		// the value saved in shared preferences, otherwise it is confirmCode.reimbursedGode.
		if (!HappyApp.getBaoxiaoflag()) {// 消费金额
			String moneyString = SharePreferencesUtil.getXiaofeiMoney(getActivity());
			xiaofeimoney.setText(moneyString + "元");
			// 计算报销金额
			if (!"".equals(confirmCode.reimbursedRate) && confirmCode.reimbursedRate != null) {
				double rate = Double.parseDouble(confirmCode.reimbursedRate);
				double consumption = Double.parseDouble(moneyString);
				// The rate is a percentage string, so it is scaled by 0.01: a consumption of 200
				// and a rate of "15" give 200 * 0.15 = 30.0, shown as "30.0元" because the double
				// is concatenated without formatting.
				double baoxiao = consumption * (rate * 0.01);
				baoxiaojine.setText(baoxiao + "元");
			}
		} else {
			xiaofeimoney.setText(confirmCode.reimbursedGode + "元");
			// 计算报销金额
			if (!"".equals(confirmCode.reimbursedRate) && confirmCode.reimbursedRate != null) {
				double rate = Double.parseDouble(confirmCode.reimbursedRate);
				double consumption = Double.parseDouble(confirmCode.reimbursedGode);
				double baoxiao = consumption * (rate * 0.01);
				baoxiaojine.setText(baoxiao + "元");
			}
		}

		// Passing sends isPass "0" and needs only a non-empty trimmed password.
		rb_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String spw = et_confirmpasw.getText().toString().trim();
				if (!TextUtil.isEmptyString(spw)) {
					confirmIsPass("0");
				} else {
					ToastUtil.showToast(getActivity(), "密码为空");
				}
			}
		});
		// Objecting sends isPass "1" and needs both a password and a reason. The password is
		// checked first, so when both are empty only the empty-password toast appears.
		rb_objetion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String spw = et_confirmpasw.getText().toString().trim();
				if (TextUtil.isEmptyString(spw)) {
					ToastUtil.showToast(getActivity(), "密码为空");

				} else {
					if (TextUtil.isEmptyString(et_reason.getText().toString().trim())) {
						ToastUtil.showToast(getActivity(), "理由为空");
					} else {
						confirmIsPass("1");
					}
				}
			}
		});

		return view;
	}

	/**
	 * 通过或者拒绝报销商家确认码
	 */
	private void confirmIsPass(String isPass) {
		// With no network the method returns without sending anything.
		if (!ConnectivityUtil.checkNetwork(getActivity())) {
			return;
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			// The reason field is only added for an objection; a pass sends no reason key.
			if ("1".equals(isPass)) {
				map.put("reason", et_reason.getText().toString().trim());
			}
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			map.put("reimbursedCode", confirmCode.reimbursedCode);
			map.put("isPass", isPass);
			// The password is sent as typed, after trimming.
			map.put("paypassword", et_confirmpasw.getText().toString().trim());

			JsonObjectPostRequest request = new JsonObjectPostRequest("https://api.app-backend.example/Api/Payment/insert", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.e("response", response.toString());
					try {
						int status = response.getInt("status");
						// Status 200 shows the server message and notifies the host activity.
						// Status 202 is handed to ConnectivityUtil.checkToken, and any other
						// status only shows the server message. Parse errors are printed and leave
						// the screen unchanged.
						if (status == 200) {
							ToastUtil.showToast(getActivity(), response.getString("message"));
							managerListner.jumpTomana("manager");
						} else if (Integer.parseInt(response.getString("status")) == 202) {
							ConnectivityUtil.checkToken(getActivity());
						} else {
							ToastUtil.showToast(getActivity(), response.getString("message"));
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
			Httphelper.getQueue().add(request);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void requestBtnListener(String Msg) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast runs at attach time, so an activity that does not implement
			// JumpToManagerListner fails immediately with a message naming it, rather than when
			// the success callback fires.
			managerListner = (JumpToManagerListner) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement managerListner");
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Checked on every resume, so returning to this screen while HappyApp.loginFlag is false
		// opens LoginActivity again each time.
		if (!HappyApp.loginFlag) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
