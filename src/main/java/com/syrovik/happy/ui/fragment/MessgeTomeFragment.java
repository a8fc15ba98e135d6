/*
 * Lets the user write a message to a seller, whose id comes from the fragment arguments, and POSTs
 * it with the stored user id and token. On success it shows a toast and pops this fragment off the
 * back stack; other statuses and network errors show a toast.
 */
package com.syrovik.happy.ui.fragment;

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
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessgeTomeFragment extends BackHandledFragment{
	/**
	 * Stays null when the fragment has no arguments, and is then sent as null.
	 */
	private String sellerId;
	@ViewInject(R.id.edt_messagecontent)
	private EditText edt_messagecontent;
	@ViewInject(R.id.rb_messgaeSubmitbtn)
	private RadioButton rb_messgaeSubmitbtn;
	
	
	
	
	@Override
	public boolean onBackPressed() {
		
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_messagetome, null);
		ViewUtils.inject(this,view);
		ViewHelper.setNavigationViewNoButton(view,"给我留言",getActivity(),0);
		if(getArguments() != null){
			sellerId = getArguments().getString("sellerId");
		}
		rb_messgaeSubmitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty check uses the untrimmed text, so whitespace-only input passes the
				// check and is sent as an empty string after trimming.
				if("".equals(edt_messagecontent.getText().toString())){
					ToastUtil.showToast(getActivity(), "请输入留言信息");
				}else{
					MessageToMe();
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
	
    private void MessageToMe(){
    	if(ConnectivityUtil.checkNetwork(getActivity())){
    		String url="https://api.appserver.example/Api/Member/mssagetome";
    		HashMap<String, String> map=new HashMap<String, String>();
    		map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
    		map.put("sellerId", sellerId);
    		map.put("messageContent", edt_messagecontent.getText().toString().trim());
    		map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
    		JsonObjectPostRequest postRequest=new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// Reads status with getInt here, while the 202 branch parses the string
						// form.
						if(response.getInt("status")==200){
							ToastUtil.showToast(getActivity(), "留言成功");
							// Returns to the previous screen only after the server accepts the
							// message.
							getFragmentManager().popBackStack();
						}else if(Integer.parseInt(response.getString("status")) == 202){
							ConnectivityUtil.checkToken(getActivity());
				     }else{
							// The server's message is shown with a failure suffix added.
							ToastUtil.showToast(getActivity(), response.getString("message")+"提交留言失败");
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

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network failures get a fixed failure toast.
					ToastUtil.showToast(getActivity(), "提交留言失败");
				}
			},map);
    		Httphelper.getQueue().add(postRequest);
    	}
    }
}
