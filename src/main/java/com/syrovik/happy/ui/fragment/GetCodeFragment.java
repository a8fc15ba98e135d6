/*
 * Books an appointment with a merchant through one of two forms, picked by HappyApp.loginFlag. The
 * logged-in form sends the stored phone, user id and token. The logged-out form first asks the
 * server to text a verification code, then submits that code with the typed phone and stores the
 * user the server returns. Dates come from the picker popup as DatePickEvent posts over EventBus
 * and are relayed through handler to both date labels. The static clickFlag and recLen, driven by
 * timer and task, throttle repeat code requests after a 10008 reply.
 */
package com.syrovik.happy.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.DatePickEvent;
import com.syrovik.happy.model.User;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.syrovik.happy.wheelview.DatePickerPopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约商家并获取验证码界面
 */
public class GetCodeFragment extends BackHandledFragment implements 
CustomTopNavigationBarView.TopNavitionButtonClickListener, View.OnClickListener{

	@ViewInject(R.id.ll_datepcik)
	private LinearLayout ll_datepcik;
	//未登录布局
	@ViewInject(R.id.sc_notloginLayout)
	private ScrollView sc_notloginLayout;
	//已登录布局
	@ViewInject(R.id.sc_loginLayout)
	private ScrollView sc_loginLayout;
	@ViewInject(R.id.markday_text)
	private TextView markday_text;
	@ViewInject(R.id.ask_editext)
	private EditText ask_editext;
	//立即提交按钮（登录后）
	@ViewInject(R.id.rb_subgetcode)
	private RadioButton rb_subgetcode;
	//立即提交按钮（未登录）
	@ViewInject(R.id.rb_subgetcodenot)
	private RadioButton rb_subgetcodenot;
	//未登录 获取验证码按钮
	@ViewInject(R.id.btn_getcodenot)
	private RadioButton btn_getcodenot;
	//点击登录文本框
	@ViewInject(R.id.rl_notlogintext)
	private RelativeLayout rl_notlogintext;
	@ViewInject(R.id.name_editext)
	private EditText name_editext;
	@ViewInject(R.id.phone_editext)
	private EditText phone_editext;
	@ViewInject(R.id.ll_datepciknot)
	private LinearLayout ll_datepciknot;
	@ViewInject(R.id.markday_textnot)
	private TextView markday_textnot;
	@ViewInject(R.id.name_editextnot)
	private EditText name_editextnot;
	@ViewInject(R.id.phone_editextnot)
	private EditText phone_editextnot;
	@ViewInject(R.id.vertifycode_editextnot)
	private EditText vertifycode_editextnot;
	@ViewInject(R.id.ask_editextnot)
	private EditText ask_editextnot;

	@ViewInject(R.id.tv_sellernametop)
	private TextView tv_sellernametop;
	@ViewInject(R.id.tvsellername)
	private TextView tvsellername;
	@ViewInject(R.id.tvsellernamenot)
	private TextView tvsellernamenot;
	/**
	 * 商家ID
	 */
	private String sellerId;
	@ViewInject(R.id.tv_detailbxrate)
	private TextView tv_detailbxrate;
	@ViewInject(R.id.tv_detailbxratenot)
	private TextView tv_detailbxratenot;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	private String msg;
	/**
	 * The what code for date messages; handleMessage acts only on messages carrying this value.
	 */
	private static final int MARKDAY_TEXT = 0;
	/**
	 * Static, so every instance shares it: set true only by a 10008 reply to the code request, and
	 * reset in onResume and onStop, so leaving the screen lifts the throttle.
	 */
	static boolean clickFlag = false;
	/**
	 * Seconds left in the throttle, also static; startCountdown sets it to 150 and task lowers it
	 * by one each second.
	 */
	private static int recLen = 150; 
	@Override
	public boolean onBackPressed() {
		return false;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//bind event Bus
		View view = inflater.inflate(R.layout.fragment_reiburse_getcode, null);
		// Fills every @ViewInject field from view; each later use of those fields depends on this
		// running first.
		ViewUtils.inject(this, view);
		// Registered here and unregistered in onDestroy, so date events keep arriving while the
		// fragment is stopped; a view made again from the back stack finds it registered already.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		ViewHelper.setNavigationViewNoButton(view, "我要预约", getActivity(),
				4);		
		// Shows one of the two forms; onResume runs the same check again, so a change to
		// HappyApp.loginFlag made while the screen was away shows on return.
		if(HappyApp.loginFlag==false){
			sc_loginLayout.setVisibility(View.GONE);
			sc_notloginLayout.setVisibility(View.VISIBLE);
		}else if(HappyApp.loginFlag==true){
			sc_notloginLayout.setVisibility(View.GONE);
			sc_loginLayout.setVisibility(View.VISIBLE);
		}
		// Phone keypad for the phone field and digits for the code field.
		phone_editextnot.setInputType(InputType.TYPE_CLASS_PHONE);
		vertifycode_editextnot.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Returning true consumes every touch on the root, so taps don't reach views lying under
		// this layout.
		view.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	/**
	 * EventBus calls this off the main thread, so the picked date text is wrapped in a
	 * MARKDAY_TEXT message for handler instead of being set on the views here.
	 */
	public void onEventBackgroundThread(DatePickEvent event){
        Message message = handler.obtainMessage();
        message.obj = event.getMsg();
		message.what=MARKDAY_TEXT;
		handler.sendMessage(message);
	}


	/**
	 * 接收到消息加载数据跟新到UI
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both labels get the same text, so the form that is showing, or one shown later,
			// already holds the date.
			if(msg.what==MARKDAY_TEXT){
				markday_textnot.setText((String)msg.obj);
				markday_text.setText((String)msg.obj);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.e("onResume", "onResume");
		Log.e("clickFlag", ""+clickFlag);
		// Coming back to the screen clears any running throttle, so the next code tap sends at
		// once.
		clickFlag=false;
		rl_notlogintext.setOnClickListener(this);
		ll_datepcik.setOnClickListener(this);
		ll_datepciknot.setOnClickListener(this);
		rb_subgetcode.setOnClickListener(this);
		rb_subgetcodenot.setOnClickListener(this);
		btn_getcodenot.setOnClickListener(this);
		if(HappyApp.loginFlag==false){
			sc_loginLayout.setVisibility(View.GONE);
			sc_notloginLayout.setVisibility(View.VISIBLE);
		}else if(HappyApp.loginFlag==true){
			sc_notloginLayout.setVisibility(View.GONE);
			sc_loginLayout.setVisibility(View.VISIBLE);
		}

		// Without arguments sellerId stays null and the labels keep their layout text.
		if(getArguments()!=null){
			//获得商家Id
			sellerId = getArguments().getString
					("sellerId");

			if(HappyApp.loginFlag){
				if(getArguments()!=null){
					//设置发送人 
					if(getArguments().getString("userName")!=null&&!"".equals(
							getArguments().getString("userName"))){
						name_editext.setText(getArguments().getString("userName"));
					}else{
						name_editext.setText("");
					}
					// The logged-in form shows the phone saved with the login info, not one the
					// user types.
					tv_phone.setText(SharePreferencesUtil.getLoginInfo
							(getActivity()).phoneNumber);
					// An empty or missing merchant name shows a fixed placeholder in the logged-in
					// form; the logged-out label below takes the raw value.
					if(getArguments().getString("sellerName")!=null&&!"".equals(
							getArguments().getString("sellerName"))){
						tvsellername.setText(getArguments().getString("sellerName"));
					}else{
						tvsellername.setText("未知商家名");
					}
					//已登录状态 报销比例
					if( getArguments().getString
							("reimburseRate").contains("%")){
						tv_detailbxrate.setText(getArguments().getString("reimburseRate"));
					}else{
						tv_detailbxrate.setText(
								getArguments().getString("reimburseRate")+"%");
					}
				}
			}
			//未登录 商家名 报销比例
			tvsellernamenot.setText(getArguments().getString("sellerName"));
			// A "%" is added only when it is missing, so "30" shows as "30%" and "30%" stays as
			// is. contains is called directly on the value, so any arguments bundle is expected to
			// carry reimburseRate.
			if(getArguments().getString("reimburseRate").contains("%")){
				tv_detailbxratenot.setText(getArguments().getString("reimburseRate"));
			}else{
				tv_detailbxratenot.setText(getArguments().getString("reimburseRate")+"%");
			}
		}


	}
	@Override
	public void onStop() {
		super.onStop();
		clickFlag=false;
		Log.e("onStop", "onStop");
		Log.e("clickFlag", ""+clickFlag);
	}
	@Override
	public void requestBtnListener(String what) {


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreateView; cancelling timer stops any countdown, so task
		// posts no more ticks.
		EventBus.getDefault().unregister(this);
		timer.cancel();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//显示日期选择框
		case R.id.ll_datepcik:
			showWindows(ll_datepcik);
			break;
			//（已登录）立即提交发送短信
		case R.id.rb_subgetcode:	
			if(getActivity()!=null&&ConnectivityUtil.checkNetwork(getActivity())){
				// Checks run in order and the first failure shows a toast and stops; the request
				// is sent only when a name and a date are both present.
				if("".equals(name_editext.getText().toString().trim())){
					ToastUtil.showToast(getActivity(), "请填写接收人姓名");	
				}else if("点击选择预约日期".equals(markday_text.getText())||"".equals(markday_text.getText())){
					ToastUtil.showToast(getActivity(), "请选择预约日期");	
				}else{
					login_getCode();
				}
			}
			break;
			//（未登录）跳转到登录页面
		case R.id.rl_notlogintext:
			// onResume reruns on return from LoginActivity and switches forms if the login flag
			// changed.
			getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
			break;
			//（未登录）获取验证码
		case R.id.btn_getcodenot:
			if(getActivity()!=null&&ConnectivityUtil.checkNetwork(getActivity())){
				// An empty field or one still holding the prompt text counts as missing, and only
				// a number passing TextUtil.isPhoneNumber goes on.
				if("请填写接收验证码手机".equals(phone_editextnot.getText().toString())||"".equals(phone_editextnot.getText().toString())){
					ToastUtil.showToast(getActivity(), "请填写接收验证码的手机号码");	
				}else if(!TextUtil.isPhoneNumber(phone_editextnot.getText().toString().trim())){
					ToastUtil.showToast(getActivity(), "手机格式不正确");
				}else if(clickFlag){
					if(recLen>0){
						ToastUtil.showToast(getActivity(), "已点击获取验证码，请在"+recLen+"秒后重试!");
					}else{
						clickFlag=false;
						HashMap<String,String> hashMap = new HashMap<String, String>();
						hashMap.put("mobile", phone_editextnot.getText().toString().trim());
						JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest
								("https://api.appointment.example/Api/Merchan/sendnotereceive",new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											// Only statuses 200 and 10008 get handling: 10008
											// shows the server message and starts the 150-second
											// throttle. Other statuses, parse failures and network
											// errors show nothing.
											if(Integer.parseInt(response.getString("status"))==200){
												ToastUtil.showToast(getActivity(), "获取成功，验证码短信已发送至您的手机");

											}else if(Integer.parseInt(response.getString("status"))==10008){
												ToastUtil.showToast(getActivity(), response.getString("message"));
												clickFlag=true;
												startCountdown();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}catch (NullPointerException e) {
											e.printStackTrace();
										}catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
									}
								},hashMap);
						// Queued on Httphelper's shared queue; the reply arrives later through the
						// listener above.
						Httphelper.getQueue().add(jsonObjectPostRequest);
					}
				}else{
					// Plain path with no throttle running; the request is the same as the one
					// above.
					HashMap<String,String> hashMap = new HashMap<String, String>();
					hashMap.put("mobile", phone_editextnot.getText().toString().trim());
					JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest
							("https://api.appointment.example/Api/Merchan/sendnotereceive",new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										if(Integer.parseInt(response.getString("status"))==200){
											ToastUtil.showToast(getActivity(), "获取成功，验证码短信已发送至您的手机");

										}else if(Integer.parseInt(response.getString("status"))==10008){
											ToastUtil.showToast(getActivity(), response.getString("message"));
											clickFlag=true;
											startCountdown();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}catch (NullPointerException e) {
										e.printStackTrace();
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							},hashMap);
					Httphelper.getQueue().add(jsonObjectPostRequest);
				}
			}
			break;
			//（未登录）显示日期选择框
		case R.id.ll_datepciknot:
			showWindows(ll_datepciknot);
			break;
			//（未登录）立即提交
		case R.id.rb_subgetcodenot:
			if(getActivity()!=null&&ConnectivityUtil.checkNetwork(getActivity())){
				// Checks name, date, phone, phone format and code in that order, and the first
				// failure toasts and stops before anything is sent.
				if("".equals(name_editextnot.getText().toString().trim())){
					ToastUtil.showToast(getActivity(), "请填写接收人姓名");	
				}else if("点击选择预约日期".equals(markday_textnot.getText().toString())||"".equals(markday_textnot.getText())){
					ToastUtil.showToast(getActivity(), "请选择预约日期");	
				}else if("请填写接收验证码手机".equals(phone_editextnot.getText().toString())||"".equals(phone_editextnot.getText().toString())){
					ToastUtil.showToast(getActivity(), "请填写接收验证码的手机号码");	
				}else if(!TextUtil.isPhoneNumber(phone_editextnot.getText().toString().trim())){
					ToastUtil.showToast(getActivity(), "手机格式不正确");
				}else if("请填写手机验证码".equals(vertifycode_editextnot.getText().toString())||"".equals(vertifycode_editextnot.getText().toString())){
					ToastUtil.showToast(getActivity(), "请填写接收到的验证码");	
				}else{
					notLogin_getCode();
					// The phone is remembered with an empty second value as soon as the request is
					// queued, before any reply comes back.
					SharePreferencesUtil.RememberLoginInfo(getActivity(),phone_editextnot.getText().toString().trim(),"");
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 已登录请求服务器获取验证码接口
	 */
	private void login_getCode(){
		// Phone, user id and token come from stored preferences rather than the form; only the
		// name, the extra note and the date are read from the views.
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("sellerId",sellerId);// sellerId 商家Id
		hashMap.put("phoneNumber", SharePreferencesUtil.getLoginInfo(
				getActivity()).phoneNumber);//phoneNumber 电话号码
		hashMap.put("userName", name_editext.getText().toString().trim());//userName 用户名
		hashMap.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);//userId 用户id
		hashMap.put("extrasContent", ask_editext.getText().toString().trim());//extrasContent
		hashMap.put("token", SharePreferencesUtil.getUser(getActivity()).token);//token
		// The date label's text is turned into the server's time value by TextUtil.getTime.
		hashMap.put("subTime", TextUtil.getTime(markday_text.getText().toString()));//预约日期
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				"https://api.appointment.example/Api/Merchan/getreceivecode",new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("fr", response.toString());
							// A 200 marks the app logged in and leaves the screen, a 202 goes to
							// ConnectivityUtil.checkToken, and any other status shows the server
							// message.
							if(Integer.parseInt(response.getString("status"))==200){
								ToastUtil.showToast(getActivity(), "获取成功，短信已发送至您的手机");
								//标记登录 刷新页面
								HappyApp.loginFlag=true;
								HappyApp.loadFlag=true;		
								// Leaves this screen after both flags are set, so whatever reads
								// HappyApp.loadFlag sees the change.
								getFragmentManager().popBackStack();
							}else if(Integer.parseInt(response.getString
									("status"))==202){
								ConnectivityUtil.checkToken(getActivity());
							}else{
								ToastUtil.showToast(getActivity(), response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch (NullPointerException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				},hashMap);
		Httphelper.getQueue().add(jsonObjectPostRequest);
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.e("onPause", "onPause");
	}
	/**
	 * 未登录请求获取验证码
	 */
	private void notLogin_getCode(){
		// The logged-out request carries the texted verifyCode and the typed phone in place of a
		// userId and token.
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("sellerId",sellerId);// sellerId 商家Id
		hashMap.put("verifyCode", vertifycode_editextnot.getText().toString().trim());//验证码
		hashMap.put("phoneNumber", phone_editextnot.getText().toString().trim());//phoneNumber 电话号码
		hashMap.put("userName", name_editextnot.getText().toString().trim());//userName 用户名
		hashMap.put("extrasContent", ask_editextnot.getText().toString().trim());//extrasContent
		hashMap.put("subTime", TextUtil.getTime(markday_textnot.getText().toString()));//预约日期
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				"https://api.appointment.example/Api/Merchan/getreceivecode",new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("fr", response.toString());
							if(Integer.parseInt(response.getString("status"))==200){
								ToastUtil.showToast(getActivity(), "获取成功，短信已发送至您的手机");
								// The user is stored only while an activity is present; the back
								// stack is popped either way.
								if(getActivity()!=null){
									//请求接口 得到信息， loginFlag标记为true 代表登录成功
									HappyApp.loginFlag=true;
									//刷新页面
									HappyApp.loadFlag=true;	
									//清理上一次登录的信息
									if(SharePreferencesUtil.getUser(getActivity())!=null){
										// Any stored user is cleared before the new one is
										// written, so values from the old account don't mix with
										// the new one.
										SharePreferencesUtil.clearUser(getActivity());
									}
									//用返回数据创建新的user
									User user = new User();
									// data must hold token, userId and type. A missing key throws
									// JSONException, which the catch below takes after the flags
									// were already set and the old user cleared.
									user.token=response.getJSONObject("data").getString("token");
									user.userId=response.getJSONObject("data").getString("userId");
									user.type=response.getJSONObject("data").getString("type");
									//保存新的用户信息和token到sharepreferences存储中
									SharePreferencesUtil.RememberUser(getActivity(), user);
									SharePreferencesUtil.RemenberPresiousToken(getActivity(),user);
								}
								// Runs on every 200, once the activity check above is done.
								getFragmentManager().popBackStack();
							}else{
								ToastUtil.showToast(getActivity(), response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch (NullPointerException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				},hashMap);
		Httphelper.getQueue().add(jsonObjectPostRequest);
	}
	/**
	 * 选择预约时间
	 * @param v 定位弹出框位置的视图
	 */
	private void showWindows(View v) {
		// The picker starts from the current moment, passed as a yyyyMMddHHmmss string.
		Date date = new Date();
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		DatePickerPopWindow datePopWindow = new DatePickerPopWindow(
				getActivity(), df.format(date));
		//弹出框显示时降低窗口亮度，弹出框居中显示
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Half alpha dims the window behind the popup while it is open.
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);
		datePopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		// The dismiss listener puts alpha back to 1.0 however the popup closes.
		datePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				//改变窗口透明度 关闭弹出框后界面修改为全亮度
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Counts down from 150 again on a new timer: a cancelled Timer, or a TimerTask once scheduled,
	 * can't be scheduled again, so each countdown runs task's ticks through a task of its own.
	 */
	private void startCountdown() {
		// Every 10008 reply restarts the throttle at the full 150 seconds.
		recLen = 150;
		// The old timer is stopped first, so two countdowns never tick against the same recLen.
		timer.cancel();
		timer = new Timer();
		// Zero delay, then a tick every 1000 ms. The first tick takes recLen from 150 to 149 at
		// once, so it reaches 0 about 149 seconds later, and task then cancels whichever timer the
		// field holds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		}, 0, 1000);
	}

	Timer timer = new Timer();
	/**
	 * Never scheduled itself; each countdown's wrapper calls its run once per tick.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Ticks do nothing while the fragment has no activity, so recLen stops falling until
			// one is attached again.
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The decrement runs on the UI thread, the same thread onClick reads
						// recLen on.
						recLen--;  
						if (recLen == 0) {
							// Stopping at 0 leaves recLen at 0, which lets the next tap on the
							// code button clear clickFlag and send.
							timer.cancel();
						} 	
					}
				});
			} 
		}   
	};   
}
