/*
 * Shows one seller's detail page from a JSON string passed in the fragment arguments, and turns
 * taps on it into calls, map, collection, message and code requests. onCreateView injects the
 * annotated views, wires the listeners and runs initView. initView fills the text views, the logo
 * and the gallery grid, and keeps the seller id, name, phone, rate, city and coordinates in
 * fields. onResume later reads cataName to choose the code button's background. The click handlers
 * and the navigation-bar callback read those fields to post requests through Httphelper's queue,
 * open other activities or swap in another fragment, and the host activity must implement
 * JumpListner for sharing.
 */
package com.syrovik.happy.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.SellerDetailGallaryAdapter;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.data.RequestManager;
import com.syrovik.happy.interfaces.ColletionChangeEvent;
import com.syrovik.happy.model.LocationModel;
import com.syrovik.happy.model.SellerDetailGallery;
import com.syrovik.happy.ui.LocationActivity;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.SpaceImageDetailActivity;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 商铺详情 
 * @File: SellerDetailFragment.java 
 * @Package com.syrovik.happy.ui.fragment
 */
public class SellerDetailFragment extends BackHandledFragment implements
		CustomTopNavigationBarView.TopNavitionButtonClickListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener  {
	
	@ViewInject(R.id.gallery_gv)
	private GridView gallery_gv;
	
	@ViewInject(R.id.getcodeRbtn)
	private RadioButton getcodeRbtn;
	
	@ViewInject(R.id.ll_city)
	private LinearLayout ll_city;
	
	@ViewInject(R.id.ll_phone)
	private LinearLayout ll_phone;
	
	@ViewInject(R.id.tv_city_detail)
	private TextView tv_city;
	
	@ViewInject(R.id.radioGroup1)
	private RadioGroup radioGroup1;
	
	@ViewInject(R.id.leavemsgRbrn)
	private RadioButton leavemsgRbrn;
	
	@ViewInject(R.id.rb_addcollection)
	private RadioButton rb_addcollection;
	
	@ViewInject(R.id.bx_rate)
	private TextView bx_rate;
	
	/**
	 * Introduction panel: onCheckedChanged shows it and hides seller_gallery, so only one of the
	 * two is visible after a choice.
	 */
	@ViewInject(R.id.seller_introduce)
	private RelativeLayout seller_introduce;//内容

	
	@ViewInject(R.id.seller_gallery)
	private RelativeLayout seller_gallery;//商铺相册
	
	
	/**
	 * Root of the page: its touch listener swallows touches, and goToGetCodePage loads
	 * GetCodeFragment into this id.
	 */
	@ViewInject(R.id.sellerdetaillayout)
	private RelativeLayout sellerdetaillayout;
	
	@ViewInject(R.id.sellerpic)
	private NetworkImageView sellerpic;
	
	@ViewInject(R.id.sellerName)
	private TextView tv_sellerName;
	
	@ViewInject(R.id.sellerPhoneNumber)
	private TextView tv_sellerPhoneNumber;
	
	@ViewInject(R.id.tv_introduce)
	private TextView tv_introduce;
	
	
	/**
	 * Filled by initView from the JSON. A field the JSON lacks leaves "", which onClick treats
	 * like a missing number.
	 */
	String  sellerPhoneNumber ;
	String  reimburseRate;
	String  sellerCity;
	/**
	 * Latitude comes from coordinate_y and sellerLon from coordinate_x. Each keeps 0.0 when its
	 * string is empty or not a number, and both go into the LocationModel on a city tap.
	 */
	private double sellerLat;
	private double sellerLon;
	View  view;
	/**
	 * Numeric string from the arguments. onResume parses it to pick the code button background,
	 * and a null or non-numeric value leaves the layout's default.
	 */
	private String cataName;
	private SellerDetailGallaryAdapter adapter;
	/**
	 * Built fresh in each initView call and shared with the grid adapter and with the intent that
	 * opens the picture viewer.
	 */
	ArrayList<SellerDetailGallery> sellerDetailGalleryList;
	
	public static DisplayImageOptions mNormalImageOptions;
	public final static String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Built once at class load from the external storage root plus demo and images folders; it
	 * ends with a separator so a file name can be appended directly.
	 */
	public final static String IMAGES_FOLDER = SDCARD_PATH + 
			File.separator + "demo" + File.separator + "images" + File.separator;
	/**
	 * Kept in a field so onResume can dismiss the phone chooser still open when the user comes
	 * back from the dialer or the contacts screen.
	 */
	Dialog dialog;
	
	/**
	 * Set at the end of onCreateView, after initView, and read only by click and response
	 * handlers, which run later.
	 */
	private FragmentActivity context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 view = inflater.inflate(
				R.layout.fragment_seller_detail, null);
		// Must come before initListener and initView, which use the @ViewInject fields; those
		// fields are null until injection runs.
		ViewUtils.inject(this, view); // 注入view和事件
		ViewHelper.setNavigationView(this, view, "商铺详情", getActivity(),R.id.searchbtn);		
		initListener();
		initView();// 初始化数据
		context = getActivity();
		return view;
	}
	

	/**
	 * @Description: 初始化监听事件
	 */
	private void initListener() {
		radioGroup1.setOnCheckedChangeListener(this);
		rb_addcollection.setOnClickListener(this);
		leavemsgRbrn.setOnClickListener(this);
		getcodeRbtn.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		/**
		 * @Description: 屏蔽touch事件
		 */
		sellerdetaillayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes every touch on this layout, so taps on empty areas stop
				// here instead of reaching views beneath the fragment.
				return true;
			}
		});
	}
	
	/**
	 * Read from the arguments in initView; stays null when that method returned early for lack of
	 * network.
	 */
	private String sellerId;
	
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		if (dialog != null)
		dialog.dismiss();
	
		try {
			// Integer.parseInt throws NumberFormatException for null or non-digit text; the catch
			// below then leaves the button's default background. Example: "2" selects
			// detail_getcode_selector_sign, while "3" and "4" share the online drawable.
			int key = Integer.parseInt(cataName);
			switch (key) {
			case 1:
				getcodeRbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.detail_getcode_selector_num));
				// Sets a process-wide flag in HappyApp; nothing in this class clears it, so it
				// stays true after leaving a category-1 seller.
				HappyApp.yuyueguahao =true;
				Log.e("yuyueguahao",HappyApp.yuyueguahao+"");
				break;
			case 2:
				getcodeRbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.detail_getcode_selector_sign));
				break;
			case 3:
				getcodeRbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.detail_getcode_selector_online));

				break;
			case 4:
				getcodeRbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.detail_getcode_selector_online));

				break;
			default:
				break;
			}			
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch ( Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	String sellerName;

	String sellerPicUrl;
	/**
	 * 解析商铺数据并展示页面
	 */
	private void initView() {
		// Without network nothing is parsed: the views keep their layout defaults, the grid gets
		// no adapter, and sellerId and cataName stay null.
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			String sellerDetail = getArguments().getString("sellerdetail");
			Log.e("sellerDetail", sellerDetail);
			
			JSONObject  myJsonObject = null;
			sellerDetailGalleryList= new ArrayList<SellerDetailGallery>();
			try {
				myJsonObject = new JSONObject(sellerDetail);
				// A field the seller lacks reads as "" and a coordinate that is no number leaves 0, so
				// the id, the category and the other views are still set.
				sellerCity = myJsonObject.optString("sellerCity");
				try {
				if(!"".equals(myJsonObject.optString("coordinate_x"))&&myJsonObject.optString("coordinate_x")!=null){
				// Example: coordinate_x "116.40" gives sellerLon 116.4, so x is stored as
				// longitude and y as latitude.
				sellerLon = Double.parseDouble(myJsonObject.optString("coordinate_x"));
				}
				if(!"".equals(myJsonObject.optString("coordinate_y"))&&myJsonObject.optString("coordinate_y")!=null){
				sellerLat =Double.parseDouble(myJsonObject.optString("coordinate_y"));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Id and category come from the fragment arguments, not from the JSON object.
				sellerId = getArguments().getString("sellerId");
				cataName = getArguments().getString("cataName");

				reimburseRate = myJsonObject.optString("reimburseRate");
				sellerName = myJsonObject.optString("sellerName");
				sellerPicUrl = myJsonObject.optString("sellerPicUrl");
				
				String introduce = myJsonObject.optString("introduce");
				sellerPhoneNumber = myJsonObject.optString("sellerPhoneNumber");
				
				tv_city.setText(sellerCity);//城市
				tv_sellerName.setText(sellerName);
				// A percent sign is appended, so "5" shows as "5%" and a missing rate as just "%".
				bx_rate.setText(reimburseRate+"%");
				
				/**
				 * @Description: 使用Html.fromHtml来格式化html文本内容
				 */
				tv_introduce.setText(Html.fromHtml(introduce));
				tv_sellerPhoneNumber.setText(sellerPhoneNumber);
				sellerpic.setImageUrl("http://"+sellerPicUrl, RequestManager.getImageLoader());
				
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			
			// getJSONArray throws JSONException when gallaryData is missing or not an array, and
			// the catch then leaves the list empty. An element lacking picTitle or sellerPictrue
			// also ends the loop, keeping only the items added before it.
			try {				if(myJsonObject.getJSONArray("gallaryData")!=null &&!(myJsonObject.getJSONArray("gallaryData").length()<=0)){

				JSONArray gallery = myJsonObject.getJSONArray("gallaryData");
				Log.e("", gallery.length()+"");
				for (int i = 0; i < gallery.length(); i++) {
					JSONObject	galleryItem =gallery.getJSONObject(i) ;
					SellerDetailGallery sellerDetailGallery = new SellerDetailGallery();
					sellerDetailGallery.picTitle = galleryItem.getString("picTitle");
					sellerDetailGallery.sellerPictrue = galleryItem.getString("sellerPictrue");
					Log.e("", sellerDetailGallery.picTitle);
					sellerDetailGalleryList.add(sellerDetailGallery);
				}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			
			// The adapter is set even when the list is empty, so the grid always has one once the
			// network check passed.
			adapter = new SellerDetailGallaryAdapter(getActivity(), sellerDetailGalleryList);
			gallery_gv.setAdapter(adapter);
			gallery_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
					if (ConnectivityUtil.checkNetwork(getActivity())) {
		                Intent intent = new Intent();
		                // Passes the whole list plus the tapped position, so the list elements
		                // must be serializable for the extra to be stored.
		                intent.putExtra("gallryUrl", sellerDetailGalleryList);
		                intent.putExtra("index", index);
		                intent.setClass(getActivity(), SpaceImageDetailActivity.class);
		                getActivity().startActivity(intent);
	                }
				}
			});
		}
	}
	
	/**
	 * 按下返回键的监听事件
	 */
	@Override
	public boolean onBackPressed() {
		// Always reports the back press as not handled here.
		return false;
	}

	/**
	 * @param btnTag
	 *            导航按钮的点击回调：分享或添加收藏
	 */
	@Override
	public void requestBtnListener(String btnTag) {
		if ("sharebtn".equals(btnTag)) {
			
			// jumpListner is the host activity cast in onAttach, so the share request goes
			// straight to it.
			jumpListner.jump("share");
			
		}
		if ("addbtn".equals(btnTag)) {
			// A guest is sent to LoginActivity and no request is made.
			if(!HappyApp.loginFlag){
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}else{
				if (ConnectivityUtil.checkNetwork(getActivity())) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sellerId", sellerId);
					map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
					map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
					JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.shop.example/Api/Merchan/addcollect", new Response.Listener<JSONObject>() {
						
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("fr", response.toString());
							
							// Status 200 also swaps the navigation add button to its done
							// background, 202 goes to ConnectivityUtil.checkToken, and any other
							// status shows the server's message.
							if (Integer.parseInt(response.getString("status"))==200) {
								 ToastUtil.showToast(getActivity(), "添加收藏成功");
								EventBus.getDefault().post(new ColletionChangeEvent("colletionok"));
								ViewHelper.setNavigationViewWithChangeBtnBackGround(R.drawable.addcollectionbtnok,SellerDetailFragment.this, view, "商铺详情", getActivity(),R.id.searchbtn);		

							} else if (Integer.parseInt(response
									.getString("status")) == 202) {
								ConnectivityUtil.checkToken(getActivity());
							}else {
								ToastUtil.showToast(getActivity(), response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
					}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse( VolleyError error) {
						ToastUtil.showToast(getActivity(), error.getMessage());
						
					}
				}, map);
					Httphelper.getQueue().add(postRequest);
				}	
			}
		}
	}
	
	
	private JumpListner jumpListner;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time, so requestBtnListener can call jumpListner without a
			// check.
			jumpListner = (JumpListner) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement JumpListner");
		}
	}

	public interface JumpListner {
		public void jump(String target);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Ids other than the two radios fall to default and change nothing.
		switch (checkedId) {
		case R.id.radio1:// 内容
			seller_gallery.setVisibility(View.GONE);
			seller_introduce.setVisibility(View.VISIBLE);
		
			
			break;
		case R.id.radio2:// 商铺相册
			seller_gallery.setVisibility(View.VISIBLE);
			seller_introduce.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
			if(v.getId() == R.id.ll_phone ){
				// A null, empty or blank number shows a toast instead of the chooser.
				if(sellerPhoneNumber!=null&&!"".equals(sellerPhoneNumber.trim())){
				
				dialog = new AlertDialog.Builder(getActivity()).setTitle(
						"请点击选择").setSingleChoiceItems(R.array.choose, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								switch (i) {
								// Index 0 dials at once with ACTION_CALL, which needs the
								// CALL_PHONE permission. Index 1 opens a new-contact form
								// prefilled with the seller name and the trimmed number.
								case 0:
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
											+ sellerPhoneNumber));
									startActivity(intent);
									break;
								case 1:
									Intent it = new Intent(Intent.ACTION_INSERT,
											Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
											it.setType("vnd.android.cursor.dir/person");
											it.putExtra("name", sellerName);
											it.putExtra("company", sellerName);
											it.putExtra("phone", sellerPhoneNumber.trim());										
										it.putExtra("secondary_phone", sellerPhoneNumber.trim());
										it.putExtra("job_title", "名片");
											startActivity(it);
									break;
								default:
									break;
								}
							}
						}).create();
					dialog.show();
				}else{
					ToastUtil.showToast(getActivity(), "电话号码为空");
				}
			}
		// The LocationModel carries the seller coordinates (0.0 when the JSON had none), the
		// seller city, and the user's own location if HappyApp has one.
		if( v.getId() == R.id.ll_city ){
			if (ConnectivityUtil.checkNetwork(getActivity())) {
				Intent intentCity = new Intent(getActivity(), LocationActivity.class);
				LocationModel locationModel = new LocationModel();
				locationModel.lat = sellerLat;
				locationModel.lon = sellerLon;
				Log.e("ll_city", sellerLat + " " + sellerLon);
				locationModel.sellerLocation = sellerCity;
				locationModel.myLocation = HappyApp.mylocation == null ? null : HappyApp.mylocation.myLocation; // no fix yet
				intentCity.putExtra("Location", locationModel);
				getActivity().startActivity(intentCity);
			}
				}
		// Each click is tested in turn against the id checks above and then this switch. Phone and
		// city ids match no case here, so only the three buttons below act.
		if(ConnectivityUtil.checkNetwork(getActivity())){
			
			switch (v.getId()) {
			case R.id.rb_addcollection:// 添加收藏
				// Unlike the navigation-bar path, status 10002 gets its own toast and other
				// statuses besides 200 and 202 show nothing.
				if(HappyApp.loginFlag){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sellerId", sellerId);
					map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
					map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
					JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.shop.example/Api/Merchan/addcollect", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response.getString("status"))==200) {
									ToastUtil.showToast(SellerDetailFragment.this.getActivity(), "添加收藏成功");
									EventBus.getDefault().post(new ColletionChangeEvent("colletionok"));
								} else if (Integer.parseInt(response.getString("status")) == 202) {
									ConnectivityUtil.checkToken(SellerDetailFragment.this.getActivity());
								}else if (Integer.parseInt(response.getString("status")) == 10002) {
									ToastUtil.showToast(SellerDetailFragment.this.getActivity(), "已添加过收藏");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							}
						}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse( VolleyError error) {
							ToastUtil.showToast(SellerDetailFragment.this.getActivity(), error.getMessage());
							
						}
					}, map);
						Httphelper.getQueue().add(postRequest);
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
									}
				break;
				
			case R.id.leavemsgRbrn:// 留言给商家
				if (HappyApp.loginFlag) {

					// Loads MessgeTomeFragment into this fragment's own container id, with
					// sellerId as its argument.
					ViewHelper.loadFragmentwithString(getId(), new MessgeTomeFragment(), context, "sellerId",sellerId);
					
				} else {
					context.startActivity(new Intent(context,
							LoginActivity.class));
				}
				break;
			case R.id.getcodeRbtn:// 领取优惠码
				
				// Guests also get the request; goToGetCodePage then sends it without token or
				// userId.
				goToGetCodePage(sellerId);
				
				break;
			}
		}
	}
	
	/**
	 * Posts the seller id, plus token and userId for a logged-in user. On status 200 it replaces
	 * sellerdetaillayout's content with GetCodeFragment, passing the id, rate, name and the user's
	 * name and phone.
	 */
	private void goToGetCodePage(final String sellerId) {

		HashMap<String, String> map = new HashMap<String, String>();
		if (HappyApp.loginFlag) {
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
		}
		map.put("sellerId", sellerId);
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.shop.example/Api/Merchan/getcodeindex",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// For a logged-in user, the response's data field is a JSON string,
							// parsed twice to read userName and userTel, while guests get empty
							// strings. A missing key throws JSONException, and the catch then
							// opens no fragment.
							if (Integer.parseInt(response.getString("status")) == 200) {
								if (HappyApp.loginFlag) {
									ViewHelper.loadFragmentwithString(
											R.id.sellerdetaillayout,
											new GetCodeFragment(),
											context,
											"sellerId",
											sellerId,
											"reimburseRate",
											reimburseRate,
											"sellerName",
											sellerName,
											"userName",new JSONObject(response
													.getString("data")).getString("userName"),
												"userTel", new JSONObject(response
														.getString("data")).getString("userTel"));
								} else {
									ViewHelper
											.loadFragmentwithString(
													R.id.sellerdetaillayout,
													new GetCodeFragment(),
													context,
													"sellerId",
													sellerId,
													"reimburseRate",
													reimburseRate,
													"sellerName",
													sellerName,
													"userName",
													"",
													"userTel",
													"");
								}

							} else if (Integer.parseInt(response
									.getString("status")) == 202) {
								// Status 202 goes to ConnectivityUtil.checkToken; any other status
								// shows the server's message through the stored context.
								ConnectivityUtil.checkToken(getActivity());
							} else {
								ToastUtil.showToast(context,
										response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(context, error.getMessage());

					}

				}, map);
		Httphelper.getQueue().add(postRequest);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	private static final int ADD_SHARE  = 0;
	
	
}
