/*
 * Second registration step: the user enters a numeric verification code, which is checked against
 * the phone number from the "phoneNumber" argument. Submitting posts the code, that number and
 * type "0" to the inputcode endpoint. A 200 reply replaces the content of R.id.register2 with
 * RegisterSetPasswordFragment, passing the same phone number on. Status 10008 goes through
 * mHandler to a fixed wrong-code toast. Other statuses show the server message, and request errors
 * show the Volley error message. The top bar's right button opens LoginActivity.
 */
package com.syrovik.happy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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

/**
 * 
 * 类名： RegisterInputVertifyCodeFragment  
 *功能：注册输入验证码界面
 */
public class RegisterInputVertifyCodeFragment extends BackHandledFragment implements CustomTopNavigationBarView.TopNavitionButtonClickListener{
	
	//提交验证码按钮
	@ViewInject(R.id.rb_shareSubmitbtn)
	private RadioButton rb_shareSubmitbtn;
	//输入验证码输入框
	@ViewInject(R.id.et_InputGetMoneyNumber)
	private EditText et_InputCodeVertifyNumber;
	//父布局
	@ViewInject(R.id.register2)
	private RelativeLayout register2;
	//电话号码
	String phoneNuber;
	//常量
	protected final static int FAIL_GET_DATA = 0;
	//初始化碎片界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registerinputvertify, null);
		//找到相应的view并注册
		ViewUtils.inject(this, view);
		// Without arguments, phoneNuber stays null and is sent that way in the request.
		if (getArguments()!=null) {
			phoneNuber=getArguments().getString("phoneNumber");
		}
		ViewHelper.setNavigationView(this, view, "注册", getActivity(), R.id.loginbtn);
		// Consumes all touches on the root layout so they do not reach views underneath.
		register2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		//只允许输入数字
		et_InputCodeVertifyNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		rb_shareSubmitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断输入的是否是数字
				if (TextUtil.isNumber(et_InputCodeVertifyNumber.getText().toString().trim())) {
					submitCode();
				}
				else {
					ToastUtil.showToast(getActivity(), "请输入正确的验证码");
				}
			}
		});

		return view;
	}

	//提交验证码进行验证
	private void submitCode() {
		//检测网络是否连接
		if(ConnectivityUtil.checkNetwork(getActivity()))
		{
			//保存提交的数据
			HashMap<String, String> data=new HashMap<String, String>();
			// The code is sent trimmed, which is the same value that passed the isNumber check.
			data.put("verifyRandomCode", et_InputCodeVertifyNumber.getText().toString().trim());
			data.put("type", "0");
			data.put("phoneNumber",phoneNuber);
			//自定义的一个网络连接请求类
			JsonObjectPostRequest request =new JsonObjectPostRequest("https://api.happy-sample.example/Api/Public/inputcode", new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						//如果status=200表示成功
						if(Integer.parseInt(response.getString("status"))==200)
						{
							ToastUtil.showToast(getActivity(), "验证成功");
							//跳转至设置密码的Fragment
							ViewHelper.loadFragmentwithString(R.id.register2, new RegisterSetPasswordFragment(), getActivity(), "phoneNumber", phoneNuber);
						}
						else if (response.getInt("status")==10008) {
							Message msg =mHandler.obtainMessage();
							msg.what=FAIL_GET_DATA;
							mHandler.sendMessage(msg);
						}
						else {
							//显示网络连接返回的信息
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
					ToastUtil.showToast(getActivity(), error.getMessage());
				}
			}, data);
			//将请求加入网络连接队列
			Httphelper.getQueue().add(request);
		}
		
	}
	/**
	 * Created along with the fragment instance, so it already exists when submitCode's callback
	 * posts to it. Only FAIL_GET_DATA is handled, and other what values do nothing.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAIL_GET_DATA:
				ToastUtil.showToast(getActivity(), "验证码错误");
				break;

			}
            
        }
		};
		
	@Override
	public boolean onBackPressed() {
		return false;
	}
	/**
	 * 右侧按钮：跳转到登录界面
	 */
	@Override
	public void requestBtnListener(String btnName) {
		// btnName is ignored, so any right-button press opens LoginActivity.
		startActivity(new Intent(getActivity(),LoginActivity.class));
		
	}
}
