/*
 * Changes the user's password: local checks make sure all three fields are filled and the two new
 * entries match, then a POST sends the old and new passwords with the stored user id and token. On
 * status 200 the stored user is cleared and LoginActivity is started. Status 202 goes to the
 * shared token check, other statuses show the server's message, and network errors give no
 * feedback.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.LengthWatcher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordFragment extends BackHandledFragment{
	@ViewInject(R.id.et_oldpsw)
	private EditText et_oldpsw;
	@ViewInject(R.id.et_newpsw)
	private EditText et_newpsw;
	@ViewInject(R.id.et_newpsw2)
	private EditText et_newpsw2;
	@ViewInject(R.id.rb_modifypsw)
	private RadioButton rb_modifypsw;
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_modifypassword, null);
		ViewHelper.setNavigationViewNoButton(view,"修改密码",getActivity(),0);
		ViewUtils.inject(this, view);
		// Each of the three fields gets the same LengthWatcher settings.
		et_oldpsw.addTextChangedListener(new LengthWatcher(22, 6, et_oldpsw, getActivity()));
		et_newpsw.addTextChangedListener(new LengthWatcher(22, 6, et_newpsw, getActivity()));
		et_newpsw2.addTextChangedListener(new LengthWatcher(22, 6, et_newpsw2, getActivity()));
		//提交新密码
		rb_modifypsw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, which shows a toast; they
				// compare the untrimmed text, while the request trims it.
				if("".equals(et_oldpsw.getText().toString())){
					ToastUtil.showToast(getActivity(), "请输入旧密码");
				}else if("".equals(et_newpsw.getText().toString())){
					ToastUtil.showToast(getActivity(), "请输入新密码");
				}else if("".equals(et_newpsw2.getText().toString())){
					ToastUtil.showToast(getActivity(), "请重复输入新密码");
				}else if(!et_newpsw.getText().toString().equals(et_newpsw2.getText().toString())){
					ToastUtil.showToast(getActivity(), "两次输入的密码不一致");
				}else{
					subModifyPsw();
				}
			}
		});
		// Consumes touches so they do not reach views underneath.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}
	
	private void subModifyPsw(){
		if(ConnectivityUtil.checkNetwork(getActivity())){
			String url="https://api.appserver.example/Api/Member/changepwd";
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("oldpassword", et_oldpsw.getText().toString().trim());
			// The new password is taken from the repeat field, which the click handler has already
			// checked against the first field.
			map.put("newpassword", et_newpsw2.getText().toString().trim());
			// The stored user is read once for the id and once for the token; a missing user makes
			// these calls throw before any request is sent.
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest=new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					 
					try {
						if(Integer.parseInt(response.getString("status")) == 200){
							ToastUtil.showToast(getActivity(), "改密成功");
							// Clears the stored user only if one is present, then opens the login
							// screen. The current activity is not finished here.
							if(SharePreferencesUtil.getUser(getActivity())!=null){
								SharePreferencesUtil.clearUser(getActivity());
								getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
							}
						}else if(Integer.parseInt(response.getString("status")) == 202){
							ConnectivityUtil.checkToken(getActivity());
				     }else{
							ToastUtil.showToast(getActivity(), response.getString("message"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}catch(NullPointerException e1){
						e1.printStackTrace();
					}catch(Exception e1){
						e1.printStackTrace();
					}
					
				}
			}, new Response.ErrorListener() {

				// Network errors are ignored, so the user sees no message.
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			},map);
			Httphelper.getQueue().add(postRequest);
		}
	}
}
