/*
 * First step of password recovery: the user requests an SMS code for a phone number, then submits
 * that code for checking. getVertifyCode and submitCode each post a form to the server and react
 * to its status field, and both send type "1" with the trimmed phone number. A successful check
 * replaces the content of R.id.forgetpassword with ForgetSetPasswordFragment. The phone number is
 * passed along under "phoneNumber", which that fragment reads for its own request. The navigation
 * bar's button leaves the flow for LoginActivity.
 */
package com.syrovik.happy.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordAndVertifyFragment extends BackHandledFragment implements CustomTopNavigationBarView.TopNavitionButtonClickListener {


	@Override
	public void onResume() {
		super.onResume();
	}

	@ViewInject(R.id.editText1)
	private EditText et_phoneNumber;

	@ViewInject(R.id.rb_sendcode)
	private RadioButton rb_sendcode;

	@ViewInject(R.id.rb_shareSubmitbtn)
	private RadioButton rb_shareSubmitbtn;

	@ViewInject(R.id.et_InputGetMoneyNumber)
	private EditText et_InputCodeVertifyNumber;

	/**
	 * Step marker whose background switches to circleshape once the server reports that a code was
	 * sent.
	 */
	@ViewInject(R.id.TextView01)
	private TextView secondestep;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forgetpassword_vertify, null);
		ViewUtils.inject(this, view);
		ViewHelper.setNavigationView(ForgetPasswordAndVertifyFragment.this, view, "忘记密码", getActivity(), R.id.loginbtn);
		rb_sendcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getVertifyCode();

			}
		});

		rb_shareSubmitbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a numeric code is sent; anything else, including an empty field, shows a
				// toast and sends no request.
				if (TextUtil.isNumber(et_InputCodeVertifyNumber.getText().toString().trim())) {
					submitCode();
				} else {
					ToastUtil.showToast(getActivity(), "请输入正确的验证码");
				}

			}
		});

		// 这句是重点,空的触摸事件,实现拦截实现相对布局的穿透
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	/**
	 * 获取短信验证码
	 */
	private void getVertifyCode() {
		// With no network nothing is sent.
		if (!ConnectivityUtil.checkNetwork(getActivity())) {
			return;
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("clientOs", "0");
			map.put("isAgree", "true");
			map.put("type", "1");
			// The phone number is read from the field at click time and is not checked here before
			// sending.
			map.put("phoneNumber", et_phoneNumber.getText().toString().trim());

			JsonObjectPostRequest request = new JsonObjectPostRequest("https://api.app-backend.example/Api/Public/getcode", new Response.Listener<JSONObject>() {
				@SuppressLint("NewApi")
				@Override
				public void onResponse(JSONObject response) {
					try {
						int status = Integer.parseInt(response.getString("status"));
						// Status 200 marks the second step and confirms the code was sent. Status
						// 10000 shows a generic system-error toast, and any other status shows the
						// server's message.
						if (status == 200) {
							secondestep.setBackgroundDrawable(getResources().getDrawable(R.drawable.circleshape));
							ToastUtil.showToast(getActivity(), "获取成功，忘记密码的验证码已发送至您的手机");
						} else if (Integer.parseInt(response.getString("status")) == 10000) {
							ToastUtil.showToast(getActivity(), "系统异常");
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

	/**
	 * 提交验证码
	 */
	private void submitCode() {
		if (!ConnectivityUtil.checkNetwork(getActivity())) {
			return;
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// The phone number is read from the field again at submit time rather than remembered
			// from getVertifyCode, so the request uses whatever the field holds now.
			map.put("verifyRandomCode", et_InputCodeVertifyNumber.getText().toString().trim());
			map.put("type", "1");
			map.put("phoneNumber", et_phoneNumber.getText().toString().trim());

			JsonObjectPostRequest request = new JsonObjectPostRequest("https://api.app-backend.example/Api/Public/inputcode", new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						int status = Integer.parseInt(response.getString("status"));
						if (status == 200) {
							ToastUtil.showToast(getActivity(), "验证码验证成功");
							// The number forwarded to the next fragment is read from the field
							// once more when the reply arrives.
							ViewHelper.loadFragmentwithString(R.id.forgetpassword, new ForgetSetPasswordFragment(), getActivity(), "phoneNumber", et_phoneNumber.getText().toString().trim());
						} else {
							// On failure two toasts are shown in turn: a generic retry message,
							// then the server's message.
							ToastUtil.showToast(getActivity(), "验证失败，请重新尝试");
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
	public void requestBtnListener(String Msg) {
		// Msg is ignored; any navigation bar button press opens LoginActivity.
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false.
		return false;
	}

}
