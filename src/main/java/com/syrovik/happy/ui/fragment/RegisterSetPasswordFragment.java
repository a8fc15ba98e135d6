/*
 * Final registration step: it takes a password typed twice plus an optional invite code. It posts
 * them with the phone number from the "phoneNumber" argument and type "0" to the setpassword
 * endpoint. Submitting requires both fields to be non-empty after trimming and equal, so "abc123"
 * and "abc123 " count as the same password. On a 200 reply it posts
 * RegisterFinishEvent("registerfinish") on the default EventBus and pops the back stack. Other
 * statuses toast a failure and the server message.
 */
package com.syrovik.happy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.RegisterFinishEvent;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.syrovik.happy.view.LengthWatcher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//设置密码的碎片界面
public class RegisterSetPasswordFragment extends BackHandledFragment implements CustomTopNavigationBarView.TopNavitionButtonClickListener {

	//父布局
	@ViewInject(R.id.setpass)
	private RelativeLayout setpass;
	//密码输入框
	@ViewInject(R.id.et_InputGetMoneyNumber)
	private EditText et_password;
	//密码重复输入框
	@ViewInject(R.id.editText1)
	private EditText et_passwordAgain;
	//提交按钮
	@ViewInject(R.id.rb_shareSubmitbtn)
	private RadioButton rb_shareSubmitbtn;
	//邀请码
	@ViewInject(R.id.et_inviteNumber)
	private EditText et_inviteNumber;
	/**
	 * Taken from the "phoneNumber" argument and sent as is; it stays null if no arguments were
	 * given.
	 */
	String phoneNuber;
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_setpassword, null);
		ViewUtils.inject(this, view);
		if (getArguments()!=null) {
			phoneNuber=getArguments().getString("phoneNumber");
		}
		ViewHelper.setNavigationView(this, view, "注册", getActivity(), R.id.loginbtn);
		//设置输入长度
		et_passwordAgain.addTextChangedListener(new LengthWatcher(22,6, et_passwordAgain, getActivity()));
		et_password.addTextChangedListener(new LengthWatcher(22,6, et_password, getActivity()));
		// Consumes touches on the root layout so they do not fall through to views beneath.
		setpass.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		//提交信息
		rb_shareSubmitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The emptiness check runs before the equality check, so two blank fields show
				// 请输入密码 instead of passing as equal.
				if(TextUtil.isEmptyString(et_passwordAgain.getText().toString().trim())||TextUtil.isEmptyString(et_password.getText().toString().trim()))
				{
					ToastUtil.showToast(getActivity(), "请输入密码");
					return;
				}
				if (et_passwordAgain.getText().toString().trim().equals(et_password.getText().toString().trim())) {
					setPassword();
				}
				else {
					ToastUtil.showToast(getActivity(), "两次密码输入不一致");
				}
			}
		});

		return view;
	}

	private void setPassword() {
		
		if(ConnectivityUtil.checkNetwork(getActivity()))
		{
			
			HashMap<String, String> data=new HashMap<String, String>();
			// The trimmed password is sent, which is the same value that was compared against the
			// repeated entry.
			data.put("newPassword", et_password.getText().toString().trim());
			data.put("type", "0");
			if (!"".equals(et_inviteNumber.getText().toString().trim())||et_inviteNumber.getText().toString().trim()!=null) {
				data.put("inviteCode", et_inviteNumber.getText().toString().trim());	
			}
			data.put("phoneNumber",phoneNuber);
			JsonObjectPostRequest request =new JsonObjectPostRequest("https://api.happy-sample.example/Api/Public/setpassword", new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						if(Integer.parseInt(response.getString("status"))==200)
						{
							ToastUtil.showToast(getActivity(), "设置成功");
							// The finish event is posted before the back stack is popped, so
							// subscribers see it while this fragment is still attached.
							EventBus.getDefault().post(new RegisterFinishEvent("registerfinish"));
							// Returns to the previous back-stack entry of the fragment manager.
							getFragmentManager().popBackStack();
						}
						else {
							// A failure shows two toasts in a row: a fixed retry prompt, then the
							// server's message.
							ToastUtil.showToast(getActivity(), "设置失败，请重新尝试");
							ToastUtil.showToast(getActivity(), response.getString("message"));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch(NullPointerException e)
					{
						e.printStackTrace();
					}	
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or server errors surface only as a toast of the Volley error's
					// message.
					ToastUtil.showToast(getActivity(), error.getMessage());
				}
			}, data);
			Httphelper.getQueue().add(request);
		}
		
	}
	/**
	 * 右侧按钮：跳转到登录界面
	 */
	@Override
	public void requestBtnListener(String btnName) {
		// btnName is ignored; any right-button press opens LoginActivity.
		startActivity(new Intent(getActivity(),LoginActivity.class));
	}

}
