/*
 * Shows the stored user's profile. When the view is created, it posts the saved user id and token
 * to the privatemsg endpoint. On a 200 reply it turns the "data" object into a PrivateData and
 * passes it to a Handler, which fills six text views. The request callback and the view code meet
 * only through that Handler message, with what set to 0. A 202 reply goes to
 * ConnectivityUtil.checkToken, and any other status toasts the server's message.
 */
package com.syrovik.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.PrivateData;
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

public class PrivateDataFragment extends BackHandledFragment{
	/**
	 * Bound to R.id.tv_contents, but the handler uses it to show the phone number.
	 */
	@ViewInject(R.id.tv_contents)
	private TextView tv_userphone;
	@ViewInject(R.id.tv_username)
	private TextView tv_username;
	/**
	 * Bound to R.id.tv_good, but the handler uses it to show the address.
	 */
	@ViewInject(R.id.tv_good)
	private TextView tv_address;
	@ViewInject(R.id.tv_usermail)
	private TextView tv_usermail;
	@ViewInject(R.id.tv_bankcard)
	private TextView tv_bankcard;
	@ViewInject(R.id.tv_vertifystate)
	private TextView tv_vertifystate;
	@ViewInject(R.id.privatedata)
	private RelativeLayout privatedata;
	/**
	 * Carries the parsed PrivateData from the request callback to the view code; it is assigned in
	 * onCreateView.
	 */
	private Handler handler;
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

    //初始化碎片界面	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view;
		view=inflater.inflate(R.layout.fragment_privatedata, null);
		ViewUtils.inject(this, view);
		ViewHelper.setNavigationViewNoButton(view, "个人资料", getActivity(), 0);
		// This only queues the request; its reply callback calls handler, which is assigned just
		// below in the same method.
		initData();
		handler=new Handler(){
			
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// For what 0, msg.obj is always the PrivateData built in initData's success
				// branch.
				PrivateData privatedata= (PrivateData) msg.obj;
				switch (msg.what) {
				case 0:
					// A null or empty field sets the view to an empty string rather than keeping
					// any older text; the five blocks below follow the same rule.
					if (!"".equals(privatedata.userAddress)&&privatedata.userAddress!=null) { 
						tv_address.setText(privatedata.userAddress);
					} else {
						tv_address.setText("");
					}
				
					if (!"".equals(privatedata.userName)&&privatedata.userName!=null) { 
						tv_username.setText(privatedata.userName);
					} else {
						tv_username.setText("");
					}
				
					if (!"".equals(privatedata.bankCard)&&privatedata.bankCard!=null) { 
						tv_bankcard.setText(privatedata.bankCard);
					} else {
						tv_bankcard.setText("");
					}
				
					if (!"".equals(privatedata.userPhoneNumber)&&privatedata.userPhoneNumber!=null) { 
						tv_userphone.setText(privatedata.userPhoneNumber);
					} else {
						tv_userphone.setText("");
					}
				
					if (!"".equals(privatedata.userEmail)&&privatedata.userEmail!=null) { 
						tv_usermail.setText(privatedata.userEmail);
					} else {
						tv_usermail.setText("");
					}
				
					// The state codes map as "0" 未认证, "1" 已认证, "2" 审核中 and "3" 未通过. For example,
					// "2" shows 审核中, while a value such as "5" matches no branch and leaves the
					// view's text unchanged.
					if (!"".equals(privatedata.bankVertifyState)&&privatedata.bankVertifyState!=null) { 
						if ("0".equals(privatedata.bankVertifyState)) {
							tv_vertifystate.setText("未认证");
						} else if("1".equals(privatedata.bankVertifyState))
						{
							tv_vertifystate.setText("已认证");
						}else if("2".equals(privatedata.bankVertifyState))
						{
							tv_vertifystate.setText("审核中");
						}else if("3".equals(privatedata.bankVertifyState))
						{
							tv_vertifystate.setText("未通过");
						}
					} else {
						tv_vertifystate.setText("");
					}
				
					break;

				default:
					break;
				}
			}
			
			
		};
		// Returning true consumes every touch on the root layout, so taps do not pass through to
		// views beneath this fragment.
		privatedata.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	//初始化数据
	private void initData() {
		// Without a network connection no request is sent and the fields keep their layout text.
		if(ConnectivityUtil.checkNetwork(getActivity()))
		{
	
			HashMap<String, String> data=new HashMap<String, String>();
			// userId and token both come from the user saved in shared preferences; the server
			// needs both to identify the caller.
			data.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			data.put("type", "object");
			data.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			//自定义的网络连接请求类
			JsonObjectPostRequest request =new JsonObjectPostRequest("https://api.happy-sample.example/Api/Member/privatemsg", new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// The status is read as a string and parsed. A non-numeric status throws
						// NumberFormatException, which the last catch only prints.
						if(Integer.parseInt(response.getString("status"))==200)
						{
							// The response variable is reassigned to the inner "data" object, so
							// only that object is mapped to PrivateData.
							response=response.getJSONObject("data");
							PrivateData privatedata= JsonUtil.toObject(response.toString(), PrivateData.class);
							Message msg =handler.obtainMessage();
							msg.what=0;
							msg.obj=privatedata;
							handler.sendMessage(msg);
                    
						}else if (Integer.parseInt(response.getString("status"))==202) {
							ConnectivityUtil.checkToken(getActivity());
							
							
						}else {
							ToastUtil.showToast(getActivity(), response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					catch(NullPointerException e)
					{
						e.printStackTrace();
					}	
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				// Request errors are ignored, and the fields stay as they were.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}, data);
			// The request runs asynchronously on the shared queue, and onResponse fires when the
			// reply arrives.
			Httphelper.getQueue().add(request);
		}
	}
}
