/*
 * Shows one share post passed in as a JSON string under the "shareDetail" argument: it fills the
 * header texts, a picture grid that opens a full image viewer, and a comment list built from the
 * embedded "comment" array. The comment and reply buttons send guests to login and, for logged-in
 * users, reveal an input panel. Submitting that panel posts the text, and on status 200 a locally
 * built comment goes through the handler to the adapter, after which the panel is hidden. The like
 * button posts a like and, on success, shows the precomputed count plus one and asks both share
 * list fragments to refresh.
 */
package com.syrovik.happy.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.CommentReplyAdapter;
import com.syrovik.happy.adapter.SharePictrueAdapter;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.CommentEntify;
import com.syrovik.happy.model.ShareListEntify;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.SpaceImageDetailActivity2;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.AutoFitListView;
import com.syrovik.happy.view.DontMoveGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享详细信息
 * 
 */
public class ShareDetailFragment extends BackHandledFragment implements
		View.OnClickListener {
	private CommentEntify commentEntify;
	/**
	 * commentList holds the parsed comments and backs the list adapter; commentList_new only ever
	 * carries the one comment built after a successful reply, and it is cleared at the start of
	 * each reply response.
	 */
	ArrayList<CommentEntify> commentList, commentList_new;

	/**
	 * Read from the detail JSON in initView and sent as the key for both the reply and like
	 * requests; it stays null if parsing threw before it was read.
	 */
	private String shareContentID;
	@ViewInject(R.id.tv_usernames)
	private TextView tv_usernames;// 店铺名称
	@ViewInject(R.id.tv_contents)
	private TextView tv_contents;// 分享内容
	@ViewInject(R.id.gv_sharePic)
	private DontMoveGridView gv_sharePic;// 分享图片
	@ViewInject(R.id.mylistview)
	private AutoFitListView mylistview;
	@ViewInject(R.id.et_rebackContext)
	private EditText et_rebackContext;// 回复内容
	@ViewInject(R.id.tv_scannum)
	private TextView tv_scannum;// 浏览人数
	@ViewInject(R.id.tv_good_)
	private TextView tv_good_;// 点赞人数
	@ViewInject(R.id.tv_dates)
	private TextView tv_dates;// 日期
	@ViewInject(R.id.rb_pinglun)
	private RadioButton rb_pinglun;// 评论
	@ViewInject(R.id.rb_huifu)
	private RadioButton rb_huifu;// 回复
	@ViewInject(R.id.rb_zan)
	private RadioButton rb_zan;// 点赞
	@ViewInject(R.id.btn_fabiao)
	private Button btn_fabiao;// 发表评论
	@ViewInject(R.id.scrollView1)
	private ScrollView scrollView1;
	@ViewInject(R.id.sharedetaillist)
	private LinearLayout sharedetaillist;
	@ViewInject(R.id.rl_fabiao)
	private LinearLayout rl_fabiao;// 发表评论
	@ViewInject(R.id.sharerl)
	private RelativeLayout sharerl;
	private CommentReplyAdapter adapter;
	ArrayList<String> strlist;
	/**
	 * The server's like count plus one, computed once at parse time and shown after a successful
	 * like; for example goodNumber "5" gives 6, and every later successful like still shows 6
	 * because it is never incremented again.
	 */
	int goodNumberPlus = 0;

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sharedetail, null);
		// Injection must run before initView and the listener setup, since both use the annotated
		// fields.
		ViewUtils.inject(this, view);
		ViewHelper.setNavigationViewNoButton(view, "求助详细", getActivity(), 0);
		initView();
		rb_pinglun.setOnClickListener(this);
		rb_huifu.setOnClickListener(this);
		rb_zan.setOnClickListener(this);
		btn_fabiao.setOnClickListener(this);
		scrollView1.setOnClickListener(this);
		sharerl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截触摸事件，不向下层传递
				return true;
			}
		});
		return view;
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		// The lists and the comment adapter are created only when the network check passes.
		if (!ConnectivityUtil.checkNetwork(getActivity())) {
		} else {
			commentList = new ArrayList<CommentEntify>();
			commentList_new = new ArrayList<CommentEntify>();

			// If the argument is missing, parsing the empty string throws a JSONException, which
			// is caught, so the texts stay blank and an empty comment list is attached.
			String detailJson = "";
			if (getArguments().getString("shareDetail") != null) {
				detailJson = getArguments().getString("shareDetail");
				Log.e("detailJson", detailJson.toString());
			}

			ArrayList<ShareListEntify> shareEntifys = new ArrayList<ShareListEntify>();
			CommentEntify commentEntify = new CommentEntify();
			ShareListEntify shareEntify = new ShareListEntify();
			try {
				JSONObject myJsonObject = new JSONObject(detailJson);
				final String sharePicture = myJsonObject
						.getString("sharePicture");// 图片
				String socialUserShortName = myJsonObject
						.getString("socialUserShortName");// 商家名
				String shareDate = myJsonObject.optString("shareDate");// 日期
				// Drops everything after the last colon, so a value ending in "10:30:15" ends in
				// "10:30"; a value with no colon is kept whole.
				shareDate = shareDate.lastIndexOf(":") < 0 ? shareDate : shareDate.substring(0, shareDate.lastIndexOf(":"));
				String shareContent = myJsonObject.getString("shareContent");// 分享内容
				String goodNumber = myJsonObject.getString("goodNumber");
				// A non-numeric goodNumber throws NumberFormatException, which the JSONException
				// catch below does not handle.
				goodNumberPlus = Integer.parseInt(goodNumber)+1;
				String scanNumber = myJsonObject.getString("scanNumber");
				int goodStatus = myJsonObject.getInt("goodStatus");// 点赞状态
				shareContentID = myJsonObject.getString("shareContentID");
				tv_usernames.setText(socialUserShortName);
				tv_contents.setText(shareContent);
				tv_dates.setText(shareDate);
				tv_scannum.setText("已有" + scanNumber + "人浏览");
				tv_good_.setText("已有" + goodNumber + "人点赞");
				// Only status 2 selects the zan drawable; any other value shows zanno.
				if (2 == (goodStatus)) {
					rb_zan.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.zan));
				} else {
					rb_zan.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.zanno));
				}

				// The raw picture string goes to the grid adapter and, with the tapped position as
				// "index", to the image viewer under "gallryUrl2", so both read the same string.
				if (!"".equals(sharePicture) && null != sharePicture) {
					SharePictrueAdapter adapter = new SharePictrueAdapter(
							getActivity(), sharePicture);
					gv_sharePic.setAdapter(adapter);
					gv_sharePic
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent();
									intent.putExtra("gallryUrl2", sharePicture);
									intent.putExtra("index", position);
									intent.setClass(getActivity(),
											SpaceImageDetailActivity2.class);
									getActivity().startActivity(intent);
								}
							});
				} else {

					gv_sharePic.setVisibility(View.GONE);
				}

				// getJSONArray throws when "comment" is absent, which skips the comments but keeps
				// the fields already set above; elements are converted in array order.
				JSONArray comment = myJsonObject.getJSONArray("comment");
				if (null != comment && comment.length() > 0) {
					for (int i = 0; i < comment.length(); i++) {
						commentEntify = JsonUtil.toObject(comment
								.getJSONObject(i).toString(),
								CommentEntify.class);
						commentList.add(commentEntify);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
           
			// Built even after a parse failure, with whatever comments were added before it.
			adapter = new CommentReplyAdapter(getActivity(), commentList);
			mylistview.setAdapter(adapter);
			
		}
	}
	@Override  
	public void onResume() {     
		super.onResume();  
	}
	/**
	 * Posts shareContentID, the trimmed input text and the stored user's id and token; status 200
	 * adds a local copy of the comment, 202 goes to the token check, and any other status shows
	 * the server's message.
	 */
	private void requestRemess() {
		if (!ConnectivityUtil.checkNetwork(getActivity())) {
		} else {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("shareContentID", shareContentID);
			params.put("comment", et_rebackContext.getText().toString().trim());
			params.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			params.put("token", SharePreferencesUtil.getUser(getActivity()).token);

			JsonObjectPostRequest jsonObjectRequest = new JsonObjectPostRequest(
					"https://api.service.example/Api/Share/remess",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Clearing first means each handler message carries only the newest
							// comment.
							if (null != commentList_new
									&& commentList_new.size() > 0)
								commentList_new.clear();
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									ToastUtil
											.showToast(getActivity(), "评论回复成功");

									CommentEntify commentEntify = new CommentEntify();
									commentEntify.commentShortName = SharePreferencesUtil
											.getLoginInfo(getActivity()).phoneNumber;
									// The text is read again when the response arrives, so edits
									// made while the request was pending become the shown comment.
									commentEntify.comment = et_rebackContext.getText()
											.toString().trim();
									 // The timestamp comes from the device clock in this pattern,
									 // not from the server response.
									 SimpleDateFormat formatter = new SimpleDateFormat
									 ("yyyy年MM月dd日    HH:mm:ss ");
									 Date curDate = new Date(System.currentTimeMillis());
									commentEntify.commentTime = formatter.format(curDate);
									commentEntify.commentShortID = SharePreferencesUtil
											.getUser(getActivity()).userId;
									commentList_new.add(commentEntify);
									// Message code 1 is the only one the handler acts on.
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.obj = commentList_new;
									handler.sendMessage(msg);

								} else if (Integer.parseInt(response
										.getString("status")) == 202) {
									ConnectivityUtil
											.checkToken(getActivity());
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
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					}, params);
			Httphelper.getQueue().add(jsonObjectRequest);
		}
	}

	/**
	 * Hands the new comment list to updateList, redraws the list and hides the input panel;
	 * messages with any other code are ignored.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ArrayList<CommentEntify> list_comment = (ArrayList<CommentEntify>) msg.obj;
			if (msg.what == 1) {
				adapter.updateList(list_comment);
				adapter.notifyDataSetChanged();
				rl_fabiao.setVisibility(View.GONE);
				
			}
		};
	};

	@Override
	public void onClick(View view) {
		// The comment and reply buttons share one branch, so both open the same input panel and
		// post through requestRemess.
		switch (view.getId()) {
		case R.id.rb_pinglun:
		case R.id.rb_huifu:

			if (!HappyApp.loginFlag)
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
			else {
				// Posted rather than run directly, so the scroll to the bottom and the panel
				// showing happen after the current click has been handled.
				handler.post(new Runnable() {
					@Override
					public void run() {
						scrollView1.fullScroll(View.FOCUS_DOWN);
						rl_fabiao.setVisibility(View.VISIBLE);
					}
				});
			}
			break;
		// A like needs both network and login; the request carries the share id plus the stored
		// user id and token.
		case R.id.rb_zan:
			if (!ConnectivityUtil.checkNetwork(getActivity())) {
			} else {

				if (!HappyApp.loginFlag) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("shareContentID", shareContentID);
					params.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
					params.put("token", SharePreferencesUtil.getUser(getActivity()).token);

					JsonObjectPostRequest jsonObjectRequest = new JsonObjectPostRequest(
							"https://api.service.example/Api/Share/optin",
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {

									try {
										if (Integer.parseInt(response
												.getString("status")) == 200) {
											ToastUtil
													.showToast(getActivity(), "点赞成功");
											// Status 200 updates the count text and icon locally
											// instead of fetching the new count.
											tv_good_.setText("已有"+goodNumberPlus+"人点赞");
											rb_zan.setBackgroundDrawable(getResources().getDrawable(
													R.drawable.zan));
											HappyApp.setIsDetailZanflag(true);
											// Both fragments are reached through static fields; if
											// either is null, the NullPointerException catch below
											// absorbs it after the local updates are already
											// shown.
											ShareFragment.fragment.onRefresh();
											MyShareFragment.fragment.onResume();
										} else if (Integer.parseInt(response
												.getString("status")) == 202) {
											ConnectivityUtil
													.checkToken(getActivity());
										} else if (Integer.parseInt(response
												.getString("status")) == 10018) {
											ToastUtil.showToast(getActivity(),
													"已点赞过");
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
								@Override
								public void onErrorResponse(VolleyError volleyError) {
								}
							}, params);
					Httphelper.getQueue().add(jsonObjectRequest);
				}
			}
			break;
		case R.id.btn_fabiao:
			// Empty or whitespace-only input is rejected here, before any request is made.
			if (!"".equals(et_rebackContext.getText().toString().trim())) {
				requestRemess();
			} else
				ToastUtil.showToast(getActivity(), "请输入回复内容");
			break;
		case R.id.scrollView1:
			// Only when the window's soft input mode is SOFT_INPUT_STATE_UNSPECIFIED and the panel
			// is visible does a tap on the scroll view hide the panel and toggle the keyboard.
			if(getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				if (rl_fabiao.getVisibility() == View.VISIBLE) {
					rl_fabiao.setVisibility(View.GONE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
				

			break;
		default:
			break;
		}
	}
}
