/*
 * Shows the signed-in user's account page: balances, counts and links to account sub-pages. When
 * the page resumes it picks the navigation bar and the rows to show from the login flag and the
 * stored user type, then posts a request to the member index endpoint. A 200 response is parsed
 * into MineData and passed through the handler to initView, which also wires the click listeners
 * on the first success. Click handling, the filter popup and logout all read the shared mineData
 * field and the static flags. An EventBus subscription refreshes the data when a collection or
 * code event arrives.
 */
package com.syrovik.happy.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.GroupCateAdapter;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.ColletionChangeEvent;
import com.syrovik.happy.interfaces.LogoutEvent;
import com.syrovik.happy.model.MineData;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.util.AnimationUtils;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.syrovik.happy.view.LoginCoverView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every row and as the top-bar button listener, which is used only
 * for logout.
 */
public class MineFragment extends BackHandledFragment implements
		View.OnClickListener, CustomTopNavigationBarView.TopNavitionButtonClickListener {
	/**
	 * Root view from onCreateView, passed to ViewHelper when the navigation bar is set up on each
	 * resume.
	 */
	View views;

	@ViewInject(R.id.mine_layout)
	private RelativeLayout mine_layout;

	// 意见反馈
	@ViewInject(R.id.rl_onlineBack)
	private RelativeLayout rl_onlineBack;

	// 版本说明
	@ViewInject(R.id.rl_versionInfo)
	private RelativeLayout rl_versionInfo;

	// 关于我们
	@ViewInject(R.id.rl_aboutUs)
	private RelativeLayout rl_aboutUs;

	// 分享|我的发布
	@ViewInject(R.id.rl_myShare)
	private RelativeLayout rl_myShare;

	// 标记管理
	@ViewInject(R.id.rl_mark)
	private RelativeLayout rl_mark;

	// 退出登录
	@ViewInject(R.id.iv_logout)
	private ImageView iv_logout;

	// 前去提现
	@ViewInject(R.id.rl_gotoGetMoney)
	private RelativeLayout rl_gotoGetMoney;

	// 变化三角
	@ViewInject(R.id.rb_sanjiao1)
	private RadioButton rb_sanjiao1;

	@ViewInject(R.id.rb_sanjiao2)
	private RadioButton rb_sanjiao2;

	// 我的账户余额
	@ViewInject(R.id.tv)
	private TextView tv_userMoney;

	// 我的账户
	@ViewInject(R.id.tv_use)
	private TextView tv_user;

	// 我的报销码
	@ViewInject(R.id.rl_mycode)
	private RelativeLayout rl_mycode;

	@ViewInject(R.id.view1)
	private View view1;

	@ViewInject(R.id.view2)
	private View view2;

	@ViewInject(R.id.linexiaofei)
	private View linexiaofei;

	@ViewInject(R.id.linemark)
	private View linemark;

	// 点击可报销
	@ViewInject(R.id.xfrl)
	private RelativeLayout xfrl;

	@ViewInject(R.id.tv_xfrl)
	private RelativeLayout tv_xfrl;

	// 加载
	@ViewInject(R.id.refreshimg)
	private RelativeLayout refreshRl;

	// 加载
	@ViewInject(R.id.refreshimg2)
	private ImageView refreshImg;

	private Context context;
	private ListView lv_group;
	private GroupCateAdapter groupAdapter;
	private PopupWindow popupWindow;
	// 全部消费额
	@ViewInject(R.id.tv_xiaofeiNumberss)
	private TextView tv_xiaofeiNumber;
	// 点击可提现添加点击事件
	@ViewInject(R.id.txrl)
	private RelativeLayout txrl;

	@ViewInject(R.id.tv_txrl)
	private RelativeLayout tv_txrl;

	// 已提现金额
	@ViewInject(R.id.tv_getmoneyNumber)
	private TextView tv_getmoneyNumber;
	// 刷新按钮
	@ViewInject(R.id.mayimage1)
	private ImageView refreshbtnimag;
	// 提现按钮
	@ViewInject(R.id.mayimage2)
	private ImageView getmoeybtnimag;
	// 总提现、已提现标题
	@ViewInject(R.id.tv_getmoneyRecordetitle)
	private TextView tv_getmoneyRecordetitle;
	// 可享受的补贴额
	@ViewInject(R.id.tv_bxmoney)
	private TextView tv_bxmoney;
	// 可报销标题
	@ViewInject(R.id.xfRecordetvtitle)
	private TextView xfRecordetvtitle;
	// 消费记录
	@ViewInject(R.id.rl_xiaofeirecord)
	private RelativeLayout rl_xiaofeirecord;
	// 提现记录
	@ViewInject(R.id.rl_getMoneyRecord)
	private RelativeLayout rl_getMoneyRecord;
	// 我的收藏
	@ViewInject(R.id.rl_mycollection)
	private RelativeLayout rl_mycollection;
	// 我的收藏数量
	@ViewInject(R.id.tv_mycollection)
	private TextView tv_mycollection;

	/**
	 * Static reference to the most recently created instance, assigned in onCreateView.
	 */
	public static MineFragment mineFragment;
	// 报销码数量
	@ViewInject(R.id.tv_mycode)
	private TextView tv_mycode;
	// 我的提醒
	@ViewInject(R.id.rl_mymessage)
	private RelativeLayout rl_tipMessage;
	// 我的通知数量
	@ViewInject(R.id.tv_tipNum)
	private TextView tv_tipNum;

	// 留言数量
	@ViewInject(R.id.tv_msg)
	private TextView tv_msg;
	// 我的留言
	@ViewInject(R.id.rl_myleaveMessgae)
	private RelativeLayout rl_myMessage;

	// 修改密码
	@ViewInject(R.id.rl_modityPassword)
	private RelativeLayout rl_modityPassword;
	// 修改手机号码
	@ViewInject(R.id.rl_modifyPhoneNumber)
	private RelativeLayout rl_modifyPhoneNumber;

	// 银行卡认证
	@ViewInject(R.id.rl_bankVertify)
	private RelativeLayout rl_bankVertify;

	// 个人资料
	@ViewInject(R.id.rl_privateData)
	private RelativeLayout rl_privateData;

	// 帮助中心
	@ViewInject(R.id.rl_helpCenter)
	private RelativeLayout rl_helpCenter;
	// 商家报销管理
	@ViewInject(R.id.rl_bxmanager)
	private RelativeLayout rl_bxmanager;
	// 设置支付密码
	@ViewInject(R.id.rl_payPassword)
	private RelativeLayout rl_payPassword;
	// 未登录逻辑
	@ViewInject(R.id.logincoverview)
	private LoginCoverView logincoverview;
	/**
	 * Static, so the values are shared by all instances. clickFlag is set by a manual refresh and
	 * cleared by the handler after it shows the completion toast. load becomes true on each 200
	 * response.
	 */
	private static boolean flag, clickFlag, load;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		views = inflater.inflate(R.layout.fragment_mine, null);
		ViewUtils.inject(this, views);
		// Registration lets onEventBackgroundThread receive ColletionChangeEvent; it is paired
		// with unregister in onDestroy, so the fragment keeps receiving events while its view is
		// off screen.
		EventBus.getDefault().register(this);
		mineFragment = this;
		return views;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Signed-in users get a bar with a logout button, whose click reaches requestBtnListener;
		// signed-out users get the bar without the button.
		if (HappyApp.loginFlag) {
			ViewHelper.setNavigationView(MineFragment.this, views, "我的",
					getActivity(), R.id.logoutbtn);
		} else {
			ViewHelper.setNavigationViewNoButton(views, "我的", getActivity(), 10);
		}
		if (HappyApp.loadFlag && HappyApp.loginFlag) {
			initData();
		}

		// Signed out, the LoginCoverView is shown over the content and given the activity; signed
		// in, the cover is hidden, the main layout is shown and data is requested.
		if (HappyApp.loginFlag == false) {
			logincoverview.setVisibility(View.VISIBLE);
			logincoverview.setActivity(getActivity());
		} else {
			initData();
			mine_layout.setVisibility(View.VISIBLE);
			logincoverview.setVisibility(View.GONE);
		}
		// 判断销售人员|商家
		if (SharePreferencesUtil.getUser(getActivity()).type != null
				&& "2".equals(SharePreferencesUtil.getUser(getActivity()).type)) {
			// Type "2" shows the management, pay-password, mark and message rows with their
			// dividers, and hides the code and consumption-record rows. A null or unmatched type
			// leaves the layout's default visibility.
			rl_bxmanager.setVisibility(View.VISIBLE);
			rl_payPassword.setVisibility(View.VISIBLE);
			rl_mycode.setVisibility(View.GONE);
			rl_mark.setVisibility(View.VISIBLE);
			rl_myMessage.setVisibility(View.VISIBLE);
			rl_xiaofeirecord.setVisibility(View.GONE);
			linexiaofei.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			linemark.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);

		}
		//用户显示效果
		if (SharePreferencesUtil.getUser(getActivity()).type != null
				&& "1".equals(SharePreferencesUtil.getUser(getActivity()).type)) {
			// Type "1" reverses the block above: it shows the code and consumption-record rows and
			// hides the management rows and the divider views.
			rl_bxmanager.setVisibility(View.GONE);
			rl_mycode.setVisibility(View.VISIBLE);
			rl_myMessage.setVisibility(View.GONE);
			rl_payPassword.setVisibility(View.GONE);
			rl_mark.setVisibility(View.GONE);
			rl_xiaofeirecord.setVisibility(View.VISIBLE);
			linexiaofei.setVisibility(View.VISIBLE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			linemark.setVisibility(View.GONE);

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	MineData mineData;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment. initData
	 * sends what 0 with the parsed MineData so the views are updated there and not on the network
	 * callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			MineData data = (MineData) msg.obj;
			if (msg.what == 0) {
				// Listeners are attached only here, so the rows do not respond to clicks until a
				// data load has succeeded; each later load attaches the same listener again.
				setListener();
				initView(data);
				// Stops the spinner that the refresh click starts; this is harmless when no
				// animation is running.
				refreshImg.clearAnimation();
				if (clickFlag) {
					ToastUtil.showToast(getActivity(), "加载完毕");
					clickFlag = false;
				}
			}
		}
	};

	/**
	 * 更新数据
	 *
	 * @param data
	 */
	private void initView(MineData data) {
		// In each block "".equals(x) is null-safe, so both empty and null values fall to the else
		// branch. For example, a balance of "" or null shows "0".
		if (!"".equals(data.phoneNumber) && data.phoneNumber != null) {
			tv_user.setText(data.phoneNumber);
		} else {
			tv_user.setText("0");
		}
		// 总提现金额
		if (!"".equals(data.phoneNumber) && data.phoneNumber != null) {
			tv_getmoneyNumber.setText(data.allGetMoneyAmount);
		} else {
			tv_getmoneyNumber.setText("0");
		}
		// 余额
		if (!"".equals(data.balance) && data.balance != null) {
			tv_userMoney.setText(data.balance);
		} else {
			tv_userMoney.setText("0");
		}

		// 我的收藏数量
		if (!"".equals(data.myCollectionNum)
				&& data.myCollectionNum != null) {
			tv_mycollection.setText(data.myCollectionNum);
		} else {
			tv_mycollection.setText("0");
		}
		// 我的报销码|经销商的报销管理
		if (!"".equals(data.myReimburseNum)
				&& data.myReimburseNum != null) {
			tv_mycode.setText(data.myReimburseNum);
		} else {
			tv_mycode.setText("0");
		}

		// 消费总额
		if (!"".equals(data.allConsumptionAmount)
				&& data.allConsumptionAmount != null) {
			tv_xiaofeiNumber.setText(data.allConsumptionAmount);
		} else {
			// An empty consumption total or reimbursable amount hides the whole tv_xfrl group
			// instead of showing "0".
			tv_xfrl.setVisibility(View.GONE);
		}
		// 可领用额
		if (!"".equals(data.allReimbursedAmount)
				&& data.allReimbursedAmount != null) {
			tv_bxmoney.setText(data.allReimbursedAmount);
		} else {
			tv_xfrl.setVisibility(View.GONE);
		}
		// 已提现总额
		if (!"".equals(data.allGetMoneyAmount)
				&& data.allGetMoneyAmount != null) {
			tv_getmoneyNumber.setText(data.allGetMoneyAmount);
		} else {
			// A missing withdrawn total hides tv_txrl and still sets the number to "0".
			tv_txrl.setVisibility(View.GONE);
			tv_getmoneyNumber.setText("0");
		}
		// 未读消息-提醒
		if (!"".equals(data.tipsAmount) && data.tipsAmount != null) {
			tv_tipNum.setText(data.tipsAmount);
		} else {
			tv_tipNum.setText("0");
		}
		// 未读消息-留言
		if (!"".equals(data.myMessage) && data.myMessage != null) {
			tv_msg.setText(data.myMessage);
		} else {
			tv_msg.setText("0");
		}

	}

	/**
	 * 首页内容控件，请求数据
	 */
	private void initData() {
		// The request is sent only when checkNetwork returns true; otherwise the views keep their
		// previous values.
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			// The body carries type "home" plus the token and userId of the stored user.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "home");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			map.put("userId",
					SharePreferencesUtil.getUser(getActivity()).userId);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.reimburse.example/Api/Member/index", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// Status 200 carries the data. 202 goes to checkToken. Any other status
						// shows the server text under the key "message". A non-numeric status ends
						// in the generic catch.
						if (Integer.parseInt(response.getString("status")) == 200) {
							load = true;
							JSONObject jsonData = response
									.getJSONObject("data");
							// JsonUtil maps the data object onto MineData; the result is also kept
							// in mineData so the popup filter can switch between the total and the
							// already-settled amounts later.
							mineData = JsonUtil.toObject(
									jsonData.toString(), MineData.class);
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = mineData;
							handler.sendMessage(msg);
						} else if (Integer.parseInt(response.getString("status")) == 202) {
							// Status 202 goes to ConnectivityUtil.checkToken and no view is
							// updated.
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
				// Volley errors produce no UI change, so a failed refresh leaves the old numbers
				// in place.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}, map);
			// The request goes onto the shared queue from Httphelper, and Volley delivers the
			// response later through the listener above.
			Httphelper.getQueue().add(postRequest);
		}
	}

	// 点击事件
	private void setListener() {
		Log.e("setListener", "setListener");
		iv_logout.setOnClickListener(this);
		txrl.setOnClickListener(this);
		rl_mark.setOnClickListener(this);
		xfrl.setOnClickListener(this);
		rl_gotoGetMoney.setOnClickListener(this);
		refreshbtnimag.setOnClickListener(this);
		rl_myShare.setOnClickListener(this);
		getmoeybtnimag.setOnClickListener(this);
		refreshRl.setOnClickListener(this);
		rl_mycollection.setOnClickListener(this);
		rl_aboutUs.setOnClickListener(this);
		rl_mycode.setOnClickListener(this);
		rl_xiaofeirecord.setOnClickListener(this);
		rl_getMoneyRecord.setOnClickListener(this);
		rl_tipMessage.setOnClickListener(this);
		rl_modityPassword.setOnClickListener(this);
		rl_modifyPhoneNumber.setOnClickListener(this);
		rl_bankVertify.setOnClickListener(this);
		rl_privateData.setOnClickListener(this);
		rl_helpCenter.setOnClickListener(this);
		rl_myMessage.setOnClickListener(this);
		rl_onlineBack.setOnClickListener(this);
		rl_versionInfo.setOnClickListener(this);
		rl_bxmanager.setOnClickListener(this);
		rl_payPassword.setOnClickListener(this);

	}

	private RotateAnimation rotateAnimation;

	@Override
	public void onClick(View v) {

		// Every click, including plain navigation to a sub-page, is ignored unless checkNetwork
		// returns true.
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			switch (v.getId()) {
				// 点击加载动画
				case R.id.refreshimg:
					// The spinner starts before the request, and clickFlag is set so the handler
					// shows a "loaded" toast when the data arrives.
					rotateAnimation = AnimationUtils.initRotateAnimation(false,
							1000, true, -1);
					refreshImg.startAnimation(rotateAnimation);
					initData();
					clickFlag = true;
					break;
				// Reloads the data without the spinner or the completion toast.
				case R.id.mayimage1:
					initData();
					break;
				case R.id.mayimage2:
					// Sub-pages are opened by loading a new fragment into the mine_layout
					// container through ViewHelper; rl_gotoGetMoney opens the same fragment.
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new GetMoneyFragment(), getActivity());
					break;
				case R.id.iv_logout:
					LogoutTask();
					break;
				case R.id.rl_gotoGetMoney:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new GetMoneyFragment(), getActivity());
					break;
				// 我的收藏
				case R.id.rl_mycollection:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new MyColleticonFragment(), getActivity());
					break;
				// 我的报销码
				case R.id.rl_mycode:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new MyBaoXiaoCodeFragment(), getActivity());
					break;
				// 我的消费记录
				case R.id.rl_xiaofeirecord:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new XfRecordeFragment(), getActivity());
					break;
				// 全部|已报销切换
				case R.id.xfrl:
					// Both xfrl and txrl open the same filter popup; showWindow picks the entries
					// and the target views by comparing the anchor with txrl.
					showWindow(xfrl, getActivity());
					break;
				// 提现记录
				case R.id.rl_getMoneyRecord:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new GetMoneyRecordeFragment(), getActivity());
					break;
				// 领取额，已领取
				case R.id.txrl:
					showWindow(txrl, getActivity());
					break;
				// 我的报销管理
				case R.id.rl_bxmanager:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new BaoXiaoManagerfragment(), getActivity());
					break;
				// 设置支付密码
				case R.id.rl_payPassword:
					// The pay-password row needs a server check before a page can be chosen.
					RequestSellerPayPassword();
					break;
				// 标记管理
				case R.id.rl_mark:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new MarkManagerFragment(), getActivity());
					break;
				// 修改密码
				case R.id.rl_modityPassword:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new ModifyPasswordFragment(), getActivity());
					break;
				// 修改手机号码
				case R.id.rl_modifyPhoneNumber:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new ModifyPhoneNumFragment(), getActivity());
					break;
				// 银行卡认证
				case R.id.rl_bankVertify:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new BankVertifyFragment(), getActivity());
					break;
				// 个人资料
				case R.id.rl_privateData:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new PrivateDataFragment(), getActivity());
					break;
				// 我的提醒
				case R.id.rl_mymessage:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new Messagefragment(), getActivity());
					break;
				// 帮助中心
				case R.id.rl_helpCenter:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new HelpCenterFragment(), getActivity());
					break;
				// 我的留言
				case R.id.rl_myleaveMessgae:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new MyLeaveMessagefragment(), getActivity());
					break;
				// 我的分享
				case R.id.rl_myShare:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new MyShareFragment(), getActivity());
					break;
				// 意见反馈
				case R.id.rl_onlineBack:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new OnlineBackFragment(), getActivity());
					break;
				// 版本说明
				case R.id.rl_versionInfo:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new VersionInfoFragment(), getActivity());
					break;
				// 关于我们
				case R.id.rl_aboutUs:
					ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
							new AboutUsFragment(), getActivity());
					break;

			}
		}
	}

	/**
	 * 判断是否设置支付密码
	 */
	private void RequestSellerPayPassword() {
		// Only token and userId are sent. With status 200, a payStatus of "0" opens the
		// set-password page and any other value opens the modify page; any other status shows the
		// server message.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
		map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.reimburse.example/Api/Member/paypassword", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (Integer.parseInt(response.getString("status")) == 200) {
						String code = response.getJSONObject("data")
								.getString("payStatus");
						if ("0".equals(code)) {
							// 设置支付密码
							ViewHelper.loadFragmentNotWithString(
									R.id.mine_layout,
									new SellerSetPayPasswordFragment(),
									getActivity());
						} else {
							ViewHelper
									.loadFragmentNotWithString(
											R.id.mine_layout,
											new SellerModifyPayPasswordFragment(),
											getActivity());
						}
					} else {
						ToastUtil.showToast(getActivity(),
								response.getString("message"));
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (JSONException e) {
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

	@Override
	public boolean onBackPressed() {
		return false;
	}

	// 顶部的退出登录
	@Override
	public void requestBtnListener(String text) {
		// The button text is ignored, so any press on the top-bar button logs out.
		LogoutTask();
	}

	/**
	 * 退出登录
	 */
	private void LogoutTask() {
		// The phone number comes from getLoginInfo2 first, then from getLoginInfo; if both are
		// null the request is posted with an empty body.
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (SharePreferencesUtil.getLoginInfo2(getActivity()).phoneNumber != null) {
				map.put("phoneNumber",
						SharePreferencesUtil.getLoginInfo2(getActivity()).phoneNumber);
			} else if (SharePreferencesUtil.getLoginInfo(getActivity()).phoneNumber != null) {
				map.put("phoneNumber",
						SharePreferencesUtil.getLoginInfo(getActivity()).phoneNumber);
			}
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.reimburse.example/Api/Public/logout", new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						if (Integer.parseInt(response.getString("status")) == 200) {
							// If the fragment is detached before the response arrives,
							// getActivity() is null and none of the local logout steps below run.
							if (getActivity() != null) {
								getActivity().startActivity(
										new Intent(getActivity(),
												LoginActivity.class));
								// 通知退出登录
								EventBus.getDefault().post(
										new LogoutEvent("logout"));
								HappyApp.loginFlag = false;
								HappyApp.setUserClickLogoutflag(true);
								SharePreferencesUtil.clearUser(getActivity());
								HappyApp.clickoutflag = true;
								SharePreferencesUtil
										.clearClickFlag(getActivity());
								SharePreferencesUtil.RememberClickFlag(
										getActivity(), "true");

							}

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

	/**
	 * One list instance backs both filter popups and is refilled on every call to showWindow.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	/**
	 * 弹出筛选菜单
	 *
	 * @param parent
	 * @param context
	 */
	private void showWindow(View parent, Context context) {
		// The list always ends up with two entries: "全部" plus "已提现" when the anchor is txrl, or
		// "全部" plus "已报销" for any other anchor.
		if (list.size() > 0) {
			list.clear();
		}

		if (parent == txrl) {
			list.add("全部");
			list.add("已提现");
		} else {
			list.add("全部");
			list.add("已报销");
		}

		// The window and the adapter are built once. The adapter is given this same list object,
		// and the width comes from the measured width of whichever anchor opens the popup first.
		if (popupWindow == null) {

			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listview = layoutInflater
					.inflate(R.layout.group_list, null);
			lv_group = (ListView) listview.findViewById(R.id.lv_area_group);
			groupAdapter = new GroupCateAdapter(context, list);
			lv_group.setAdapter(groupAdapter);
			popupWindow = new PopupWindow(listview, parent.getMeasuredWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With the focusable and outside-touchable settings and a background drawable, a touch
		// outside the window dismisses it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, 0, 0);
		/**
		 * 选择具体哪一个
		 */
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// 如果是提现记录的弹出菜单
				if (parent == txrl) {
					tv_getmoneyRecordetitle.setText(list.get(position));
					rb_sanjiao1.setChecked(false);
					if (tv_getmoneyRecordetitle.getText().equals("全部")) {
						// 全部提现金额
						if (!"".equals(mineData.allGetMoneyAmount)
								&& mineData.allGetMoneyAmount != null) {
							tv_getmoneyNumber.setText(mineData.allGetMoneyAmount);
						} else {
							tv_getmoneyNumber.setText("");
						}
					} else {
						// 已提现
						if (!"".equals(mineData.NotgetMoneyAmount)
								&& mineData.NotgetMoneyAmount != null) {
							tv_getmoneyNumber.setText(mineData.NotgetMoneyAmount);
						} else {
							tv_getmoneyNumber.setText("");
						}
					}
				} else if (parent == xfrl) {
					rb_sanjiao1.setChecked(false);
					xfRecordetvtitle.setText(list.get(position));
					// 可报销|全部选项
					if (xfRecordetvtitle.getText().equals("全部")) {
						// 消费总额
						if (!"".equals(mineData.allConsumptionAmount)
								&& mineData.allConsumptionAmount != null) {
							tv_xiaofeiNumber.setText(mineData.allConsumptionAmount);
						} else {
							tv_xiaofeiNumber.setText("0");
						}
						if (!"".equals(mineData.allReimbursedAmount)
								&& mineData.allReimbursedAmount != null) {
							tv_bxmoney.setText(mineData.allReimbursedAmount);
						} else {
							tv_bxmoney.setText("0");
						}
					} else {
						// 已报销的消费额
						if (!"".equals(mineData.hasConsumptionAmount)
								&& mineData.hasConsumptionAmount != null) {
							tv_xiaofeiNumber.setText(mineData.hasConsumptionAmount);
						} else {
							tv_xiaofeiNumber.setText("0");
						}
						// 已报销的金额
						if (!"".equals(mineData.hasReimbursedAmount)
								&& mineData.hasReimbursedAmount != null) {
							tv_bxmoney.setText(mineData.hasReimbursedAmount);
						} else {
							tv_bxmoney.setText("0");
						}
					}

				}
				// The popup closes after each selection, whichever popup it was.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	/**
	 * By the EventBus naming convention this method runs off the main thread. It reloads only on
	 * "colletionok", "delColletionok" or "getcodeok", and initData sends its result back through
	 * the handler, so views are never touched here.
	 */
	public void onEventBackgroundThread(ColletionChangeEvent event) {
		if ("colletionok".equals(event.getMsg())
				|| "delColletionok".equals(event.getMsg())
				|| "getcodeok".equals(event.getMsg())) {
			initData();
		}
	}
}
